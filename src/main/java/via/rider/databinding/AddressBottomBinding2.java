/*
 * Concrete binding for the bottom-sheet layout, which can span several root views. It locates the
 * single GenericBottomSheetView through its binding tag and tracks dirty bits like the other
 * bindings. executeBindings writes nothing to any view; it only clears the bits, so
 * hasPendingBindings reports false after each pass.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.AddressesViewModel;

public class AddressBottomBinding2 extends AddressBottomBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // No views are looked up by ID; the sheet at index 0 is found through its binding tag alone.
    sViewsWithIds = null;
  }

  // Control
  private long dirtyFlags = -1;

  public AddressBottomBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
    // mapBindings scans every root to fill one binding slot; the binding itself is anchored on
    // roots[0].
    this(bindingComponent, roots, mapBindings(bindingComponent, roots, 1, sIncludes, sViewsWithIds));
  }
  private AddressBottomBinding2(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    super(bindingComponent, roots[0], 1
          , (GenericBottomSheetView) bindings[0]
          );
    this.bsAddressBottomSheet.setTag(null);
    // Tags each root with this binding so it can be retrieved from any of them.
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          // 0x2 is the invalidate-all bit; any nonzero value makes hasPendingBindings true until
          // executeBindings runs.
          dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (1 == variableId) {
      setViewModel((MutableLiveData<AddressesViewModel>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel((MutableLiveData<AddressesViewModel>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(MutableLiveData<AddressesViewModel> ViewModel, int fieldId) {
    // Only the all-properties id 0 marks the binding dirty.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

    @Override
    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> ViewModel) {
        // The layout binds nothing to the view model.
    }
}
