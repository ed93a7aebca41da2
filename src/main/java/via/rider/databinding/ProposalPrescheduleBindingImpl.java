/*
 * Implements the proposal row binding with a bitmask of dirty flags. Observers and setters set
 * bits under a lock; executeBindings takes and clears the mask, then recomputes only the outputs
 * whose bits are set. Views are located once in the constructor through mapBindings and the static
 * id table. The only output written is the root layout's visibility, taken from the
 * ProposalViewModel held in the proposal LiveData.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public class ProposalPrescheduleBindingImpl extends ProposalPrescheduleBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each layout view id to its slot in the array that mapBindings returns. Slot 0 holds the
   * root layout, so 12 entries plus the root fill the 13 slots requested below.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.rlScheduler, 1);
    sViewsWithIds.put(R.id.ivSchedule, 2);
    sViewsWithIds.put(R.id.tvScheduleHeader, 3);
    sViewsWithIds.put(R.id.tvScheduleDate, 4);
    sViewsWithIds.put(R.id.llClickableArea, 5);
    sViewsWithIds.put(R.id.ivProposalIcon, 6);
    sViewsWithIds.put(R.id.tvProposalType, 7);
    sViewsWithIds.put(R.id.rlMiddle, 8);
    sViewsWithIds.put(R.id.tvEtaTime, 9);
    sViewsWithIds.put(R.id.tvPrice, 10);
    sViewsWithIds.put(R.id.ivArrow, 11);
    sViewsWithIds.put(R.id.tvMessage, 12);
  }

  private long dirtyFlags = -1;

  public ProposalPrescheduleBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private ProposalPrescheduleBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 3 is the number of observed local fields: slot 0 for the ProposalViewModel itself, 1 for
    // the preschedule LiveData and 2 for the proposal LiveData, matching the cases in
    // onFieldChange.
    super(bindingComponent, root, 3
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.RelativeLayout) bindings[8]
        , (android.widget.RelativeLayout) bindings[1]
        , (via.rider.components.CustomTextView) bindings[9]
        , (via.rider.components.SizeAdjustingTextView) bindings[12]
        , (via.rider.components.CustomTextView) bindings[10]
        , (via.rider.components.CustomTextView) bindings[7]
        , (via.rider.components.CustomTextView) bindings[4]
        , (via.rider.components.CustomTextView) bindings[3]
    );
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Sets only bit 3 (0x8), which the 0xd mask in executeBindings includes. A full invalidate
      // therefore reruns the visibility computation even when no other bit is set: 0x8 & 0xd =
      // 0x8.
      dirtyFlags = 8;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onModelChanged((ProposalViewModel) object, fieldId);
      case 1:
        return onPrescheduleChanged((MutableLiveData<PrescheduleViewModel>) object, fieldId);
      case 2:
        return onProposalChanged((MutableLiveData<ProposalViewModel>) object, fieldId);
    }
    return false;
  }

  private boolean onModelChanged(ProposalViewModel Model, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onPrescheduleChanged(MutableLiveData<PrescheduleViewModel> Preschedule,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onProposalChanged(MutableLiveData<ProposalViewModel> Proposal, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // 10 and 11 are generated variable ids; 11 is the same id that setProposal passes to
    // notifyPropertyChanged. Any other id returns false, telling the caller this layout has no
    // such variable.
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
    // Only stores the reference: no observer is registered and no dirty bit is set. Assigning a
    // new preschedule therefore does not by itself lead to executeBindings.
    this.preschedule = Preschedule;
  }

  @Override
  public void setProposal(@Nullable MutableLiveData<ProposalViewModel> Proposal) {
    // Moves the slot 2 observer from any previous LiveData to this one before storing it, so later
    // value changes reach onProposalChanged. Bit 0x4 then makes the rebind read the new value.
    updateLiveDataRegistration(2, Proposal);
    this.proposal = Proposal;
    synchronized (this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    ProposalViewModel model = null;
    MutableLiveData<ProposalViewModel> proposal = this.proposal;
    int modelHiddenVisibilityViewVISIBLEViewGONE = 0;

    // Mask 0xd covers bits 0, 2 and 3 (model, proposal and full invalidate) but not bit 1. A
    // preschedule change alone skips this block: 0x2 & 0xd = 0.
    if ((dirtyFlags & 0xdL) != 0) {
      if (proposal != null) {
        model = proposal.getValue();
      }
      updateRegistration(0, model);

      if (model != null) {
        modelHiddenVisibilityViewVISIBLEViewGONE = model.getHiddenOrVisibleFlag();
      }
    }
    // batch finished
    if ((dirtyFlags & 0xdL) != 0) {
      // With a null LiveData or a null value, the computed visibility stays 0, which is
      // View.VISIBLE, so the row shows until a model supplies its flag.
      this.rootLayout.setVisibility(modelHiddenVisibilityViewVISIBLEViewGONE);
    }
  }

  /* flag mapping
      flag 0 (0x1L): model
      flag 1 (0x2L): preschedule
      flag 2 (0x4L): proposal
      flag 3 (0x8L): null
    flag mapping end*/
}
