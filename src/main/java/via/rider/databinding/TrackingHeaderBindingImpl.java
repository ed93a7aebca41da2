/*
 * Shows or hides a tracking header container based on a proposal view model held in live data.
 * setProposal registers the live data, sets a dirty bit and requests a rebind; callbacks from the
 * preschedule live data, the proposal live data or the proposal's current value arrive through
 * onFieldChange and each sets its own bit. executeBindings snapshots and clears the bits and, when
 * any proposal-related bit is set, reads the current proposal and applies its tracking-header
 * visibility to the container.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public class TrackingHeaderBindingImpl extends TrackingHeaderBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The header view is found by id and lands in slot 1.
    sViewsWithIds.put(R.id.flowTrackingHeader, 1);
  }

  private long mDirtyFlags = -1L;

  public TrackingHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Binds a single root view with two slots: the container at 0 and the header at 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private TrackingHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Three observed fields: preschedule live data at 0, proposal live data at 1 and proposal
    // value at 2.
    super(bindingComponent, root, 3
        , (BookingFlowTrackingHeaderView) bindings[1]
        , (LinearLayout) bindings[0]
        );
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 8 is inside mask 0xe, so the next pass applies the container visibility.
        mDirtyFlags = 8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 10 and 11 are the property ids of the preschedule and proposal variables; any other id
    // returns false.
    if (10 == variableId) {
      setPreschedule((MutableLiveData<PrescheduleViewModel>) variable);
    }
    else if (11 == variableId) {
      setProposal((MutableLiveData<ProposalViewModel>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPreschedule(@Nullable MutableLiveData<PrescheduleViewModel> Preschedule) {
    this.mPreschedule = Preschedule;
  }

  @Override
  public void setProposal(@Nullable MutableLiveData<ProposalViewModel> Proposal) {
    // Registering on slot 1 first moves observation off the previous proposal live data; null
    // stops it.
    updateLiveDataRegistration(1, Proposal);
    this.mProposal = Proposal;
    synchronized(this) {
      mDirtyFlags |= 2;
    }
    // Announces property id 11 to listeners of the binding, separately from the rebind below.
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Each slot sets its own bit: 0 sets 1, 1 sets 2 and 2 sets 4.
    switch (localFieldId) {
      case 0 :
        return onChangePreschedule((MutableLiveData<PrescheduleViewModel>) object, fieldId);
      case 1 :
        return onChangeProposal((MutableLiveData<ProposalViewModel>) object, fieldId);
      case 2 :
        return onChangeProposalModel((ProposalViewModel) object, fieldId);
    }
    return false;
  }

  private boolean onChangePreschedule(MutableLiveData<PrescheduleViewModel> Preschedule, int fieldId) {
    // Only a whole-object change, field id 0, counts; other field ids return false.
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    return true;
  }

  private boolean onChangeProposal(MutableLiveData<ProposalViewModel> Proposal, int fieldId) {
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      mDirtyFlags |= 2L;
    }
    return true;
  }

  private boolean onChangeProposalModel(ProposalViewModel ProposalModel, int fieldId) {
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      mDirtyFlags |= 4L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taken and cleared under the lock so changes during this pass set bits for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int ProposalModelVisibility = 0;
    MutableLiveData<ProposalViewModel> Proposal = mProposal;
    ProposalViewModel ProposalModel = null;

    // Mask 0xe covers bits 2, 4 and 8; a preschedule change alone gives 1 & 0xe = 0 and skips both
    // blocks, leaving the container as it was.
    if ((dirtyFlags & 0xeL) != 0) {
      if (Proposal != null) {
        ProposalModel = Proposal.getValue();
      }
      // Observes the proposal's current value in slot 2, dropping the one it replaced; null leaves
      // nothing observed.
      updateRegistration(2, ProposalModel);
      if (ProposalModel != null) {
        ProposalModelVisibility = ProposalModel.getTrackingHeaderVisibility();
      }
    }
    if ((dirtyFlags & 0xeL) != 0) {
      // With no proposal live data or a null value, the visibility passed is 0, which is
      // View.VISIBLE.
      this.container.setVisibility(ProposalModelVisibility);
    }
  }
  /* flag mapping
      flag 0 (0x1L): Preschedule
      flag 1 (0x2L): Proposal
      flag 2 (0x4L): Proposal value
      flag 3 (0x8L): invalidate all
    flag mapping end*/
}
