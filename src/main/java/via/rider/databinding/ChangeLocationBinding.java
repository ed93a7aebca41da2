/*
 * Keeps the change-location sheet's views in step with an AddressesViewModel held in a
 * MutableLiveData, and keeps the origin confirm button in step with an IdleViewModel2 LiveData.
 * Setters and change callbacks only set bits in dirtyFlags under the instance lock and request a
 * rebind. executeBindings later takes and clears those bits and, mask by mask, reads the model,
 * computes texts, visibilities, backgrounds and listeners, and pushes them to the views.
 * onFieldChange routes notifications from four observed fields (0 model LiveData, 1 state object,
 * 2 state LiveData, 3 model object) to handlers that set bits 1, 2, 4 and 8. Two inverse listeners
 * copy a model set inside the passengers view or the confirm button back into this binding's
 * LiveData. Small listener classes hold the current model and forward clicks and text changes to
 * it.
 */
package via.rider.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.viewmodel.ViewModelAttrBinding;
import hall.georgia.R;
import via.rider.binding.ViewBindingAdapters;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.components.passengers.AddRemovePassengersView;
import via.rider.model.SerializableSuggestion;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleViewModel2;

public class ChangeLocationBinding extends BaseChangeLocationBinding {
    /**
     * The layout has no include tags, so there is no included-layout table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    /**
     * Maps view IDs to slots 23 to 44 of the 45-slot array filled by mapBindings; slots 0 to 22
     * are the views whose tags the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;


    static {
        includedLayouts = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlTop, 23);
        sViewsWithIds.put(R.id.llCollapsedTop, 24);
        sViewsWithIds.put(R.id.ivBottomSheetStateArrowButton, 25);
        sViewsWithIds.put(R.id.ivBottomSheetStateArrow, 26);
        sViewsWithIds.put(R.id.tvHeaderTitle, 27);
        sViewsWithIds.put(R.id.tvHeaderTitleName, 28);
        sViewsWithIds.put(R.id.tvHeaderTitleSuffix, 29);
        sViewsWithIds.put(R.id.tvHeaderOOZNote, 30);
        sViewsWithIds.put(R.id.llCollapsedTopSpace, 31);
        sViewsWithIds.put(R.id.llExpandedTop, 32);
        sViewsWithIds.put(R.id.rlOrigin, 33);
        sViewsWithIds.put(R.id.ivSearchOriginInput, 34);
        sViewsWithIds.put(R.id.ivSearchDestinationInput, 35);
        sViewsWithIds.put(R.id.ivOriginDescriptionIcon, 36);
        sViewsWithIds.put(R.id.rlDestination, 37);
        sViewsWithIds.put(R.id.tvMapDestinationTitle, 38);
        sViewsWithIds.put(R.id.ivDestinationDescriptionIcon, 39);
        sViewsWithIds.put(R.id.favorite_suggestion_name, 40);
        sViewsWithIds.put(R.id.rlAddress, 41);
        sViewsWithIds.put(R.id.pbProgressBarAddresses, 42);
        sViewsWithIds.put(R.id.originOOZSpace, 43);
        sViewsWithIds.put(R.id.tvBottomLineDivider, 44);
    }

    /**
     * Each listener is created on first use, kept across passes and only re-pointed at the current
     * model, so no new object is built on every rebind.
     */
    private ExpandAddressClickListener expandAddressClickListener;
    private ClearDestinationClickListener clearDestinationClickListener;
    private ClearOriginClickListener clearOriginClickListener;
    private SearchDestinationClickListener searchDestinationClickListener;
    private DestinationTextChangedListener destinationTextChangedListener;
    private OriginTextChangedListener originTextChangedListener;
    private OriginViewClickListener originViewClickListener;
    private SetOnMapClickListener setOnMapClickListener;
    private DestinationViewClickListener destinationViewClickListener;
    private SwapClickListener swapClickListener;

