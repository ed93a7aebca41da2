/*
 * Binds a MutableLiveData of ProposalViewModel to the proposal screen. The header, the save button
 * text and both field hints come from the view model's ExpenseCodeDetails, and the list gets the
 * view model's paged LiveData of ExpenseCodeEntity. Three nested sources are observed as local
 * fields, each mapped to one dirty bit: the expense-code LiveData (0), the ProposalViewModel (1)
 * and the outer LiveData (2). executeBindings re-reads the chain from the outer LiveData inward
 * and re-registers the inner sources on each pass, so replacing any level rewires the observers.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import hall.georgia.R;

import via.rider.repository.entities.ExpenseCodeEntity;
import via.rider.viewmodel.ProposalViewModel;

public class FragmentProposalBindingImpl extends FragmentProposalBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    // Seven views without binding expressions get slots 6 to 12. Slots 0 to 5 are the bound views
    // whose tags the constructor clears, for 13 slots in all.
    sViewsWithIds.put(R.id.constraintLayoutInput, 6);
    sViewsWithIds.put(R.id.expenseCodeIconBackground, 7);
    sViewsWithIds.put(R.id.ivExpenseCode, 8);
    sViewsWithIds.put(R.id.expenseCodeMessageBackground, 9);
    sViewsWithIds.put(R.id.topViews, 10);
    sViewsWithIds.put(R.id.code, 11);
    sViewsWithIds.put(R.id.details, 12);
  }

  /**
   * Bits: 0x1 means the expense-code list changed, 0x2 the ProposalViewModel changed, 0x4 the
   * outer LiveData was set or changed, and 0x8 a full rebind.
   */
  private long dirtyFlags = -1;

  public FragmentProposalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private FragmentProposalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow FragmentProposalBinding's constructor order: bindings[11] and [12] are the
    // code and details input layouts, and bindings[0] is the root RelativeLayout. The count 3
    // matches slots 0 to 2 in onFieldChange.
    super(bindingComponent, root, 3
        , (via.rider.components.CustomButton) bindings[4]
        , (com.google.android.material.textfield.TextInputLayout) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (com.google.android.material.textfield.TextInputLayout) bindings[12]
        , (via.rider.components.CustomEditText) bindings[2]
        , (via.rider.components.CustomEditText) bindings[3]
        , (android.view.View) bindings[7]
        , (android.view.View) bindings[9]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.RelativeLayout) bindings[0]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (androidx.constraintlayout.widget.Group) bindings[10]
        , (via.rider.components.CustomTextView) bindings[1]
    );
    this.btnSave.setTag(null);
    this.etCode.setTag(null);
    this.etNote.setTag(null);
    this.rlContent.setTag(null);
    this.rvExpenseCodes.setTag(null);
    this.tvHeader.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Setting 0x8 alone is enough because both masks in executeBindings, 0xe and 0xf, include
      // it.
      dirtyFlags = 0x8L;
    }
    requestRebind();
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only variable id 14 is accepted; any other id returns false.
    if (14 == variableId) {
      setViewModel((androidx.lifecycle.MutableLiveData<ProposalViewModel>) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        // Each cast must match what was registered in that slot: 0 is the paged LiveData, 1 the
        // ProposalViewModel and 2 the outer LiveData.
        return onViewModelExpenseCodesChanged((LiveData<PagedList<ExpenseCodeEntity>>) object, fieldId);
      case 1:
        return onViewModelDetailsChanged((ProposalViewModel) object, fieldId);
      case 2:
        return onViewModelChanged((androidx.lifecycle.MutableLiveData<ProposalViewModel>) object, fieldId);
    }
    return false;
  }

  private boolean onViewModelExpenseCodesChanged(LiveData<PagedList<ExpenseCodeEntity>> ViewModelExpenseCodes, int fieldId) {
    // Only fieldId 0 counts as a change; returning true makes the base class request a rebind.
    switch (fieldId) {
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  private boolean onViewModelDetailsChanged(ProposalViewModel ViewModelDetails, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  private boolean onViewModelChanged(androidx.lifecycle.MutableLiveData<ProposalViewModel> ViewModel,
      int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x4L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<ProposalViewModel> ViewModel) {
    // Slot 2 is registered before the field is stored, so a later value posted to this LiveData
    // reaches onViewModelChanged and sets 0x4.
    updateLiveDataRegistration(2, ViewModel);
    this.viewModel = ViewModel;
    synchronized (this) {
      dirtyFlags |= 0x4L;
    }
    // Uses the same id 14 that setVariable accepts.
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Taking and clearing the bits together means a change that arrives during this pass sets
      // fresh bits for the next one.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String viewModelDetailsCodeHint = null;
    via.rider.viewmodel.ProposalViewModel viewModelValue = null;
    java.lang.String viewModelDetailsButtonText = null;
    androidx.paging.PagedList<ExpenseCodeEntity> viewModelExpenseCodesGetValue = null;
    java.lang.String viewModelDetailsNoteHint = null;
    via.rider.frontend.entity.ride.ExpenseCodeDetails viewModelDetails = null;
    java.lang.String viewModelDetailsTitle = null;
    androidx.lifecycle.LiveData<PagedList<ExpenseCodeEntity>> viewModelExpenseCodes = null;
    androidx.lifecycle.MutableLiveData<ProposalViewModel> viewModel = this.viewModel;

    // With any bit pending this passes, since 0xf covers all four bits.
    if ((dirtyFlags & 0xfL) != 0) {


      if (viewModel != null) {
        // read viewModel.getValue()
        viewModelValue = viewModel.getValue();
      }
      // Points slot 1 at the value now inside the LiveData; a null value leaves the slot with
      // nothing to observe.
      updateRegistration(1, viewModelValue);


      // 0xe leaves out 0x1. For example, flags of 0x1 skip this block but pass the 0xf check, so a
      // change only in the expense-code list rebinds the RecyclerView without re-reading or
      // resetting the texts.
      if ((dirtyFlags & 0xeL) != 0) {

          if (viewModelValue != null) {
            // read viewModel.expenseCodeDetails
            viewModelDetails = viewModelValue.getExpenseCodeDetails();
          }

          // A null view model or null details leaves all four strings null, which clears the
          // header, the button text and both hints.
          if (viewModelDetails != null) {
            // read viewModel.expenseCodeDetails.codeHint
            viewModelDetailsCodeHint = viewModelDetails.getCodeHint();
            // read viewModel.expenseCodeDetails.noteHint
            viewModelDetailsNoteHint = viewModelDetails.getNoteHint();
            // read viewModel.expenseCodeDetails.title
            viewModelDetailsTitle = viewModelDetails.getTitle();
            // read viewModel.expenseCodeDetails.buttonText
            viewModelDetailsButtonText = viewModelDetails.getButtonText();
          }
      }

      if (viewModelValue != null) {
        // read viewModel.expenseCodes
        viewModelExpenseCodes = viewModelValue.getExpenseCodePagedResult();
      }
      // Re-registered on each pass, so if getExpenseCodePagedResult returns a different LiveData,
      // it replaces the one watched before.
      updateLiveDataRegistration(0, viewModelExpenseCodes);

      if (viewModelExpenseCodes != null) {
        // read viewModel.expenseCodes.getValue()
        viewModelExpenseCodesGetValue = viewModelExpenseCodes.getValue();
      }
    }

    // Uses the same 0xe mask as the read block above, so the texts are written only when they were
    // re-read.
    if ((dirtyFlags & 0xeL) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnSave, viewModelDetailsButtonText);
      this.etCode.setHint(viewModelDetailsCodeHint);
      this.etNote.setHint(viewModelDetailsNoteHint);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHeader, viewModelDetailsTitle);
    }
    if ((dirtyFlags & 0xfL) != 0) {
      // The adapter receives the LiveData itself, possibly null, rather than its current
      // PagedList.
      via.rider.binding.ViewBindingAdapters.bindRecyclerViewPagedList(this.rvExpenseCodes, viewModelExpenseCodes);
    }
  }
}
