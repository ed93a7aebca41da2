/*
 * Binds a proposal screen to two LiveData-wrapped view models and forwards both into an included
 * bottom-sheet binding, proposalsList. Setters and observer callbacks OR bits into mDirtyFlags and
 * ask for a rebind. executeBindings then takes those bits and clears them, reads the current view
 * model values, and writes visibility, text, enabled state, alpha and click stubs only to the view
 * groups whose bits are set. Observers sit in local slots 0–4, and onFieldChange turns each slot
 * into one bit. Two inverse listeners copy values from the included binding back into this
 * binding's holders. Cached click stubs wrap the current view model, so a tap calls its methods.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;
import via.rider.binding.ViewBindingAdapters;
import via.rider.model.ProposalZoomType;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public class ProposalsBindingImpl extends ProposalBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The 30 here matches the 30 passed to mapBindings in the public constructor, so every
        // index used by the include and the id table fits in the same array.
        sIncludes = new ViewDataBinding.IncludedLayouts(30);
        // The view at index 6 hosts an included layout whose root binding lands at index 16; that
        // index becomes proposalsList.
        sIncludes.setIncludes(6, new String[] {"layout_proposals_bottom_sheet"}, new int[] {16},
                new int[] {R.layout.layout_proposals_bottom_sheet});
        // Views that are located by their resource id rather than by a binding tag. They fill
        // slots 17–29 of the array that mapBindings returns.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.llSelectFirstProposal, 17);
        sViewsWithIds.put(R.id.proposalsBottomPlaceholder, 18);
        sViewsWithIds.put(R.id.rlAnimationContainer, 19);
        sViewsWithIds.put(R.id.bookingDetailsView, 20);
        sViewsWithIds.put(R.id.extraPassengersView, 21);
        sViewsWithIds.put(R.id.llBottomView, 22);
        sViewsWithIds.put(R.id.ivSchedule, 23);
        sViewsWithIds.put(R.id.tvScheduleHeader, 24);
        sViewsWithIds.put(R.id.rlSchedulerBtnProgress, 25);
        sViewsWithIds.put(R.id.ivSchedulerSpinner, 26);
        sViewsWithIds.put(R.id.rlProposalButtonsContainer, 27);
        sViewsWithIds.put(R.id.progress_layout_proposal, 28);
        sViewsWithIds.put(R.id.mapMarkerLoaderProposal, 29);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private ProposalsBindingImpl.ProposalNextListener mBookingUiProposalProposalViewModelTryAgainClickTryAgainBtnPressedAndroidViewViewOnClickListener;
    /**
     * Each cached stub is created the first time executeBindings needs it and then reused. Later
     * passes only change the view model it points at.
     */
    private ProposalsBindingImpl.ProposalOnClickListener mBookingUiProposalProposalViewModelConfirmProposalClickConfirmBtnPressedAndroidViewViewOnClickListener;
    private ProposalsBindingImpl.PrescheduleNextListener mBookingUiProposalPrescheduleViewModelSetTimeSlotsClickSetTimeButtonPressedAndroidViewViewOnClickListener;
    private ProposalsBindingImpl.PrescheduleOnClickListener mBookingUiProposalPrescheduleViewModelOnNextStepClickNextBtnPressedAndroidViewViewOnClickListener;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener prescheduleInverseListener;
    /**
     * The 10 matches the id that setVariable and notifyPropertyChanged use for the preschedule
     * holder. When the included binding raises that property, onChange copies the included
     * holder's current value into this binding's holder, and does nothing if this binding has no
     * holder.
     */
    private  androidx.databinding.ViewDataBinding.PropertyChangedInverseListener prescheduleChangedListener = new androidx.databinding.ViewDataBinding.PropertyChangedInverseListener(10) {
        @Override
        public void onChange(){
            // Inverse of prescheduleViewModel
            LiveData<PrescheduleViewModel> bottomSheetData = proposalsList.getPrescheduleViewModel();
            // The field is read once into a local so that the null check and the setValue call use
            // the same holder even if a setter replaces the field in between.
            androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> prescheduleViewModel = mPrescheduleViewModel;
            if (prescheduleViewModel != null) {
                prescheduleViewModel.setValue(bottomSheetData.getValue());
            }
        }
    };
    private InverseBindingListener proposalInverseListener;
    /**
     * Same as the preschedule listener above, but for property id 11 and the proposal holder.
     */
    private  androidx.databinding.ViewDataBinding.PropertyChangedInverseListener proposalChangedListener = new androidx.databinding.ViewDataBinding.PropertyChangedInverseListener(11) {
        @Override
        public void onChange(){
            // Inverse of proposalViewModel
            LiveData<ProposalViewModel> bottomSheetData = proposalsList.getProposalViewModel();
            androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> proposalViewModel = mProposalViewModel;
            if (proposalViewModel != null) {
                proposalViewModel.setValue(bottomSheetData.getValue());
            }
        }
    };
    // End Inverse Binding Event Handlers

    public ProposalsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the layout once and returns the 30-slot array that the private
        // constructor reads by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private ProposalsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observer slots, ids 0–4 as handled in onFieldChange. Each
        // argument is cast from a fixed array index in the superclass constructor's parameter
        // order, so an index that holds a different view type throws ClassCastException here.
        super(bindingComponent, root, 5
            , (via.rider.components.details.BookingDetailsView) bindings[20]
            , (via.rider.components.CustomButton) bindings[13]
            , (via.rider.components.ProposalZoomButton) bindings[1]
            , (via.rider.components.CustomButton) bindings[10]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[6]
            , (via.rider.components.passengers.ExtraPassengersView) bindings[21]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[26]
            , (via.rider.databinding.ProposalsBinding) bindings[16]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.RelativeLayout) bindings[28]
            , (via.rider.components.ProposalProfilePaymentView) bindings[8]
            , (android.view.View) bindings[15]
            , (via.rider.components.map.ProposalSpinnerView) bindings[2]
            , (android.view.View) bindings[18]
            , (via.rider.components.timepicker.ProposalPreschedulingView) bindings[5]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[9]
            , (via.rider.components.CustomButton) bindings[12]
            , (via.rider.components.CustomButton) bindings[11]
            , (via.rider.components.CustomTextView) bindings[4]
            , (via.rider.components.CustomTextView) bindings[24]
            );
        // setTag(null) clears the marker tags that mapBindings matched on, leaving the tags free
        // for other use.
        this.btnNext.setTag(null);
        this.zoomButton.setTag(null);
        this.confirmButton.setTag(null);
        this.proposalsContainer.setTag(null);
        this.bottomExtraContainer.setTag(null);
        // Registers proposalsList as a child of this binding. invalidateAll, hasPendingBindings,
        // setLifecycleOwner and executeBindings all reach into it.
        setContainedBinding(this.proposalsList);
        this.errorContainer.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.paymentView.setTag(null);
        this.topRoundedView.setTag(null);
        this.spinnerView.setTag(null);
        this.preschedulingView.setTag(null);
        this.contentLayout.setTag(null);
        this.senaryLayout.setTag(null);
        this.btnConfirmSchedule.setTag(null);
        this.cancelButton.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // Sets 0x40, so the first executeBindings refreshes every view group and attaches the
        // inverse listeners.
        invalidateAll();
    }

    /**
     * Bit map: 0x1 preschedule holder, 0x2 proposal holder, 0x4 preschedule value object, 0x8
     * proposal value object, 0x10 included binding, 0x40 everything. Every mask tested in
     * executeBindings (0x45, 0x4a, 0x41, 0x42, 0x40) contains 0x40, so a plain assignment is
     * enough to refresh every group. The child is invalidated too, because its bindings run from
     * this binding's pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        proposalsList.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true if this binding has any dirty bit or the included binding still has work
     * pending.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (proposalsList.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the property id: 10 sets the preschedule holder, 11 the proposal holder, 9 the
     * API error. The casts are unchecked, so a value of the wrong type throws ClassCastException.
     * Any other id returns false, which tells the caller the variable belongs to another binding.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (10 == variableId) {
            setPrescheduleViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) variable);
        }
        else if (11 == variableId) {
            setProposalViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) variable);
        }
        else if (9 == variableId) {
            setApiError((via.rider.infra.utils.Optional<via.rider.infra.frontend.error.APIError>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The order matters. First the observer in slot 0 moves from the old LiveData to the new one
     * (none when null). Then the holder is stored and bit 0x1 is marked. Then property 10 is
     * announced, so listeners on it (such as inverse listeners) hear about the change. Last, a
     * rebind is scheduled.
     */
    @Override
    public void setPrescheduleViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleViewModel) {
        updateLiveDataRegistration(0, PrescheduleViewModel);
        this.mPrescheduleViewModel = PrescheduleViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    /**
     * Same sequence as the preschedule setter, with slot 1, bit 0x2 and property id 11.
     */
    @Override
    public void setProposalViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalViewModel) {
        updateLiveDataRegistration(1, ProposalViewModel);
        this.mProposalViewModel = ProposalViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public void setApiError(@Nullable via.rider.infra.utils.Optional<via.rider.infra.frontend.error.APIError> ApiError) {

    }

    /**
     * LiveData observers only become active once an owner is set. Forwarding the owner lets the
     * included binding observe its own LiveData on the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        proposalsList.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Maps an observer slot to its dirty bit: 0→0x1, 1→0x2, 2→0x4, 3→0x8, 4→0x10. Returning true
     * makes the base class request a rebind. An unknown slot returns false and triggers nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePrescheduleViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) object, fieldId);
            case 1 :
                return onChangeProposalViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) object, fieldId);
            case 2 :
                return onChangePrescheduleViewModelProposal((via.rider.viewmodel.PrescheduleViewModel) object, fieldId);
            case 3 :
                return onChangeProposalViewModelBooking((via.rider.viewmodel.ProposalViewModel) object, fieldId);
            case 4 :
                return onChangeBottomSheet((via.rider.databinding.ProposalsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangePrescheduleViewModel(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleViewModel, int fieldId) {
        // LiveData observers always report field id 0. Any other id returns false and causes no
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProposalViewModel(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrescheduleViewModelProposal(via.rider.viewmodel.PrescheduleViewModel PrescheduleViewModel, int fieldId) {
        // For the view model objects, field id 0 is a whole-object change notification. A
        // notification that names one specific property is ignored here, so it does not refresh
        // any views.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProposalViewModelBooking(via.rider.viewmodel.ProposalViewModel ProposalViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomSheet(via.rider.databinding.ProposalsBinding BottomSheet, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flags are copied and cleared under the lock. A setter that runs during this pass sets
     * fresh bits and triggers another rebind, so its change is not lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each holder field is read once, so the whole pass works from the same two holders.
        MutableLiveData<PrescheduleViewModel> prescheduleViewModel = mPrescheduleViewModel;
        MutableLiveData<ProposalViewModel> proposalViewModel = mProposalViewModel;
        int setTimeButtonVisibility;
        int loaderLayoutVisibility;
        PrescheduleNextListener setTimeSlotsClickListener;
        PrescheduleOnClickListener nextStepClickListener;
        String setTimeButtonText;
        // A labeled block. When the preschedule mask is set and the value is non-null, the values
        // are computed and the break skips the defaults. Otherwise control falls through to null
        // text, visibility 0 (View.VISIBLE) and null click listeners.
        prescheduleValues: {
            // 0x45 = 0x40 (everything) | 0x1 (holder replaced or emitted) | 0x4 (value object
            // changed).
            if ((dirtyFlags & 0x45L) != 0L) {
                PrescheduleViewModel prescheduleValue;
                if (prescheduleViewModel != null) {
                    prescheduleValue = prescheduleViewModel.getValue();
                } else {
                    prescheduleValue = null;
                }
                // Moves slot 2's observer onto the current value object, or drops it when the
                // value is null, so that object's change notifications arrive as slot 2 in
                // onFieldChange.
                updateRegistration(2, prescheduleValue);
                if (prescheduleValue != null) {
                    setTimeButtonVisibility = prescheduleValue.getSetTimeButtonVisibility();
                    loaderLayoutVisibility = prescheduleValue.getLoaderLayoutVisibility();
                    PrescheduleNextListener setTimeSlotsListener = mBookingUiProposalPrescheduleViewModelSetTimeSlotsClickSetTimeButtonPressedAndroidViewViewOnClickListener;
                    if (setTimeSlotsListener == null) {
                        setTimeSlotsListener = new PrescheduleNextListener();
                        mBookingUiProposalPrescheduleViewModelSetTimeSlotsClickSetTimeButtonPressedAndroidViewViewOnClickListener = setTimeSlotsListener;
                    }
                    // setValue returns the stub itself here, because the value was already checked
                    // to be non-null.
                    setTimeSlotsClickListener = setTimeSlotsListener.setValue(prescheduleValue);
                    PrescheduleOnClickListener nextStepListener = mBookingUiProposalPrescheduleViewModelOnNextStepClickNextBtnPressedAndroidViewViewOnClickListener;
                    if (nextStepListener == null) {
                        nextStepListener = new PrescheduleOnClickListener();
                        mBookingUiProposalPrescheduleViewModelOnNextStepClickNextBtnPressedAndroidViewViewOnClickListener = nextStepListener;
                    }
                    nextStepClickListener = nextStepListener.setValue(prescheduleValue);
                    setTimeButtonText = prescheduleValue.getSetTimeButtonText();
                    break prescheduleValues;
                }
            }
            setTimeButtonText = null;
            setTimeButtonVisibility = 0;
            loaderLayoutVisibility = 0;
            setTimeSlotsClickListener = null;
            nextStepClickListener = null;
        }
        // 0x4a = 0x40 | 0x2 | 0x8. Example: after only setProposalViewModel, dirtyFlags is 0x2.
        // The 0x45 and 0x41 tests fail and the 0x4a and 0x42 tests pass, so only the proposal
        // views and the included binding's proposal holder are updated.
        long proposalDirtyFlags = dirtyFlags & 0x4aL;
        ProposalOnClickListener confirmProposalClickListener;
        boolean setTimeButtonEnabled;
        int setTimeButtonTextColor;
        int combinedLayoutVisibility;
        int progressBarVisibility;
        int tryAgainButtonVisibility;
        int spinnerVisibility;
        int progressContainerVisibility;
        int profilePaymentVisibility;
        float setTimeButtonAlpha;
        int errorLayoutVisibility;
        float confirmButtonAlpha;
        int nextButtonVisibility;
        int spinnerState;
        int mainContainerVisibility;
        ProposalZoomType zoomType;
        boolean confirmButtonEnabled;
        ProposalNextListener tryAgainClickListener;
        int zoomButtonVisibility;
        String nextButtonText;
        String confirmButtonText;
        String bottomSheetMessage;
        int confirmButtonVisibility;
        int secondaryLayoutVisibility;
        if (proposalDirtyFlags != 0L) {
            ProposalViewModel proposalValue;
            if (proposalViewModel != null) {
                proposalValue = proposalViewModel.getValue();
            } else {
                proposalValue = null;
            }
            // Same as slot 2 above, but moves slot 3's observer onto the current proposal value
            // object.
            updateRegistration(3, proposalValue);
            boolean setTimeButtonActive;
            if (proposalValue != null) {
                progressBarVisibility = proposalValue.getProposalsProgressVisibility();
                combinedLayoutVisibility = proposalValue.getCombinedLayoutVisibility();
                setTimeButtonEnabled = proposalValue.isSetTimeButtonEnabled();
                confirmButtonVisibility = proposalValue.getConfirmButtonVisibility();
                ProposalNextListener tryAgainListener = mBookingUiProposalProposalViewModelTryAgainClickTryAgainBtnPressedAndroidViewViewOnClickListener;
                if (tryAgainListener == null) {
                    tryAgainListener = new ProposalNextListener();
                    mBookingUiProposalProposalViewModelTryAgainClickTryAgainBtnPressedAndroidViewViewOnClickListener = tryAgainListener;
                }
                tryAgainClickListener = tryAgainListener.setValue(proposalValue);
                confirmButtonEnabled = proposalValue.isConfirmButtonEnabled();
                confirmButtonText = proposalValue.getConfirmButtonText();
                spinnerVisibility = proposalValue.getSpinnerVisibility();
                progressContainerVisibility = proposalValue.getProposalsProgressContainerVisibility();
                profilePaymentVisibility = proposalValue.getHiddenOrVisibleFlag();
                setTimeButtonAlpha = proposalValue.getSetTimeButtonAlpha();
                ProposalOnClickListener confirmProposalListener = mBookingUiProposalProposalViewModelConfirmProposalClickConfirmBtnPressedAndroidViewViewOnClickListener;
                if (confirmProposalListener == null) {
                    confirmProposalListener = new ProposalOnClickListener();
                    mBookingUiProposalProposalViewModelConfirmProposalClickConfirmBtnPressedAndroidViewViewOnClickListener = confirmProposalListener;
                }
                confirmProposalClickListener = confirmProposalListener.setValue(proposalValue);
                tryAgainButtonVisibility = proposalValue.getTryAgainButtonVisibility();
                errorLayoutVisibility = proposalValue.getErrorLayoutVisibility();
                setTimeButtonActive = proposalValue.isScheduleButtonEnabled();
                nextButtonVisibility = proposalValue.getNextButtonVisibility();
                secondaryLayoutVisibility = proposalValue.getSecondaryVisibility();
                zoomButtonVisibility = proposalValue.getProposalsListVisibility();
                bottomSheetMessage = proposalValue.getBottomSheetText();
                spinnerState = proposalValue.getSpinnerState();
                nextButtonText = proposalValue.getNextButtonText();
                mainContainerVisibility = proposalValue.getProposalMainViewVisibility();
                zoomType = proposalValue.getProposalZoomType();
                confirmButtonAlpha = proposalValue.getConfirmButtonAlpha();
            } else {
                // With no proposal value, both alphas become 0.0, so the confirm and set-time
                // buttons turn fully transparent. Every visibility becomes 0 (VISIBLE) and every
                // text null.
                setTimeButtonAlpha = 0.0F;
                confirmButtonAlpha = 0.0F;
                setTimeButtonEnabled = false;
                confirmButtonVisibility = 0;
                confirmProposalClickListener = null;
                confirmButtonEnabled = false;
                tryAgainClickListener = null;
                setTimeButtonActive = false;
                combinedLayoutVisibility = 0;
                confirmButtonText = null;
                progressBarVisibility = 0;
                tryAgainButtonVisibility = 0;
                spinnerVisibility = 0;
                progressContainerVisibility = 0;
                profilePaymentVisibility = 0;
                errorLayoutVisibility = 0;
                nextButtonVisibility = 0;
                secondaryLayoutVisibility = 0;
                zoomButtonVisibility = 0;
                bottomSheetMessage = null;
                spinnerState = 0;
                nextButtonText = null;
                mainContainerVisibility = 0;
                zoomType = null;
            }
            if (proposalDirtyFlags != 0L) {
                dirtyFlags |= setTimeButtonActive ? 256L : 128L;
            }
            // Picks the set-time text color from the schedule flag: true gives
            // colorProposalButtonText, and false, including a null value, gives
            // map_button_disabled.
            if (setTimeButtonActive) {
                setTimeButtonTextColor = ViewDataBinding.getColorFromResource(btnConfirmSchedule, R.color.colorProposalButtonText);
            } else {
                setTimeButtonTextColor = ViewDataBinding.getColorFromResource(btnConfirmSchedule, R.color.map_button_disabled);
            }
        } else {
            // These defaults are never written to views. The apply block below is guarded by the
            // same 0x4a mask, so it does not run when this branch is taken.
            confirmButtonAlpha = 0.0F;
            setTimeButtonAlpha = 0.0F;
            zoomType = null;
            confirmButtonText = null;
            nextButtonVisibility = 0;
            confirmProposalClickListener = null;
            confirmButtonVisibility = 0;
            nextButtonText = null;
            confirmButtonEnabled = false;
            bottomSheetMessage = null;
            tryAgainClickListener = null;
            mainContainerVisibility = 0;
            progressContainerVisibility = 0;
            errorLayoutVisibility = 0;
            profilePaymentVisibility = 0;
            secondaryLayoutVisibility = 0;
            progressBarVisibility = 0;
            spinnerVisibility = 0;
            spinnerState = 0;
            combinedLayoutVisibility = 0;
            setTimeButtonEnabled = false;
            setTimeButtonTextColor = 0;
            tryAgainButtonVisibility = 0;
            zoomButtonVisibility = 0;
        }
        // Uses the same mask as the computation, so only the values that were just read are
        // written.
        if ((dirtyFlags & 0x45L) != 0L) {
            this.btnNext.setOnClickListener(nextStepClickListener);
            this.preschedulingView.setVisibility(loaderLayoutVisibility);
            this.btnConfirmSchedule.setOnClickListener(setTimeSlotsClickListener);
            TextViewBindingAdapter.setText(this.btnConfirmSchedule, setTimeButtonText);
            this.btnConfirmSchedule.setVisibility(setTimeButtonVisibility);
        }
        if ((dirtyFlags & 0x4aL) != 0L) {
            TextViewBindingAdapter.setText(this.btnNext, nextButtonText);
            this.btnNext.setVisibility(nextButtonVisibility);
            this.zoomButton.setVisibility(zoomButtonVisibility);
            this.zoomButton.setProposalZoomType(zoomType);
            this.confirmButton.setEnabled(confirmButtonEnabled);
            this.confirmButton.setOnClickListener(confirmProposalClickListener);
            TextViewBindingAdapter.setText(this.confirmButton, confirmButtonText);
            this.confirmButton.setVisibility(confirmButtonVisibility);
            this.proposalsContainer.setVisibility(mainContainerVisibility);
            this.bottomExtraContainer.setVisibility(progressContainerVisibility);
            this.errorContainer.setVisibility(errorLayoutVisibility);
            this.paymentView.setVisibility(profilePaymentVisibility);
            // Runs after setVisibility, so the visibility just set from profilePaymentVisibility
            // is already in place when the adapter acts on paymentView.
            ViewBindingAdapters.bindSchedulerButtonVisibility(this.paymentView, secondaryLayoutVisibility);
            this.topRoundedView.setVisibility(progressBarVisibility);
            this.spinnerView.setVisibility(spinnerVisibility);
            this.spinnerView.setState(spinnerState);
            this.contentLayout.setVisibility(combinedLayoutVisibility);
            this.senaryLayout.setVisibility(secondaryLayoutVisibility);
            this.btnConfirmSchedule.setEnabled(setTimeButtonEnabled);
            this.btnConfirmSchedule.setTextColor(setTimeButtonTextColor);
            this.cancelButton.setOnClickListener(tryAgainClickListener);
            this.cancelButton.setVisibility(tryAgainButtonVisibility);
            TextViewBindingAdapter.setText(this.titleView, bottomSheetMessage);
            // View.setAlpha is only available from API 11, so the alpha values are skipped on
            // older runtimes.
            if(getBuildSdkInt() >= 11) {
                this.confirmButton.setAlpha(confirmButtonAlpha);
                this.btnConfirmSchedule.setAlpha(setTimeButtonAlpha);
            }
        }
        // 0x41: passes the holder itself, not its value, to the included binding when the holder
        // is replaced, emits a value, or everything is invalidated.
        if ((dirtyFlags & 0x41L) != 0L) {
            this.proposalsList.setPrescheduleViewModel(prescheduleViewModel);
        }
        // Inverse listeners are attached only on a full invalidation (0x40), which the constructor
        // triggers once through invalidateAll.
        long inverseDirtyFlags = dirtyFlags & 0x40L;
        if (inverseDirtyFlags != 0L) {
            // setBindingInverseListener gets the previously attached listener and its replacement.
            // On the first pass the stored fields are null. The assignments below record what is
            // now attached, so a later pass can swap it out.
            setBindingInverseListener(this.proposalsList, prescheduleInverseListener, prescheduleChangedListener);
            setBindingInverseListener(this.proposalsList, proposalInverseListener, proposalChangedListener);
        }
        if ((dirtyFlags & 0x42L) != 0L) {
            this.proposalsList.setProposalViewModel(proposalViewModel);
        }
        if (inverseDirtyFlags != 0L) {
            prescheduleInverseListener = prescheduleChangedListener;
            proposalInverseListener = proposalChangedListener;
        }
        // Runs the included binding's pending work inside this pass, so its views update together
        // with this layout's.
        executeBindingsOn(proposalsList);
    }
    // Listener Stub Implementations
    public static class PrescheduleNextListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.PrescheduleViewModel value;
        /**
         * Returns null when given null, so a view would receive a null listener and lose its click
         * handling. It is only called from executeBindings with a non-null value, so onClick finds
         * value set.
         */
        public ProposalsBindingImpl.PrescheduleNextListener setValue(via.rider.viewmodel.PrescheduleViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the tapped view to the preschedule model's set-time-slots handler.
            this.value.onSetTimeSlotsClick(arg0); 
        }
    }
    public static class PrescheduleOnClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.PrescheduleViewModel value;
        /**
         * Same contract as the stub above: returns null for null, otherwise this stub.
         */
        public ProposalsBindingImpl.PrescheduleOnClickListener setValue(via.rider.viewmodel.PrescheduleViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the tapped view to the preschedule model's next-step handler.
            this.value.onNextStepClick(arg0); 
        }
    }
    public static class ProposalNextListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.ProposalViewModel value;
        /**
         * Same null-returning contract, holding a proposal view model.
         */
        public ProposalsBindingImpl.ProposalNextListener setValue(via.rider.viewmodel.ProposalViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the tapped view to the proposal model's try-again handler.
            this.value.onTryAgainClick(arg0); 
        }
    }
    public static class ProposalOnClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.ProposalViewModel value;
        /**
         * Same null-returning contract, holding a proposal view model.
         */
        public ProposalsBindingImpl.ProposalOnClickListener setValue(via.rider.viewmodel.ProposalViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the tapped view to the proposal model's confirm handler.
            this.value.onConfirmProposalClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
