/*
 * Binds the manual selection layout to an AddressesViewModel held in MutableLiveData and recolors
 * the confirm button text by whether the view model is in set-origin state. setViewModel and the
 * change callbacks set dirty bits and request a rebind. executeBindings reads the current value,
 * re-registers it for change notifications, and applies the chosen color to btnGotIt. The LiveData
 * is observed in slot 1 and its value in slot 0.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

public class ManualSelectionLayoutBinding extends ManualSelectionBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // IDs fill slots 2 to 7; slots 0 and 1 are the two tagged views whose tags the constructor
    // clears.
    sViewsWithIds.put(R.id.btnClose, 2);
    sViewsWithIds.put(R.id.tvTitle, 3);
    sViewsWithIds.put(R.id.tvLocationName, 4);
    sViewsWithIds.put(R.id.tvLocationTypeTitle, 5);
    sViewsWithIds.put(R.id.tvDescription, 6);
    sViewsWithIds.put(R.id.rvManualSelections, 7);
  }

  // Control
  private long dirtyFlags = -1;

  public ManualSelectionLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private ManualSelectionLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two observable slots. Views are passed to ManualSelectionBinding in its parameter order, not
    // index order, so bindings[2] comes first and bindings[0] third.
    super(bindingComponent, root, 2
          , (ImageView) bindings[2]
          , (CustomButton) bindings[1]
          , (RelativeLayout) bindings[0]
          , (RecyclerView) bindings[7]
          , (CustomTextView) bindings[6]
          , (CustomTextView) bindings[4]
          , (CustomTextView) bindings[5]
          , (CustomTextView) bindings[3]
          );
    this.btnGotIt.setTag(null);
    this.manualSelectionMain.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          // Bit layout: 0x1 value changed, 0x2 LiveData replaced or emitted, 0x4 invalidate-all;
          // all three fall inside mask 0x7.
          dirtyFlags = 0x4L;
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
  public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> ViewModel) {
    // The LiveData goes to slot 1, matching case 1 in onFieldChange. Slot 0 would route its events
    // to onViewModelValueChanged and cast a LiveData to AddressesViewModel.
    updateLiveDataRegistration(1, ViewModel);
    this.viewModel = ViewModel;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onViewModelValueChanged((AddressesViewModel) object, fieldId);
      case 1 :
        return onViewModelChanged((MutableLiveData<AddressesViewModel>) object, fieldId);
    }
    return false;
  }
  private boolean onViewModelChanged(MutableLiveData<AddressesViewModel> ViewModel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onViewModelValueChanged(AddressesViewModel ViewModel, int fieldId) {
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
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    LiveData<AddressesViewModel> viewModel = this.viewModel;
    AddressesViewModel viewModelValue = null;
    boolean viewModelSetOriginState = false;
    int confirmButtonTextColor = 0;

    if ((dirtyFlags & 0x7L) != 0) {
      if (viewModel != null) {
        // read viewModel.getValue()
        viewModelValue = viewModel.getValue();
      }
      // Observes the current value in slot 0 so its all-properties notifications set bit 0x1 and
      // recolor the button.
      updateRegistration(0, viewModelValue);

      // A null LiveData or null value leaves viewModelSetOriginState false, which selects
      // R.color.do_secondary_button_text_color below.
      if (viewModelValue != null) {
        // read viewModel.setOriginState
        viewModelSetOriginState = viewModelValue.isSetOriginState();
      }
      if((dirtyFlags & 0x7L) != 0) {
        if(viewModelSetOriginState) {
              dirtyFlags |= 0x10L;
        }
        else {
              dirtyFlags |= 0x8L;
        }
      }
      // getColorFromResource resolves the color id against btnGotIt's context. For example,
      // isSetOriginState() true yields pu_secondary_button_text_color and false yields
      // do_secondary_button_text_color.
      confirmButtonTextColor = getColorFromResource(this.btnGotIt,
          viewModelSetOriginState ? R.color.pu_secondary_button_text_color : R.color.do_secondary_button_text_color);
    }

    if ((dirtyFlags & 0x7L) != 0) {
            // Runs on every pass with any bit of 0x7 set, so the color is reapplied even when only
            // invalidateAll fired.
            this.btnGotIt.setTextColor(confirmButtonTextColor);
    }
  }
}
