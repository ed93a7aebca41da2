/*
 * Binds the proposals layout, which includes a header and a prescheduling footer, to two LiveData
 * view models. The setters record dirty bits. executeBindings later reads the current values,
 * hands each LiveData down to both included bindings, and sets the pricing breakdown and proposal
 * list visibility from the proposal value. Four inverse listeners copy values that the included
 * bindings change back into this binding's MutableLiveData. All dirty state lives in one long
 * guarded by synchronized(this), so setters and change callbacks can mark work while
 * executeBindings takes and clears a snapshot.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import via.rider.components.map.PricingBreakdownView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/**
 * Concrete binding for ProposalsBinding. The view fields, proposalsFooter and the two LiveData
 * variables it reads are declared outside this class.
 */
public class ProposalsPrescheduleBindingImpl extends ProposalsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine binding slots for mapBindings. Slot 1, the list container, holds two includes: the
        // header layout in slot 4 and the prescheduling layout in slot 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, 
            new String[] {"proposals_header", "layout_proposals_prescheduling_view"},
            new int[] {4, 5},
            new int[] {R.layout.proposals_header,
                R.layout.layout_proposals_prescheduling_view});
        // Views found by id rather than by binding tag: the proposals container in slot 6, the
        // scroll indicator in slot 7 and the indicator image button in slot 8.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rlProposalsContainer, 6);
        sViewsWithIds.put(R.id.rvScrollIndicator, 7);
        sViewsWithIds.put(R.id.ivIndicator, 8);
    }
    /**
     * Header include taken from slot 4; the footer include from slot 5 goes to the parent as
     * proposalsFooter.
     */
    @Nullable
    private final via.rider.databinding.TrackingHeaderBinding proposalsHeaderBinding;
    /**
     * Listeners currently attached to each include, kept so the next full rebind can swap them out
     * for the replacements.
     */
    private InverseBindingListener prescheduleInverseListener;
    private InverseBindingListener proposalInverseListener;
    private InverseBindingListener prescheduleHeaderInverseListener;
    private InverseBindingListener proposalHeaderInverseListener;

    // Inverse listeners push values changed in the included layouts back into this binding's variables
    private ViewDataBinding.PropertyChangedInverseListener prescheduleListener = new ViewDataBinding.PropertyChangedInverseListener(10) {
        @Override
        public void onChange() {
            // Copies the header's preschedule value into this binding's MutableLiveData. The 10
            // passed to the constructor is the same property id setVariable maps to the
            // preschedule setter. Nothing happens when no LiveData is set here.
            LiveData<PrescheduleViewModel> preschedule = proposalsHeaderBinding.getPreschedule();
            MutableLiveData<PrescheduleViewModel> viewModelPreschedule = prescheduleViewModel;
            if (viewModelPreschedule != null) {
                viewModelPreschedule.setValue(preschedule.getValue());
            }
        }
    };
    /**
     * Same as the listener above, for the proposal LiveData and property id 11.
     */
    private ViewDataBinding.PropertyChangedInverseListener proposalListener = new ViewDataBinding.PropertyChangedInverseListener(11) {
        @Override
        public void onChange() {
            LiveData<ProposalViewModel> proposal = proposalsHeaderBinding.getProposal();
            MutableLiveData<ProposalViewModel> viewModelProposal = proposalViewModel;
            if (viewModelProposal != null) {
                viewModelProposal.setValue(proposal.getValue());
            }
        }
    };
    /**
     * Watches the footer include, not the header; both includes write into the same preschedule
     * LiveData.
     */
    private ViewDataBinding.PropertyChangedInverseListener prescheduleHeaderListener = new ViewDataBinding.PropertyChangedInverseListener(10) {
        @Override
        public void onChange() {
            LiveData<PrescheduleViewModel> preschedule = proposalsFooter.getPreschedule();
            MutableLiveData<PrescheduleViewModel> viewModelPreschedule = prescheduleViewModel;
            if (viewModelPreschedule != null) {
                viewModelPreschedule.setValue(preschedule.getValue());
            }
        }
    };
    private ViewDataBinding.PropertyChangedInverseListener proposalHeaderListener = new ViewDataBinding.PropertyChangedInverseListener(11) {
        @Override
        public void onChange() {
            LiveData<ProposalViewModel> proposal = proposalsFooter.getProposal();
            MutableLiveData<ProposalViewModel> viewModelProposal = proposalViewModel;
            if (viewModelProposal != null) {
                viewModelProposal.setValue(proposal.getValue());
            }
        }
    };
    // Dirty bits: 0x1 preschedule value, 0x2 bottom sheet binding, 0x4 proposal value,
    // 0x8 preschedule live data, 0x10 proposal live data, 0x20 full rebind
    private long mDirtyFlags_0 = -1L;
    public ProposalsPrescheduleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the inflated root into 9 slots using the include and id tables above, then passes
        // them to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ProposalsPrescheduleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of local observable fields, matching ids 0 to 4 in onFieldChange.
        super(bindingComponent, root, 5
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (PricingBreakdownView) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.RelativeLayout) bindings[7]
            , (via.rider.databinding.ProposalPrescheduleBinding) bindings[5]
            );
        // Clears the tags mapBindings used to locate these views.
        this.bottomSheet.setTag(null);
        this.listContainer.setTag(null);
        this.proposalsHeaderBinding = (via.rider.databinding.TrackingHeaderBinding) bindings[4];
        setContainedBinding(this.proposalsHeaderBinding);
        this.pricingBreakdown.setTag(null);
        this.rvProposals.setTag(null);
        setContainedBinding(this.proposalsFooter);
        setRootTag(root);
        // Forces a first full bind, so the includes receive the LiveData and the inverse listeners
        // are attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs because 0x20 alone matches every mask in executeBindings
                // and so already implies all other work.
                mDirtyFlags_0 = 0x20L;
        }
        // The includes keep their own dirty state, so they are invalidated too.
        proposalsHeaderBinding.invalidateAll();
        proposalsFooter.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks its own flags first, then each include; pending work in any of them counts.
            if (mDirtyFlags_0 != 0) {
                return true;
            }
        }
        if (proposalsHeaderBinding.hasPendingBindings()) {
            return true;
        }
        if (proposalsFooter.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 10 is the preschedule LiveData and id 11 the proposal LiveData. Any other id returns
        // false, so the caller knows it was not handled.
        if (10 == variableId) {
            setPrescheduleViewModel((MutableLiveData<PrescheduleViewModel>) variable);
        }
        else if (11 == variableId) {
            setProposalViewModel((MutableLiveData<ProposalViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> PrescheduleViewModel) {
        // Local field 3 observes the LiveData itself, so a later value change reaches
        // onPrescheduleLiveDataChanged and sets 0x8 again. That observation needs a lifecycle
        // owner set through setLifecycleOwner.
        updateLiveDataRegistration(3, PrescheduleViewModel);
        this.prescheduleViewModel = PrescheduleViewModel;
        synchronized(this) {
            mDirtyFlags_0 |= 0x8L;
        }
        // Notifies observers of property 10, the id setVariable maps to this setter.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> ProposalViewModel) {
        // Same pattern as the preschedule setter, using local field 4, dirty bit 0x10 and property
        // id 11.
        updateLiveDataRegistration(4, ProposalViewModel);
        this.proposalViewModel = ProposalViewModel;
        synchronized(this) {
            mDirtyFlags_0 |= 0x10L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included bindings can observe the LiveData passed down to them.
        proposalsHeaderBinding.setLifecycleOwner(lifecycleOwner);
        proposalsFooter.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0 and 2 are the unwrapped view model values, 1 is a
        // ProposalPrescheduleBinding, and 3 and 4 are the LiveData wrappers. A true result makes
        // the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onPrescheduleViewModelChanged((PrescheduleViewModel) object, fieldId);
            case 1 :
                return onPrescheduleViewChanged((via.rider.databinding.ProposalPrescheduleBinding) object, fieldId);
            case 2 :
                return onProposalViewModelChanged((ProposalViewModel) object, fieldId);
            case 3 :
                return onPrescheduleLiveDataChanged((MutableLiveData<PrescheduleViewModel>) object, fieldId);
            case 4 :
                return onProposalLiveDataChanged((MutableLiveData<ProposalViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onPrescheduleViewModelChanged(PrescheduleViewModel object, int fieldId) {
        // Only fieldId 0, a change to the whole object, marks the value dirty; any other field id
        // returns false and requests nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags_0 |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onPrescheduleViewChanged(via.rider.databinding.ProposalPrescheduleBinding object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags_0 |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onProposalViewModelChanged(ProposalViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags_0 |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onPrescheduleLiveDataChanged(MutableLiveData<PrescheduleViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags_0 |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onProposalLiveDataChanged(MutableLiveData<ProposalViewModel> object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags_0 |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot and clears it under the lock, so changes that arrive during binding set
        // fresh bits and trigger another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags_0;
            mDirtyFlags_0 = 0;
        }
        MutableLiveData<PrescheduleViewModel> prescheduleViewModel = null;
        // These defaults stand when the proposal LiveData or its value is null; 0 equals
        // View.VISIBLE.
        int proposalViewModelBreakdownVisibility = 0;
        int proposalViewModelListVisibility = 0;
        PrescheduleViewModel prescheduleViewModelPreschedule = null;
        MutableLiveData<ProposalViewModel> proposalViewModel = null;
        ProposalViewModel proposalViewModel1 = null;

        prescheduleViewModel = this.prescheduleViewModel;
        proposalViewModel = this.proposalViewModel;
        // 0x29 is 0x20, 0x8 or 0x1: a full rebind, a new preschedule LiveData, or a change inside
        // its current value.
        if ((dirtyFlags & 0x29L) != 0) {
                if (prescheduleViewModel != null) {
                    prescheduleViewModelPreschedule = prescheduleViewModel.getValue();
                }
                // Re-registers local field 0 on the current value and drops the observer on any
                // previous one; a null value just removes it.
                updateRegistration(0, prescheduleViewModelPreschedule);
        }
        // 0x34 is 0x20, 0x10 or 0x4. Example: setProposalViewModel sets 0x10, and 0x10 & 0x34 is
        // nonzero, so the value is re-read and both visibilities are recomputed. 0x10 & 0x29 is
        // zero, so the preschedule side is skipped.
        if ((dirtyFlags & 0x34L) != 0) {
                if (proposalViewModel != null) {
                    proposalViewModel1 = proposalViewModel.getValue();
                }
                updateRegistration(2, proposalViewModel1);

                if (proposalViewModel1 != null) {
                    proposalViewModelBreakdownVisibility = proposalViewModel1.getBreakdownVisibility();
                    proposalViewModelListVisibility = proposalViewModel1.getProposalsListVisibility();
                }
        }
        // 0x28 hands the LiveData wrapper, not its value, to both includes, so they observe it
        // themselves. Only a full rebind or a new wrapper triggers this.
        if ((dirtyFlags & 0x28L) != 0) {
            this.proposalsHeaderBinding.setPreschedule(prescheduleViewModel);
            this.proposalsFooter.setPreschedule(prescheduleViewModel);
        }
        // Inverse listeners are wired only on a full rebind; each call swaps the listener stored
        // in the field for the new one on that include.
        if ((dirtyFlags & 0x20L) != 0) {
            ViewDataBinding.setBindingInverseListener(this.proposalsHeaderBinding, prescheduleInverseListener, prescheduleListener);
            ViewDataBinding.setBindingInverseListener(this.proposalsHeaderBinding, proposalInverseListener, proposalListener);
            ViewDataBinding.setBindingInverseListener(this.proposalsFooter, prescheduleHeaderInverseListener, prescheduleHeaderListener);
            ViewDataBinding.setBindingInverseListener(this.proposalsFooter, proposalHeaderInverseListener, proposalHeaderListener);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.proposalsHeaderBinding.setProposal(proposalViewModel);
            this.proposalsFooter.setProposal(proposalViewModel);
        }
        // Uses the same mask as the value read above, so visibility is set only when it was
        // recomputed.
        if ((dirtyFlags & 0x34L) != 0) {
            this.pricingBreakdown.setVisibility(proposalViewModelBreakdownVisibility);
            this.rvProposals.setVisibility(proposalViewModelListVisibility);
        }
        // Recorded after wiring, so the fields name the listeners now attached, ready to be
        // swapped on the next full rebind.
        if ((dirtyFlags & 0x20L) != 0) {
            this.prescheduleInverseListener = (prescheduleListener);
            this.proposalInverseListener = (proposalListener);
            this.prescheduleHeaderInverseListener = (prescheduleHeaderListener);
            this.proposalHeaderInverseListener = (proposalHeaderListener);
        }

        // Includes are bound last, after they have received their new LiveData and listeners, so
        // they see this pass's inputs.
        executeBindingsOn(proposalsHeaderBinding);
        executeBindingsOn(proposalsFooter);
    }
}
