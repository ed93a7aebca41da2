/*
 * Binds a MutableLiveData of AddressesViewModel to a card built from several root views, setting
 * the warning text and whether the refresh icon is enabled. The outer LiveData is observed as
 * local field 1 and the AddressesViewModel it holds as field 0, each setting its own dirty bit.
 * executeBindings takes and clears the bits, re-reads the value and updates both views. With no
 * value, the text is cleared and the refresh icon disabled.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import hall.georgia.R;

import via.rider.viewmodel.AddressesViewModel;

public class ItemAttentionBindingImpl extends ItemAttentionBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    // These two ids are mapped to binding slots; index 4 is also handed to the parent as ivAttention.
    sViewsWithIds.put(R.id.rlContent, 3);
    sViewsWithIds.put(R.id.ivAttention, 4);
  }

  /**
   * Bits: 0x1 means the AddressesViewModel changed, 0x2 the LiveData was set or changed, and 0x4 a
   * full rebind.
   */
  private long dirtyFlags = -1;

  public ItemAttentionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
    // The layout has more than one root view; mapBindings searches all of them to fill the five
    // slots, and roots[0] is passed on as the binding's root.
    this(bindingComponent, roots, mapBindings(bindingComponent, roots, 5, sIncludes, sViewsWithIds));
  }

  private ItemAttentionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    super(bindingComponent, roots[0], 2
        , (androidx.cardview.widget.CardView) bindings[0]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (via.rider.components.CustomTextView) bindings[1]
    );
    // ivAttention and rlContent are not cleared here because they are reached only by id, not by a
    // binding tag.
    this.cvEmailNotVerified.setTag(null);
    this.ivRefresh.setTag(null);
    this.tvEmailVerification.setTag(null);
    // Tags each of the roots with this binding, not only roots[0].
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces any pending bits with 0x4, which the 0x7 mask in executeBindings always matches.
      dirtyFlags = 0x4L;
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
    // Only variable id 1 is accepted; it is the same id passed to notifyPropertyChanged in
    // setViewModel.
    if (1 == variableId) {
      setViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the AddressesViewModel registered in executeBindings, and slot 1 is the LiveData
    // registered in setViewModel.
    switch (localFieldId) {
      case 0:
        return onViewModelValueChanged((via.rider.viewmodel.AddressesViewModel) object, fieldId);
      case 1:
        return onViewModelChanged((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) object, fieldId);
    }
    return false;
  }

  private boolean onViewModelValueChanged(via.rider.viewmodel.AddressesViewModel ViewModel, int fieldId) {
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

  private boolean onViewModelChanged(androidx.lifecycle.MutableLiveData<AddressesViewModel> ViewModel,
      int fieldId) {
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

  @Override
  public void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<AddressesViewModel> ViewModel) {
    // Registered in slot 1 before the field is stored, so posting a new AddressesViewModel to this
    // LiveData sets 0x2 and triggers a pass.
    updateLiveDataRegistration(1, ViewModel);
    this.viewModel = ViewModel;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String viewModelAttentionText = null;
    boolean viewModelIsAttentionEnabled = false;
    via.rider.viewmodel.AddressesViewModel viewModelValue = null;
    androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> viewModel = this.viewModel;

    if ((dirtyFlags & 0x7L) != 0) {


      if (viewModel != null) {
        // read viewModel.getValue()
        viewModelValue = viewModel.getValue();
      }
      // Follows the current value: when the LiveData now holds a different AddressesViewModel,
      // slot 0 switches to it.
      updateRegistration(0, viewModelValue);


      // With a null value the text stays null and the flag stays false, so the refresh icon is
      // disabled.
      if (viewModelValue != null) {
        // read viewModel.emailWarningTitle
        viewModelAttentionText = viewModelValue.getEmailWarningTitle();
        // read viewModel.isEmailVerificationRefreshEnabled
        viewModelIsAttentionEnabled = viewModelValue.isEmailVerificationRefreshEnabled();
      }
    }

    if ((dirtyFlags & 0x7L) != 0) {
      this.ivRefresh.setEnabled(viewModelIsAttentionEnabled);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvEmailVerification, viewModelAttentionText);
    }
  }
}