    /**
     * Two-way path for the passengers view: when it signals that its model changed, the value of
     * its LiveData is written into this binding's model LiveData. If no model LiveData is set, the
     * signal is dropped.
     */
    private InverseBindingListener passengersViewModelListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            LiveData temp = addRemovePassengersView.getViewModelLiveData();
            MutableLiveData<AddressesViewModel> tempVar = viewModel;
            if (tempVar != null) {
                tempVar.setValue((AddressesViewModel) temp.getValue());
            }
        }
    };

    /**
     * Same two-way path for the origin confirm button, writing its value into the state LiveData;
     * nothing happens while viewState is null.
     */
    private InverseBindingListener originConfirmViewModelListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            LiveData temp = originConfirmButton.getViewModelLiveData();
            MutableLiveData<IdleViewModel2> tempVar = viewState;
            if (tempVar != null) {
                tempVar.setValue((IdleViewModel2) temp.getValue());
            }
        }
    };

    // Bits: 1 view model live data, 2 state, 4 state live data, 8 view model, 16 rebind all
    private long dirtyFlags = -1L;

    public ChangeLocationBinding(@Nullable DataBindingComponent component, @NonNull View rootView) {
        this(component, rootView, ViewDataBinding.mapBindings(component, rootView, 45, includedLayouts, sViewsWithIds));
    }

    /**
     * Handler for field 0: a value change in the model LiveData sets bit 1 and returns true so
     * ViewDataBinding schedules a rebind. Any other property id returns false and schedules
     * nothing.
     */
    private boolean onViewModelLiveDataChanged(MutableLiveData<AddressesViewModel> viewModelLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Handler for field 3, the model object itself: property id 0 sets bit 8. This selects the
     * same 0x19 work as a LiveData swap but does not reassign the passengers view, which needs bit
     * 1 or 16.
     */
    private boolean onViewModelChanged(AddressesViewModel viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Handler for field 2: a new value in the state LiveData sets bit 4, so the next pass
     * re-registers field 1 on the new state and re-binds the confirm button.
     */
    private boolean onViewModelStateChanged(MutableLiveData<IdleViewModel2> stateLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Handler for field 1, the state object: bit 2 falls only inside the 0x16 mask, so it leads
     * executeBindings to refresh the field 1 registration and nothing else.
     */
    private boolean onStateChanged(IdleViewModel2 state, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModelLiveData) {
        super.updateLiveDataRegistration(0, viewModelLiveData);
        viewModel = viewModelLiveData;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        super.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setViewState(@Nullable MutableLiveData<IdleViewModel2> state) {
        super.updateLiveDataRegistration(2, state);
        this.viewState = state;
        synchronized (this) {
            dirtyFlags |= 4;
        }
        // 5 is the variable id that setVariable routes to setViewState.
        super.notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;

        // Taking and zeroing the bits in one locked step means a change that arrives during this
        // pass sets fresh bits and schedules another pass instead of being erased.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        MutableLiveData<AddressesViewModel> viewModelData = viewModel;
        MutableLiveData<IdleViewModel2> stateData = viewState;
        // Bits 1, 8 and 16 mean the model LiveData was swapped, the model reported a change, or a
        // full rebind is due; any one of them forces the model-driven values to be recomputed.
        // Example: after invalidateAll the flags are 16, and 16 & 0x19 = 16, so this branch runs.
        long dirtyFlags1 = dirtyFlags & 0x19;
        int clearDestinationVisibility = 0;

        String destinationLabel;
        String originLabel;
        String originInputText;
        String headerText;
        String destinationInputText;
        String originAddress;
        String destinationAddress;

        boolean originInputFocused;
        boolean originClickable;
        boolean destinationClickable;
        boolean destinationInputFocused;

        int originAddressVisibility;
        int originInputVisibility;
        int destinationLabelVisibility;
        int destinationInputVisibility;
        int clearOriginVisibility;
        int setOnMapIconRes;
        int swapVisibility;

        List<SerializableSuggestion> suggestions;

        Drawable destinationContainerBackground;
        Drawable originContainerBackground;
        Drawable collapsedDestinationBackground;

        ExpandAddressClickListener expandAddressListener;
        ClearDestinationClickListener clearDestinationListener;
        ClearOriginClickListener clearOriginListener;
        SearchDestinationClickListener searchDestinationListener;
        DestinationTextChangedListener destinationTextListener;
        OriginTextChangedListener originTextListener;
        OriginViewClickListener originViewListener;
        SetOnMapClickListener setOnMapListener;
        DestinationViewClickListener destinationViewListener;
        SwapClickListener swapListener;

        if (dirtyFlags1 != 0) {
            // A null LiveData and a LiveData holding null both lead to the null-model defaults
            // below.
            AddressesViewModel addressesViewModel = viewModelData != null ? viewModelData.getValue() : null;

            // Observes the current model as field 3 so its notifications reach onViewModelChanged
            // and set bit 8. A different object replaces whatever was registered at index 3, and
            // null leaves nothing registered there.
            updateRegistration(3, addressesViewModel);

            boolean destinationHighlighted;
            boolean originHighlighted;
            boolean dropoffBorderShown;

            if (addressesViewModel != null) {
                originAddressVisibility = addressesViewModel.getOriginAddressVisibility();
                originInputVisibility = addressesViewModel.getOriginInputAddressVisibility();
                destinationLabel = addressesViewModel.getReadOnlyDestinationAddressText();
                originLabel = addressesViewModel.getSetPickupTitle();
                destinationLabelVisibility = addressesViewModel.getSuggestionsVisibility();
                originInputText = addressesViewModel.getOriginInputText();
                destinationInputVisibility = addressesViewModel.getDestinationEditVisibility();
                destinationHighlighted = addressesViewModel.isDestinationStateActive();
                clearOriginVisibility = addressesViewModel.getClearOriginVisibility();
                suggestions = addressesViewModel.getDestinationSuggestions();
                originInputFocused = addressesViewModel.isOriginInputFocused();

                // The model is non-null here, so each listener's setViewModel returns the listener
                // itself rather than null.
                ExpandAddressClickListener expandTemp = expandAddressClickListener;
                if (expandTemp == null) {expandTemp = new ExpandAddressClickListener(); expandAddressClickListener = expandTemp;}
                expandAddressListener = expandTemp.setViewModel(addressesViewModel);

                ClearDestinationClickListener clearDestinationTemp = clearDestinationClickListener;
                if (clearDestinationTemp == null) {clearDestinationTemp = new ClearDestinationClickListener(); clearDestinationClickListener = clearDestinationTemp;}
                clearDestinationListener = clearDestinationTemp.setViewModel(addressesViewModel);

                ClearOriginClickListener clearOriginTemp = clearOriginClickListener;
                if (clearOriginTemp == null) {clearOriginTemp = new ClearOriginClickListener(); clearOriginClickListener = clearOriginTemp;}
                clearOriginListener = clearOriginTemp.setViewModel(addressesViewModel);

                originHighlighted = addressesViewModel.isSetOriginState();

                SearchDestinationClickListener searchDestinationTemp = searchDestinationClickListener;
                if (searchDestinationTemp == null) {searchDestinationTemp = new SearchDestinationClickListener(); searchDestinationClickListener = searchDestinationTemp;}
                searchDestinationListener = searchDestinationTemp.setViewModel(addressesViewModel);

                DestinationTextChangedListener destinationTextTemp = destinationTextChangedListener;
                if (destinationTextTemp == null) {destinationTextTemp = new DestinationTextChangedListener(); destinationTextChangedListener = destinationTextTemp;}
                destinationTextListener = destinationTextTemp.setViewModel(addressesViewModel);

                // The collapsed destination row shows the dropoff border except while the origin
                // is being set.
                dropoffBorderShown = !addressesViewModel.isSetOriginState();

                OriginTextChangedListener originTextTemp = originTextChangedListener;
                if (originTextTemp == null) {originTextTemp = new OriginTextChangedListener(); originTextChangedListener = originTextTemp;}
                originTextListener = originTextTemp.setViewModel(addressesViewModel);

                OriginViewClickListener originViewTemp = originViewClickListener;
                if (originViewTemp == null) {originViewTemp = new OriginViewClickListener(); originViewClickListener = originViewTemp;}
                originViewListener = originViewTemp.setViewModel(addressesViewModel);

                SetOnMapClickListener setOnMapTemp = setOnMapClickListener;
                if (setOnMapTemp == null) {setOnMapTemp = new SetOnMapClickListener(); setOnMapClickListener = setOnMapTemp;}
                setOnMapListener = setOnMapTemp.setViewModel(addressesViewModel);

                // A description row stays clickable only while its own address is not being
                // edited. The setOnClick adapter applies this as the view's clickable flag.
                destinationClickable = !addressesViewModel.isEditingDestination();
                headerText = addressesViewModel.getOriginTitleText();
                destinationInputFocused = addressesViewModel.isDestinationInputFocused();
                setOnMapIconRes = addressesViewModel.getSetOnMapIcon();
                destinationInputText = addressesViewModel.getDestinationInputText();

                DestinationViewClickListener destinationViewTemp = destinationViewClickListener;
                if (destinationViewTemp == null) {destinationViewTemp = new DestinationViewClickListener(); destinationViewClickListener = destinationViewTemp;}
                destinationViewListener = destinationViewTemp.setViewModel(addressesViewModel);

                clearDestinationVisibility = addressesViewModel.getDestinationClearVisibility();
                swapVisibility = addressesViewModel.getSwapAddressVisibility();
                originAddress = addressesViewModel.getOriginAddressText();
                destinationAddress = addressesViewModel.getDestinationAddressText();

                SwapClickListener swapTemp = swapClickListener;
                if (swapTemp == null) {swapTemp = new SwapClickListener(); swapClickListener = swapTemp;}
                swapListener = swapTemp.setViewModel(addressesViewModel);

                originClickable = !addressesViewModel.isEditingOrigin();
            } else {
                originAddressVisibility = 0;
                originClickable = false;
                originInputVisibility = 0;
                destinationLabelVisibility = 0;
                destinationInputVisibility = 0;
                clearOriginVisibility = 0;
                originInputFocused = false;
                destinationHighlighted = false;
                originHighlighted = false;
                dropoffBorderShown = false;
                destinationClickable = false;
                destinationInputFocused = false;
                setOnMapIconRes = 0;
                clearDestinationVisibility = 0;
                swapVisibility = 0;
                clearOriginListener = null;
                searchDestinationListener = null;
                destinationTextListener = null;
                expandAddressListener = null;
                destinationLabel = null;
                originLabel = null;
                originInputText = null;
                swapListener = null;
                suggestions = null;
                clearDestinationListener = null;
                originTextListener = null;
                originViewListener = null;
                headerText = null;
                destinationInputText = null;
                setOnMapListener = null;
                originAddress = null;
                destinationAddress = null;
                destinationViewListener = null;
            }

            if (dirtyFlags1 != 0) {
                dirtyFlags |= destinationHighlighted ? 256 : 128;
            }
            if ((dirtyFlags & 0x19) != 0) {
                dirtyFlags |= originHighlighted ? 1024 : 512;
            }
            if ((dirtyFlags & 0x19) != 0) {
                dirtyFlags |= dropoffBorderShown ? 64 : 32;
            }

            // Example: if the destination state is active, the destination row gets the dropoff
            // border, otherwise the grey background; the origin row below follows the same rule
            // with the pickup border and isSetOriginState.
            destinationContainerBackground = destinationHighlighted
                    ? AppCompatResources.getDrawable(rlDescribeDestination.getContext(), R.drawable.dropoff_colored_border)
                    : AppCompatResources.getDrawable(rlDescribeDestination.getContext(), R.drawable.grey_background);

            originContainerBackground = originHighlighted
                    ? AppCompatResources.getDrawable(rlDescribeOrigin.getContext(), R.drawable.pickup_colored_border)
                    : AppCompatResources.getDrawable(rlDescribeOrigin.getContext(), R.drawable.grey_background);

            // Unlike the two rows above, the collapsed destination row never turns grey. With a
            // null model dropoffBorderShown is false, so the row gets the pickup border.
            collapsedDestinationBackground = dropoffBorderShown
                    ? AppCompatResources.getDrawable(rlReadOnlyDestinationAddress.getContext(), R.drawable.dropoff_colored_border)
                    : AppCompatResources.getDrawable(rlReadOnlyDestinationAddress.getContext(), R.drawable.pickup_colored_border);
        } else {
            // None of bits 1, 8 or 16 is set, so the view block guarded by the same mask is
            // skipped. These defaults exist only for Java's definite-assignment rule and are never
            // applied.
            clearOriginVisibility = 0;
            setOnMapIconRes = 0;
            swapVisibility = 0;
            originInputFocused = false;
            originInputVisibility = 0;
            destinationLabelVisibility = 0;
            destinationInputFocused = false;
            destinationInputVisibility = 0;
            originClickable = false;
            destinationClickable = false;
            originAddressVisibility = 0;
            destinationViewListener = null;
            setOnMapListener = null;
            swapListener = null;
            destinationContainerBackground = null;
            clearDestinationListener = null;
            expandAddressListener = null;
            clearOriginListener = null;
            destinationLabel = null;
            originLabel = null;
            originInputText = null;
            originContainerBackground = null;
            originViewListener = null;
            collapsedDestinationBackground = null;
            searchDestinationListener = null;
            suggestions = null;
            destinationInputText = null;
            destinationTextListener = null;
            originTextListener = null;
            headerText = null;
            originAddress = null;
            destinationAddress = null;
        }

        // Bits 2, 4 and 16 mean the state object changed, the state LiveData was swapped, or a
        // full rebind is due.
        dirtyFlags1 = dirtyFlags & 0x16;

        if (dirtyFlags1 != 0) {
            IdleViewModel2 idleViewModel = stateData != null ? stateData.getValue() : null;
            // Keeps field 1 registered on whatever state the LiveData currently holds so its
            // notifications reach onStateChanged; no value is read from the state in this pass.
            updateRegistration(1, idleViewModel);
        }
        // The passengers view receives the LiveData itself, not its value. It is therefore
        // reassigned only when the reference changed (bit 1) or on a full rebind; bit 8 model
        // changes skip it.
        if ((dirtyFlags & 0x11) != 0) {
            addRemovePassengersView.setViewModel(viewModelData);
        }
        // The inverse listeners are attached only on a full rebind, which the constructor's
        // invalidateAll triggers for the first pass. They are fetched through the binding
        // component checked in the constructor.
        if ((dirtyFlags & 0x10) != 0) {
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.addRemovePassengersView, passengersViewModelListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.originConfirmButton, originConfirmViewModelListener);
        }
        // Every model-driven view property is pushed together, so a change to any one model value
        // reapplies all of them.
        if ((dirtyFlags & 0x19) != 0) {
            expandAddressButton.setOnClickListener(expandAddressListener);
            clearDestinationButton.setOnClickListener(clearDestinationListener);
            clearDestinationButton.setVisibility(clearDestinationVisibility);
            clearOriginButton.setOnClickListener(clearOriginListener);
            clearOriginButton.setVisibility(clearOriginVisibility);
            ViewBindingAdapters.bindImageSrc(setOnMapIconView, setOnMapIconRes);
            ivSwapIcon.setOnClickListener(swapListener);
            ivSwapIcon.setVisibility(swapVisibility);
            llSetOnMap.setOnClickListener(setOnMapListener);
            ViewBindingAdapter.setBackground(rlDescribeDestination, destinationContainerBackground);
            ViewBindingAdapter.setOnClick(rlDescribeDestination, destinationViewListener, destinationClickable);
            ViewBindingAdapter.setBackground(rlDescribeOrigin, originContainerBackground);
            ViewBindingAdapter.setOnClick(rlDescribeOrigin, originViewListener, originClickable);
            ViewBindingAdapter.setBackground(rlReadOnlyDestinationAddress, collapsedDestinationBackground);
            rlReadOnlyDestinationAddress.setOnClickListener(searchDestinationListener);
            rlReadOnlyOriginAddress.setOnClickListener(originViewListener);
            // The suggestion list goes to the RecyclerView through the adapter; a null model
            // passes null.
            ViewBindingAdapters.bindRecyclerViewItems(rvAddressSuggestions, suggestions);
            etDestination.setVisibility(destinationInputVisibility);
            ViewBindingAdapters.bindInputText(etDestination, destinationInputText);
            ViewBindingAdapters.bindRequestFocus(etDestination, destinationInputFocused);
            // Only the on-text-changed slot carries a listener; the before-change and after-change
            // slots and the attribute listener are null.
            TextViewBindingAdapter.setTextWatcher(etDestination, null, destinationTextListener, null, null);
            TextViewBindingAdapter.setText(destinationLabelText, destinationLabel);
            destinationLabelText.setVisibility(destinationLabelVisibility);
            // The same origin title text fills both the collapsed header and the expanded header
            // title.
            TextViewBindingAdapter.setText(collapsedHeaderText, headerText);
            etOrigin.setVisibility(originInputVisibility);
            ViewBindingAdapters.bindInputText(etOrigin, originInputText);
            ViewBindingAdapters.bindRequestFocus(etOrigin, originInputFocused);
            TextViewBindingAdapter.setTextWatcher(etOrigin, null, originTextListener, null, null);
            TextViewBindingAdapter.setText(originAddressText, originAddress);
            originAddressText.setVisibility(originAddressVisibility);
            TextViewBindingAdapter.setText(originLabelText, originLabel);
            TextViewBindingAdapter.setText(headerTitleText, headerText);
            TextViewBindingAdapter.setText(collapsedDestinationText, destinationAddress);
            // originAddress also fills originAddressText above, so the collapsed and expanded
            // origin rows show the same text.
            TextViewBindingAdapter.setText(collapsedOriginText, originAddress);
        }
        // Bits 4 and 16 re-point the confirm button at the state LiveData when the LiveData was
        // replaced or on a full rebind. A bit 2 change alone does not reach here.
        if ((dirtyFlags & 0x14) != 0) {
            originConfirmButton.setViewModel(stateData);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int indicator, Object eventListener, int value) {
        switch (indicator) {
            case 0: {
                return onViewModelLiveDataChanged((MutableLiveData<AddressesViewModel>) eventListener, value);
            }
            case 1: {
                return onStateChanged((IdleViewModel2) eventListener, value);
            }
            case 2: {
                return onViewModelStateChanged((MutableLiveData<IdleViewModel2>) eventListener, value);
            }
            case 3: {
                return onViewModelChanged((AddressesViewModel) eventListener, value);
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean viewModelInState = true;
        if (1 == variableId) {
            setViewModel((MutableLiveData<AddressesViewModel>) value);
        } else if (5 == variableId) {
            setViewState((MutableLiveData<IdleViewModel2>) value);
        } else {
            viewModelInState = false;
        }
        return viewModelInState;
    }

    /**
     * Receives the 45 mapped views and passes them on in the base constructor's parameter order.
     * The 4 is the number of observed fields, indices 0 to 3 in onFieldChange.
     */
    private ChangeLocationBinding(DataBindingComponent dataBindingComponent, View rootView, Object[] varargs) {
        super(dataBindingComponent,
                rootView, 4, (AddRemovePassengersView) varargs[22], (CustomTextView) varargs[40], (ImageView) varargs[2], (AppCompatImageView) varargs[26], (FrameLayout) varargs[25], (ImageView) varargs[17], (ImageView) varargs[13], (ImageView) varargs[39], (ImageView) varargs[36], (ImageView) varargs[35], (ImageView) varargs[34], (ImageView) varargs[20], (ImageView) varargs[4], (LinearLayout) varargs[24], (View) varargs[31], (LinearLayout) varargs[32], (LinearLayout) varargs[0], (LinearLayout) varargs[19], (OriginConfirmButtonView) varargs[18], (Space) varargs[43], (FrameLayout) varargs[42], (FrameLayout) varargs[41], (RelativeLayout) varargs[14], (RelativeLayout) varargs[9], (RelativeLayout) varargs[37], (RelativeLayout) varargs[33], (RelativeLayout) varargs[7], (RelativeLayout) varargs[5], (RelativeLayout) varargs[23], (RecyclerView) varargs[21], (View) varargs[44], (CustomEditText) varargs[16], (CustomTextView) varargs[15], (CustomTextView) varargs[3], (CustomTextView) varargs[30], (CustomTextView) varargs[27], (CustomTextView) varargs[28], (CustomTextView) varargs[29], (CustomTextView) varargs[38], (CustomEditText) varargs[12], (CustomTextView) varargs[11], (CustomTextView) varargs[10], (CustomTextView) varargs[1], (CustomTextView) varargs[8], (CustomTextView) varargs[6]
        );

        // Requires a binding component, because the full-rebind branch of executeBindings calls
        // mBindingComponent to attach the inverse listeners.
        ensureBindingComponentIsNotNull(ViewModelAttrBinding.class);

        // Each view found through a tag has that tag cleared once the view is held in a field.
        addRemovePassengersView.setTag(null);
        expandAddressButton.setTag(null);
        clearDestinationButton.setTag(null);
        clearOriginButton.setTag(null);
        setOnMapIconView.setTag(null);
        ivSwapIcon.setTag(null);
        rootLayout.setTag(null);
        llSetOnMap.setTag(null);
        originConfirmButton.setTag(null);
        rlDescribeDestination.setTag(null);
        rlDescribeOrigin.setTag(null);
        rlReadOnlyDestinationAddress.setTag(null);
        rlReadOnlyOriginAddress.setTag(null);
        rvAddressSuggestions.setTag(null);
        etDestination.setTag(null);
        destinationLabelText.setTag(null);
        collapsedHeaderText.setTag(null);
        etOrigin.setTag(null);
        originAddressText.setTag(null);
        originLabelText.setTag(null);
        headerTitleText.setTag(null);
        collapsedDestinationText.setTag(null);
        collapsedOriginText.setTag(null);

        // setRootTag links the root view to this binding. invalidateAll then sets bit 16 and
        // requests the first full pass.
        super.setRootTag(rootView);
        invalidateAll();
    }

    /**
     * Click target for ivSwapIcon. Like every listener class below, setViewModel stores the model
     * and returns itself, or null for a null model, so the caller can hand the result straight to
     * the view and clear the handler when there is no model.
     */
    public static class SwapClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;
        public SwapClickListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        /**
         * Relies on a non-null model; executeBindings installs this listener only when
         * setViewModel returned it, which requires a model.
         */
        @Override
        public void onClick(View view) {
            viewModel.onSwapClick(view);
        }
    }

    /**
     * Installed on rlDescribeDestination, whose clickable flag follows !isEditingDestination.
     */
    public static class DestinationViewClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;
        public DestinationViewClickListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            viewModel.onDestinationViewClick(view);
        }
    }

    /**
     * Installed on llSetOnMap.
     */
    public static class SetOnMapClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;
        public SetOnMapClickListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            viewModel.onSetOnMapClick(view);
        }
    }

    /**
     * Shared by rlDescribeOrigin and rlReadOnlyOriginAddress, so a tap on either row calls
     * onOriginViewClick.
     */
    public static class OriginViewClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;
        public OriginViewClickListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            viewModel.onOriginViewClick(view);
        }
    }

    /**
     * Forwards every text change in etOrigin to the model, passing the TextWatcher start, before
     * and count arguments unchanged.
     */
    public static class OriginTextChangedListener implements TextViewBindingAdapter.OnTextChanged {
        private AddressesViewModel viewModel;
        public OriginTextChangedListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            viewModel.onOriginTextChanged(sequence, start, before, count);
        }
    }

    /**
     * Forwards every text change in etDestination the same way.
     */
    public static class DestinationTextChangedListener implements TextViewBindingAdapter.OnTextChanged {
        private AddressesViewModel viewModel;
        public DestinationTextChangedListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            viewModel.onDestinationTextChanged(sequence, start, before, count);
        }
    }

    /**
     * Installed on rlReadOnlyDestinationAddress, the collapsed destination row.
     */
    public static class SearchDestinationClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;
        public SearchDestinationClickListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            viewModel.onSearchDestinationClick(view);
        }
    }

    /**
     * Installed on clearOriginButton, whose visibility comes from getClearOriginVisibility.
     */
    public static class ClearOriginClickListener implements View.OnClickListener{
        private AddressesViewModel viewModel;
        public ClearOriginClickListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            viewModel.onClearOriginClick(view);
        }
    }

    /**
     * Installed on clearDestinationButton, whose visibility comes from
     * getDestinationClearVisibility.
     */
    public static class ClearDestinationClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;
        public ClearDestinationClickListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            viewModel.onClearDestinationClick(view);
        }
    }

    /**
     * Installed on expandAddressButton.
     */
    public static class ExpandAddressClickListener implements View.OnClickListener {
        private AddressesViewModel viewModel;
        public ExpandAddressClickListener setViewModel(AddressesViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            viewModel.onExpandAddressClick(view);
        }
    }
}
