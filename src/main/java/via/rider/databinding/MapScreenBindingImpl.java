/*
 * Binds a map screen layout rooted in a FrameLayout to a set of LiveData-wrapped view models. It
 * pushes each wrapper and values read from it into custom views, and it copies view models
 * reported by those views back into the wrappers. Setters and change callbacks record pending work
 * as bits in one shared dirtyFlags mask, always under the object lock, and then ask for a rebind.
 * executeBindings later takes and clears that mask and runs only the blocks whose mask overlaps
 * it. Bit 0x400000 marks a full pass: invalidateAll sets it and every block's mask includes it, so
 * the first pass after construction reads every value and attaches the inverse listeners.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.viewmodel.ViewModelAttrBinding;
import via.rider.binding.MapViewBindingInterface;
import via.rider.binding.ViewBindingAdapters;
import via.rider.model.RecentExpenseCode;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleViewModel;
import via.rider.viewmodel.IdleViewModel2;
import via.rider.viewmodel.IdleViewModel3;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalDeeplinkViewModel;
import via.rider.viewmodel.ProposalMapViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.SearchingForDriverViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.viewmodel.TripStateViewModel;
import via.rider.viewmodel.TripSupportViewModel;

public class MapScreenBindingImpl extends MainRideScreenBinding  {

    /**
     * A null value means the layout has no included layouts, so mapBindings has no nested bindings
     * to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that carry no binding expression to their slot in the bindings array,
     * slots 15 to 34; slots 0 to 14 are views found by their binding tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Inverse listener for addressBottom: when that view reports that its view-model attribute
     * changed, the value of its LiveData is copied into rideState. The setValue fires the observer
     * registered on rideState under local field 17, which sets 0x20000 and leads to a rebind.
     */
    private InverseBindingListener rideViewModelListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getter callback
            LiveData callbackArg_0 = addressBottom.getViewModelLiveData();
            // setter callback
            MutableLiveData<AddressesViewModel> source = rideState;
            // rideState is null until setRideState has run, so a change reported before that is
            // dropped rather than stored.
            if (source != null) {
                source.setValue((AddressesViewModel) callbackArg_0.getValue());
            }
        }
    };
    /**
     * Same pattern for idleBottomButtons, writing into etaState, whose observer is local field 7
     * (bit 0x80).
     */
    private InverseBindingListener currentLocationListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getter callback
            LiveData callbackArg_0 = idleBottomButtons.getViewModelLiveData();
            // setter callback
            MutableLiveData<IdleViewModel2> source = etaState;
            if (source != null) {
                source.setValue((IdleViewModel2) callbackArg_0.getValue());
            }
        }
    };
    /**
     * The map view exposes its booking markers LiveData through getBookingMarkersViewModel, and
     * this listener is attached through MapViewBindingInterface rather than the base interface.
     * Values land in fareState, observed as local field 5 (bit 0x20).
     */
    private InverseBindingListener bookingMarkersListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getter callback
            LiveData callbackArg_0 = map.getBookingMarkersViewModel();
            // setter callback
            MutableLiveData<ProposalMapViewModel> source = fareState;
            if (source != null) {
                source.setValue((ProposalMapViewModel) callbackArg_0.getValue());
            }
        }
    };
    /**
     * Copies the view model of floatingPin into driverState, observed as local field 2 (bit 0x4).
     */
    private InverseBindingListener pickupListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getter callback
            LiveData callbackArg_0 = floatingPin.getViewModelLiveData();
            // setter callback
            MutableLiveData<IdleViewModel> source = driverState;
            if (source != null) {
                source.setValue((IdleViewModel) callbackArg_0.getValue());
            }
        }
    };
    /**
     * Copies the view model of proposalView into proposal, observed as local field 3 (bit 0x8).
     */
    private InverseBindingListener proposalListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getter callback
            LiveData callbackArg_0 = proposalView.getViewModelLiveData();
            // setter callback
            MutableLiveData<ProposalViewModel> source = proposal;
            if (source != null) {
                source.setValue((ProposalViewModel) callbackArg_0.getValue());
            }
        }
    };
    /**
     * Writes into rideState just like rideViewModelListener. Both emailVerificationWarning and
     * addressBottom receive rideState in executeBindings, so a change reported by either view
     * updates the one shared LiveData.
     */
    private InverseBindingListener rideFlowListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getter callback
            LiveData callbackArg_0 = emailVerificationWarning.getViewModelLiveData();
            // setter callback
            MutableLiveData<AddressesViewModel> source = rideState;
            if (source != null) {
                source.setValue((AddressesViewModel) callbackArg_0.getValue());
            }
        }
    };
    /**
     * Copies the view model of tripSupportButton into inProgressState, observed as local field 6
     * (bit 0x40).
     */
    private InverseBindingListener expenseCodeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getter callback
            LiveData callbackArg_0 = tripSupportButton.getViewModelLiveData();
            // setter callback
            MutableLiveData<TripSupportViewModel> source = inProgressState;
            if (source != null) {
                source.setValue((TripSupportViewModel) callbackArg_0.getValue());
            }
        }
    };
    /**
     * Copies the view model of ticketToggleButton into rideIdleState, observed as local field 4
     * (bit 0x10).
     */
    private InverseBindingListener tripSupportListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getter callback
            LiveData callbackArg_0 = ticketToggleButton.getViewModelLiveData();
            // setter callback
            MutableLiveData<IdleViewModel3> source = rideIdleState;
            if (source != null) {
                source.setValue((IdleViewModel3) callbackArg_0.getValue());
            }
        }
    };
    /**
     * Copies the view model of toolbarViewNew into toolbarViewModel, observed as local field 9
     * (bit 0x200).
     */
    private InverseBindingListener toolbarListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getter callback
            LiveData callbackArg_0 = toolbarViewNew.getViewModelLiveData();
            // setter callback
            MutableLiveData<ToolbarViewModel> source = toolbarViewModel;
            if (source != null) {
                source.setValue((ToolbarViewModel) callbackArg_0.getValue());
            }
        }
    };
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;

    /**
     * Bit mask of pending work. Bit n corresponds to local field id n for n from 0 to 21, and
     * 0x400000 is the full pass. It starts at -1, with every bit set, so the binding counts as
     * pending until the constructor's invalidateAll narrows it to 0x400000.
     */
    private long dirtyFlags = -1L;

    static {
        // Each entry pairs a view id with its slot in the array that mapBindings fills; the slots
        // must agree with the indexes read in the private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(hall.georgia.R.id.drawerLayout, 15);
        sViewsWithIds.put(hall.georgia.R.id.rlMain, 16);
        sViewsWithIds.put(hall.georgia.R.id.svNotResizable, 17);
        sViewsWithIds.put(hall.georgia.R.id.rlMapContainer, 18);
        sViewsWithIds.put(hall.georgia.R.id.rlCustomMapContainer, 19);
        sViewsWithIds.put(hall.georgia.R.id.infoWindowTalkBack, 20);
        sViewsWithIds.put(hall.georgia.R.id.shadowBottom, 21);
        sViewsWithIds.put(hall.georgia.R.id.rlInfoViewsContainer, 22);
        sViewsWithIds.put(hall.georgia.R.id.ivWfrSupportCenterBtn, 23);
        sViewsWithIds.put(hall.georgia.R.id.ivLegacyCurrentLocation, 24);
        sViewsWithIds.put(hall.georgia.R.id.mapShadow, 25);
        sViewsWithIds.put(hall.georgia.R.id.rideFlowLayout, 26);
        sViewsWithIds.put(hall.georgia.R.id.accepted_proposal_layout, 27);
        sViewsWithIds.put(hall.georgia.R.id.rlResizableView, 28);
        sViewsWithIds.put(hall.georgia.R.id.spread_the_love_layout, 29);
        sViewsWithIds.put(hall.georgia.R.id.inter_modal_top_view, 30);
        sViewsWithIds.put(hall.georgia.R.id.toolbarContainer, 31);
        sViewsWithIds.put(hall.georgia.R.id.toolbar, 32);
        sViewsWithIds.put(hall.georgia.R.id.bsGenericBottomSheet, 33);
        sViewsWithIds.put(hall.georgia.R.id.rlSimpleProgress, 34);
    }

    /**
     * mapBindings walks root and fills a 35-slot array: tagged views go to slots 0 to 14 and the
     * views listed in sViewsWithIds go to slots 15 to 34.
     */
    public MapScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    /**
     * The 22 passed to super is the number of local observable fields, matching ids 0 to 21 in
     * onFieldChange; the views follow in the order the superclass constructor declares them.
     */
    private MapScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 22
            , (via.rider.components.map.AcceptedProposalView) bindings[27]
            , (via.rider.refactoring.components.AddressBottomView) bindings[12]
            , (via.rider.components.map.IdleBottomButtonsView) bindings[7]
            , (via.rider.components.GenericBottomSheetView) bindings[33]
            , (via.rider.refactoring.components.CustomMapView) bindings[1]
            , (via.rider.refactoring.components.FloatingPinView) bindings[2]
            , (via.rider.refactoring.components.ProposalViewNew) bindings[8]
            , (via.rider.components.ViaDrawerLayout) bindings[15]
            , (via.rider.refactoring.components.EmailVerificationWarningViewNew) bindings[11]
            , (via.rider.components.map.ExpenseCodeMandatoryViewNew) bindings[9]
            , (via.rider.refactoring.components.ImmediatePrebookingShadowView) bindings[3]
            , (View) bindings[20]
            , (via.rider.components.map.InterModalTopView) bindings[30]
            , (via.rider.components.CurrentLocationButton) bindings[6]
            , (via.rider.components.CurrentLocationButton) bindings[24]
            , (android.widget.ImageView) bindings[23]
            , (View) bindings[25]
            , (android.widget.RelativeLayout) bindings[26]
            , (via.rider.components.MapWrapperLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.RelativeLayout) bindings[34]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[14]
            , (View) bindings[21]
            , (via.rider.components.map.InRideView) bindings[29]
            , (via.rider.components.support.TripSupportButtonNew) bindings[5]
            , (via.rider.components.LockableScrollView) bindings[17]
            , (via.rider.components.ticket.TicketToggleButtonNew) bindings[4]
            , (via.rider.components.ToolbarView) bindings[32]
            , (android.widget.FrameLayout) bindings[31]
            , (via.rider.refactoring.components.ToolbarViewNew) bindings[10]
            );
        // executeBindings calls instance adapters through mBindingComponent, so construction fails
        // at once when no component supplying ViewBindingAdapters was given, rather than on the
        // first rebind.
        ensureBindingComponentIsNotNull(ViewBindingAdapters.class);
        // Clearing the tags removes the binding markers that mapBindings used to locate these
        // views, which leaves the views' tags free for other use.
        addressBottom.setTag(null);
        idleBottomButtons.setTag(null);
        map.setTag(null);
        floatingPin.setTag(null);
        proposalView.setTag(null);
        emailVerificationWarning.setTag(null);
        expenseCodeMandatory.setTag(null);
        immediatePrebookingShadow.setTag(null);
        ivCurrentLocation.setTag(null);
        // initialize members
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rlProgressContainer.setTag(null);
        this.rlSimpleProgressCircle.setTag(null);
        this.tripSupportButton.setTag(null);
        this.ticketToggleButton.setTag(null);
        this.toolbarViewNew.setTag(null);
        // initialize watchers
        setRootTag(root);
        // Queues the first full pass; until it runs, no view holds a view model and no inverse
        // listener is attached.
        invalidateAll();
    }

    /**
     * Any set bit means executeBindings still has work to do; there are no included bindings to
     * ask as well.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns rather than ORs the mask. Because every block in executeBindings tests 0x400000,
     * this single bit is enough to redo all of them, listener attachment included.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x400000L;
        }
        requestRebind();
    }

    /**
     * Called when an object registered under a local field id reports a change. Each handler sets
     * bit 1 << id, for example id 11 gives 0x800 and id 17 gives 0x20000. A true return makes the
     * base class request a rebind, and an unknown id falls through to false so nothing happens.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onCurrentLocationChanged((IdleViewModel2) object, fieldId);
            case 1 :
                return onPrescheduleDataChanged((MutableLiveData) object, fieldId);
            case 2 :
                return onPickupDataChanged((MutableLiveData) object, fieldId);
            case 3 :
                return onProposalDataChanged((MutableLiveData) object, fieldId);
            case 4 :
                return onRideFlowDataChanged((MutableLiveData) object, fieldId);
            case 5 :
                return onBookingMarkersDataChanged((MutableLiveData) object, fieldId);
            case 6 :
                return onExpenseCodeDataChanged((MutableLiveData) object, fieldId);
            case 7 :
                return onCurrentLocationDataChanged((MutableLiveData) object, fieldId);
            case 8 :
                return onTripSupportDataChanged((MutableLiveData) object, fieldId);
            case 9 :
                return onToolbarDataChanged((MutableLiveData) object, fieldId);
            case 10 :
                return onExpenseCodeChanged((TripSupportViewModel) object, fieldId);
            case 11 :
                return onProposalChanged((ProposalViewModel) object, fieldId);
            case 12 :
                return onSpreadTheLoveDataChanged((MutableLiveData) object, fieldId);
            case 13 :
                return onTripSupportChanged((ProposalDeeplinkViewModel) object, fieldId);
            case 14 :
                return onRideFlowChanged((IdleViewModel3) object, fieldId);
            case 15 :
                return onToolbarChanged((ToolbarViewModel) object, fieldId);
            case 16 :
                return onBannerDataChanged((MutableLiveData) object, fieldId);
            case 17 :
                return onRideMapDataChanged((MutableLiveData) object, fieldId);
            case 18 :
                return onVisibilityChanged((MutableLiveData) object, fieldId);
            case 19 :
                return onRideMapChanged((AddressesViewModel) object, fieldId);
            case 20 :
                return onPickupChanged((IdleViewModel) object, fieldId);
            case 21 :
                return onBookingMarkersChanged((ProposalMapViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 signals that the whole object changed; only then is bit 0x1 set. Changes reported
     * for any single property id are ignored and return false. The handlers below follow the same
     * rule.
     */
    private boolean onCurrentLocationChanged(IdleViewModel2 ViewModel_paramIdleViewModel2Nullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x2, the bit for local field 1.
     */
    private boolean onPrescheduleDataChanged(MutableLiveData<PrescheduleViewModel> ViewModel_paramMutableLiveDataOfPrescheduleViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x4, the same bit setDriverState uses, so a new value in the wrapper and a new wrapper
     * trigger the same block (mask 0x500004) and the same setViewModel on floatingPin.
     */
    private boolean onPickupDataChanged(MutableLiveData<IdleViewModel> ViewModel_paramMutableLiveDataOfIdleViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x8, which matches both the proposal value block (0x400808) and the proposal
     * setViewModel block (0x400008).
     */
    private boolean onProposalDataChanged(MutableLiveData<ProposalViewModel> ViewModel_paramMutableLiveDataOfProposalViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x10, which reaches the rideIdleState read (0x444010), the ticket toggle visibility
     * (0x404010) and ticketToggleButton.setViewModel (0x400010).
     */
    private boolean onRideFlowDataChanged(MutableLiveData<IdleViewModel3> ViewModel_paramMutableLiveDataOfIdleViewModel3Nullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x20, which re-reads fareState and rebinds the map's booking markers LiveData.
     */
    private boolean onBookingMarkersDataChanged(MutableLiveData<ProposalMapViewModel> ViewModel_paramMutableLiveDataOfProposalMapViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x40, which re-reads inProgressState and rebinds tripSupportButton.
     */
    private boolean onExpenseCodeDataChanged(MutableLiveData<TripSupportViewModel> ViewModel_paramMutableLiveDataOfTripSupportViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x80, which recomputes the visibility of idleBottomButtons (0x400081) and hands it
     * etaState again (0x400080).
     */
    private boolean onCurrentLocationDataChanged(MutableLiveData<IdleViewModel2> ViewModel_paramMutableLiveDataOfIdleViewModel2Nullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x100, which re-reads supportState and rebinds the progress container visibility.
     */
    private boolean onTripSupportDataChanged(MutableLiveData<ProposalDeeplinkViewModel> ViewModel_paramMutableLiveDataOfProposalDeeplinkViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x200, which refreshes the toolbar visibility and badge (0x408200) and its view model
     * (0x400200).
     */
    private boolean onToolbarDataChanged(MutableLiveData<ToolbarViewModel> ViewModel_paramMutableLiveDataOfToolbarViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x400, which matches only the inProgressState read (0x400440), so the value is
     * re-registered but no view is touched.
     */
    private boolean onExpenseCodeChanged(TripSupportViewModel ViewModel_paramTripSupportViewModel0Nullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x800. For example, a change inside the current ProposalViewModel gives 0x800 &
     * 0x400808 != 0, so visibilities, timer action and expense code are recomputed. But 0x800 &
     * 0x400008 == 0, so the views keep their existing LiveData.
     */
    private boolean onProposalChanged(ProposalViewModel ViewModel_paramProposalViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x1000, the bit for local field 12.
     */
    private boolean onSpreadTheLoveDataChanged(MutableLiveData<TripStateViewModel> ViewModel_paramMutableLiveDataOfTripStateViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x2000, which matches 0x402100 so the progress visibility is re-read from the current
     * ProposalDeeplinkViewModel.
     */
    private boolean onTripSupportChanged(ProposalDeeplinkViewModel ViewModel_paramProposalDeeplinkViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x4000, which matches 0x444010 and 0x404010. The nested visibility LiveData is
     * therefore re-fetched and the ticket toggle visibility is recomputed.
     */
    private boolean onRideFlowChanged(IdleViewModel3 ViewModel_paramIdleViewModel3Nullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x8000, which matches 0x408200, so the toolbar visibility and badge are recomputed from
     * the same ToolbarViewModel.
     */
    private boolean onToolbarChanged(ToolbarViewModel ViewModel_paramToolbarViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x10000, the bit for local field 16.
     */
    private boolean onBannerDataChanged(MutableLiveData<SearchingForDriverViewModel> ViewModel_paramMutableLiveDataOfSearchingForDriverViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x20000, the same bit setRideState uses, so both rideState blocks (0x4a0000 and
     * 0x420000) run.
     */
    private boolean onRideMapDataChanged(MutableLiveData<AddressesViewModel> ViewModel_paramMutableLiveDataOfAddressesViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x40000 for the nested visibility LiveData taken from the IdleViewModel3. Among the
     * rideIdleState masks it matches only 0x444010, so only the current location button's animated
     * visibility is rebound.
     */
    private boolean onVisibilityChanged(MutableLiveData<AnimatedVisibility> ViewModel_paramMutableLiveDataOfAnimatedVisibilityNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x80000, which matches 0x4a0000 so the animated visibility of addressBottom is re-read,
     * but not 0x420000.
     */
    private boolean onRideMapChanged(AddressesViewModel ViewModel_paramAddressesViewModel0Nullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x100000, which matches only 0x500004, so the IdleViewModel is re-read and
     * re-registered.
     */
    private boolean onPickupChanged(IdleViewModel ViewModel_paramIdleViewModel0Nullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x200000, which matches only 0x600020, so the ProposalMapViewModel is re-read and
     * re-registered.
     */
    private boolean onBookingMarkersChanged(ProposalMapViewModel ViewModel_paramProposalMapViewModelNullable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Maps a binding variable id to its typed setter. It returns true only for the twelve ids
     * listed, so a caller can tell when a variable does not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (10 == variableId) {
            setPreschedule((MutableLiveData<PrescheduleViewModel>) variable);
        }
        else if (3 == variableId) {
            setDriverState((MutableLiveData<IdleViewModel>) variable);
        }
        else if (11 == variableId) {
            setProposal((MutableLiveData<ProposalViewModel>) variable);
        }
        else if (6 == variableId) {
            setRideIdleState((MutableLiveData<IdleViewModel3>) variable);
        }
        else if (2 == variableId) {
            setFareState((MutableLiveData<ProposalMapViewModel>) variable);
        }
        else if (7 == variableId) {
            setInProgressState((MutableLiveData<TripSupportViewModel>) variable);
        }
        else if (5 == variableId) {
            setEtaState((MutableLiveData<IdleViewModel2>) variable);
        }
        else if (4 == variableId) {
            setSupportState((MutableLiveData<ProposalDeeplinkViewModel>) variable);
        }
        else if (13 == variableId) {
            setToolbarViewModel((MutableLiveData<ToolbarViewModel>) variable);
        }
        else if (8 == variableId) {
            setTicketState((MutableLiveData<TripStateViewModel>) variable);
        }
        else if (12 == variableId) {
            setExpenseState((MutableLiveData<SearchingForDriverViewModel>) variable);
        }
        else if (1 == variableId) {
            setRideState((MutableLiveData<AddressesViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPreschedule(@Nullable MutableLiveData<PrescheduleViewModel> preschedule) {
    }
    /**
     * Order matters here. updateLiveDataRegistration first moves the observer under local field 2
     * from the old LiveData to the new one, so later value changes reach onPickupDataChanged. Then
     * the field is stored and bit 0x4 is set. notifyPropertyChanged(3) informs listeners on this
     * binding, and requestRebind schedules executeBindings. A null argument drops the
     * registration, and the next pass binds null.
     */
    @Override
    public void setDriverState(@Nullable MutableLiveData<IdleViewModel> driverState) {
        updateLiveDataRegistration(2, driverState);
        this.driverState = driverState;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Registers proposal under local field 3 and sets 0x8, so the next pass re-reads the proposal
     * value and hands the wrapper to proposalView and expenseCodeMandatory.
     */
    @Override
    public void setProposal(@Nullable MutableLiveData<ProposalViewModel> proposal) {
        updateLiveDataRegistration(3, proposal);
        this.proposal = proposal;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    /**
     * Registers rideIdleState under local field 4 and sets 0x10.
     */
    @Override
    public void setRideIdleState(@Nullable MutableLiveData<IdleViewModel3> rideIdleState) {
        updateLiveDataRegistration(4, rideIdleState);
        this.rideIdleState = rideIdleState;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * Registers fareState under local field 5 and sets 0x20.
     */
    @Override
    public void setFareState(@Nullable MutableLiveData<ProposalMapViewModel> fareState) {
        updateLiveDataRegistration(5, fareState);
        this.fareState = fareState;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Registers inProgressState under local field 6 and sets 0x40.
     */
    @Override
    public void setInProgressState(@Nullable MutableLiveData<TripSupportViewModel> inProgressState) {
        updateLiveDataRegistration(6, inProgressState);
        this.inProgressState = inProgressState;
        synchronized(this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    /**
     * Registers etaState under local field 7 and sets 0x80.
     */
    @Override
    public void setEtaState(@Nullable MutableLiveData<IdleViewModel2> etaState) {
        updateLiveDataRegistration(7, etaState);
        this.etaState = etaState;
        synchronized(this) {
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Registers supportState under local field 8 and sets 0x100.
     */
    @Override
    public void setSupportState(@Nullable MutableLiveData<ProposalDeeplinkViewModel> supportState) {
        updateLiveDataRegistration(8, supportState);
        this.supportState = supportState;
        synchronized(this) {
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * Registers toolbarViewModel under local field 9 and sets 0x200.
     */
    @Override
    public void setToolbarViewModel(@Nullable MutableLiveData<ToolbarViewModel> toolbarViewModel) {
        updateLiveDataRegistration(9, toolbarViewModel);
        this.toolbarViewModel = toolbarViewModel;
        synchronized(this) {
            dirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setTicketState(@Nullable MutableLiveData<TripStateViewModel> ticketState) {
    }
    @Override
    public void setExpenseState(@Nullable MutableLiveData<SearchingForDriverViewModel> expenseState) {
    }
    /**
     * Registers rideState under local field 17 and sets 0x20000, which feeds both rideState blocks
     * in executeBindings.
     */
    @Override
    public void setRideState(@Nullable MutableLiveData<AddressesViewModel> rideState) {
        updateLiveDataRegistration(17, rideState);
        this.rideState = rideState;
        synchronized(this) {
            dirtyFlags |= 0x20000L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Runs one rebind pass. Each block tests the snapshot against a mask made of the wrapper's
     * bit, the value's bit and 0x400000, reads what it needs, and then applies view updates in a
     * second series of blocks.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so a change that arrives while the views
        // are being updated sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Fields are copied to locals so that the whole pass works with one consistent set of
        // wrappers, even if a setter runs meanwhile.
        MutableLiveData<IdleViewModel> driverState = this.driverState;
        MutableLiveData<ProposalViewModel> proposal = this.proposal;
        MutableLiveData<IdleViewModel3> rideIdleState = this.rideIdleState;
        MutableLiveData<ProposalMapViewModel> fareState = this.fareState;
        MutableLiveData<TripSupportViewModel> inProgressState = this.inProgressState;
        MutableLiveData<IdleViewModel2> etaState = this.etaState;
        LiveData supportState = this.supportState;
        MutableLiveData<ToolbarViewModel> toolbarViewModel = this.toolbarViewModel;
        MutableLiveData<AddressesViewModel> rideState = this.rideState;
        // These defaults apply when a wrapper or its value is null: 0 is View.VISIBLE and the
        // other values stay null. A missing view model therefore leaves these views visible and
        // clears their actions.
        int proposalViewVisibility = 0;
        ProposalViewNew.ProposalTimerAction proposalTimerAction = null;
        int expenseCodeVisibility = 0;
        RecentExpenseCode recentExpenseCode = null;
        int immediatePrebookingShadowVisibility = 0;
        AnimatedVisibility currentLocationVisibility = null;
        int ticketToggleVisibility = 0;
        int idleBottomButtonsVisibility = 0;
        int progressVisibility = 0;
        int toolbarVisibility = 0;
        int toolbarBadgeCount = 0;
        AnimatedVisibility addressBottomVisibility = null;

        // 0x500004 covers a replaced wrapper (0x4), a change inside the IdleViewModel (0x100000)
        // and the full pass. The value is only registered under local field 20, so its own changes
        // lead back here; no view property is read from it.
        if ((dirtyFlags & 0x500004L) != 0) {
            IdleViewModel driverStateGetValue = null;
            if (driverState != null) {
                // read driverState.getValue()
                driverStateGetValue = driverState.getValue();
            }
            updateRegistration(20, driverStateGetValue);
        }
        // Worked example: after setProposal the mask holds 0x8, and 0x8 & 0x400808 != 0. The
        // current value is then read and registered under field 11 so that its own changes set
        // 0x800.
        if ((dirtyFlags & 0x400808L) != 0) {
            ProposalViewModel proposalGetValue = null;
            if (proposal != null) {
                // read proposal.getValue()
                proposalGetValue = proposal.getValue();
            }
            updateRegistration(11, proposalGetValue);

            // With a null value all five results keep their defaults, so proposalView,
            // expenseCodeMandatory and immediatePrebookingShadow become visible and lose their
            // timer action and expense code.
            if (proposalGetValue != null) {
                immediatePrebookingShadowVisibility = proposalGetValue.getImmediatePrebookingShadowVisibility();
                proposalTimerAction = proposalGetValue.getProposalTimerAction();
                recentExpenseCode = proposalGetValue.getRecentExpenseCode();
                expenseCodeVisibility = proposalGetValue.getExpenseCodeVisibility();
                proposalViewVisibility = proposalGetValue.getProposalMainViewVisibility();
            }
        }
        // Entered on a replaced wrapper (0x10), a changed value (0x4000), a changed nested
        // visibility LiveData (0x40000) or the full pass.
        if ((dirtyFlags & 0x444010L) != 0) {
            IdleViewModel3 rideIdleStateGetValue = null;
            if (rideIdleState != null) {
                // read rideIdleState.getValue()
                rideIdleStateGetValue = rideIdleState.getValue();
            }
            updateRegistration(14, rideIdleStateGetValue);

            LiveData currentLocationVisibilityData = null;
            if (rideIdleStateGetValue != null) {
                currentLocationVisibilityData = rideIdleStateGetValue.getVisibilityLiveData();
            }
            // The nested LiveData is re-registered under local field 18 on every entry. When the
            // value hands out a different LiveData, the old one stops driving rebinds.
            updateLiveDataRegistration(18, currentLocationVisibilityData);

            if (currentLocationVisibilityData != null) {
                currentLocationVisibility = (AnimatedVisibility) currentLocationVisibilityData.getValue();
            }
            // The narrower mask leaves out 0x40000, so a change that touches only the visibility
            // LiveData does not recompute the ticket toggle visibility. The apply step uses the
            // same mask, so the default 0 is never written in that case.
            if ((dirtyFlags & 0x404010L) != 0 && rideIdleStateGetValue != null) {
                ticketToggleVisibility = rideIdleStateGetValue.getTicketToggleButtonVisibility();
            }
        }
        // 0x600020 covers a replaced wrapper (0x20), a change inside the ProposalMapViewModel
        // (0x200000) and the full pass; the value is only registered under field 21.
        if ((dirtyFlags & 0x600020L) != 0) {
            ProposalMapViewModel fareStateGetValue = null;
            if (fareState != null) {
                // read fareState.getValue()
                fareStateGetValue = fareState.getValue();
            }
            updateRegistration(21, fareStateGetValue);
        }
        // 0x400440 covers a replaced wrapper (0x40) and a change inside the TripSupportViewModel
        // (0x400); the value is only registered under field 10.
        if ((dirtyFlags & 0x400440L) != 0) {
            TripSupportViewModel inProgressStateGetValue = null;
            if (inProgressState != null) {
                // read inProgressState.getValue()
                inProgressStateGetValue = inProgressState.getValue();
            }
            updateRegistration(10, inProgressStateGetValue);
        }
        // 0x400081 includes 0x1 from the IdleViewModel2 itself (field 0), so a change inside it
        // refreshes the visibility of idleBottomButtons without replacing the LiveData.
        if ((dirtyFlags & 0x400081L) != 0) {
            IdleViewModel2 etaStateGetValue = null;
            if (etaState != null) {
                // read etaState.getValue()
                etaStateGetValue = etaState.getValue();
            }
            updateRegistration(0, etaStateGetValue);

            if (etaStateGetValue != null) {
                idleBottomButtonsVisibility = etaStateGetValue.getHelpSupportVisibility();
            }
        }
        // supportState is held as a plain LiveData, which is why its value is cast to
        // ProposalDeeplinkViewModel before registration under field 13.
        if ((dirtyFlags & 0x402100L) != 0) {
            ProposalDeeplinkViewModel supportStateGetValue = null;
            if (supportState != null) {
                // read supportState.getValue()
                supportStateGetValue = (ProposalDeeplinkViewModel) supportState.getValue();
            }
            updateRegistration(13, supportStateGetValue);

            if (supportStateGetValue != null) {
                progressVisibility = supportStateGetValue.getProgressVisibility();
            }
        }
        // 0x408200 covers a replaced wrapper (0x200) and a change inside the ToolbarViewModel
        // (0x8000); both toolbar values are read from the same object.
        if ((dirtyFlags & 0x408200L) != 0) {
            ToolbarViewModel toolbarViewModelGetValue = null;
            if (toolbarViewModel != null) {
                // read toolbarViewModel.getValue()
                toolbarViewModelGetValue = toolbarViewModel.getValue();
            }
            updateRegistration(15, toolbarViewModelGetValue);

            if (toolbarViewModelGetValue != null) {
                toolbarBadgeCount = toolbarViewModelGetValue.getRidesOrInboxVisibility();
                toolbarVisibility = toolbarViewModelGetValue.getLegacyVisibility();
            }
        }
        // 0x4a0000 covers a replaced wrapper (0x20000), a change inside the AddressesViewModel
        // (0x80000) and the full pass.
        if ((dirtyFlags & 0x4a0000L) != 0) {
            AddressesViewModel rideStateGetValue = null;
            if (rideState != null) {
                // read rideState.getValue()
                rideStateGetValue = rideState.getValue();
            }
            updateRegistration(19, rideStateGetValue);

            if (rideStateGetValue != null) {
                addressBottomVisibility = rideStateGetValue.getAnimatedVisibility();
            }
        }
        // Uses the same mask as the read above, so addressBottomVisibility always holds a freshly
        // computed value here, or null when rideState or its value is null.
        if ((dirtyFlags & 0x4a0000L) != 0) {
            ((ViewBindingAdapters) mBindingComponent.getBindingAdapters()).bindAnimatedVisibility(this.addressBottom, addressBottomVisibility);
        }
        // Both views receive the wrapper rather than its value, so this step runs only when the
        // wrapper is replaced or on a full pass; a new value inside the same wrapper reaches them
        // through the wrapper.
        if ((dirtyFlags & 0x420000L) != 0) {
            this.addressBottom.setViewModel(rideState);
            this.emailVerificationWarning.setViewModel(rideState);
        }
        // Only invalidateAll sets 0x400000, so each later call to invalidateAll attaches these
        // listeners again.
        if ((dirtyFlags & 0x400000L) != 0) {
            // inverse listeners are attached once, on the initial full rebind
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.addressBottom, rideViewModelListener);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.idleBottomButtons, currentLocationListener);
            ((MapViewBindingInterface) mBindingComponent.getMapViewBindingInterface()).bindBookingMarkersListeners(this.map, bookingMarkersListener);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.floatingPin, pickupListener);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.proposalView, proposalListener);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.emailVerificationWarning, rideFlowListener);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.tripSupportButton, expenseCodeListener);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.ticketToggleButton, tripSupportListener);
            mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.toolbarViewNew, toolbarListener);
        }
        // Uses the mask of the etaState read, so a value computed there, or the default 0, is
        // always the one applied.
        if ((dirtyFlags & 0x400081L) != 0) {
            this.idleBottomButtons.setVisibility(idleBottomButtonsVisibility);
        }
        // The narrower mask leaves out 0x1, so a change inside the IdleViewModel2 does not hand
        // the same wrapper to the view again.
        if ((dirtyFlags & 0x400080L) != 0) {
            this.idleBottomButtons.setViewModel(etaState);
        }
        // The map takes the fareState wrapper through MapViewBindingInterface, and rebinds only
        // when the wrapper changes or on a full pass.
        if ((dirtyFlags & 0x400020L) != 0) {
            ((MapViewBindingInterface) mBindingComponent.getMapViewBindingInterface()).bindBookingMarkersViewModel(this.map, fareState);
        }
        if ((dirtyFlags & 0x400004L) != 0) {
            this.floatingPin.setViewModel(driverState);
        }
        // The five proposal-derived values are applied together under the mask of the read block,
        // so each one comes from the same ProposalViewModel or from the defaults.
        if ((dirtyFlags & 0x400808L) != 0) {
            this.proposalView.setVisibility(proposalViewVisibility);
            this.proposalView.setProposalTimerAction(proposalTimerAction);
            this.expenseCodeMandatory.setVisibility(expenseCodeVisibility);
            ViewBindingAdapters.bindRecentExpenseCode(this.expenseCodeMandatory, recentExpenseCode);
            this.immediatePrebookingShadow.setVisibility(immediatePrebookingShadowVisibility);
        }
        // Both views share the proposal wrapper, and receive it again only when the wrapper itself
        // is replaced (0x8).
        if ((dirtyFlags & 0x400008L) != 0) {
            this.proposalView.setViewModel(proposal);
            this.expenseCodeMandatory.setViewModel(proposal);
        }
        // Applied on a change of the wrapper, the value or the nested LiveData; a null visibility
        // is passed on to the adapter unchanged.
        if ((dirtyFlags & 0x444010L) != 0) {
            ((ViewBindingAdapters) mBindingComponent.getBindingAdapters()).bindAnimatedVisibility(this.ivCurrentLocation, currentLocationVisibility);
        }
        // bindMapMarkerProgressVisibility is called statically, while bindAnimatedVisibility goes
        // through the binding component.
        if ((dirtyFlags & 0x402100L) != 0) {
            ViewBindingAdapters.bindMapMarkerProgressVisibility(this.rlProgressContainer, progressVisibility);
        }
        // Hands tripSupportButton its wrapper when that wrapper is replaced or on a full pass.
        if ((dirtyFlags & 0x400040L) != 0) {
            this.tripSupportButton.setViewModel(inProgressState);
        }
        // Applies the value computed under the same mask in the rideIdleState block, or 0 when
        // rideIdleState or its value is null.
        if ((dirtyFlags & 0x404010L) != 0) {
            this.ticketToggleButton.setVisibility(ticketToggleVisibility);
        }
        // Hands ticketToggleButton the rideIdleState wrapper when that wrapper is replaced or on a
        // full pass.
        if ((dirtyFlags & 0x400010L) != 0) {
            this.ticketToggleButton.setViewModel(rideIdleState);
        }
        // The toolbar visibility and badge come from one ToolbarViewModel read and are applied
        // together; with no value both fall back to 0.
        if ((dirtyFlags & 0x408200L) != 0) {
            this.toolbarViewNew.setVisibility(toolbarVisibility);
            ViewBindingAdapters.bindBadgeVisibility(this.toolbarViewNew, toolbarBadgeCount);
        }
        // Hands toolbarViewNew its wrapper only when the wrapper is replaced or on a full pass.
        if ((dirtyFlags & 0x400200L) != 0) {
            this.toolbarViewNew.setViewModel(toolbarViewModel);
        }
    }
}
