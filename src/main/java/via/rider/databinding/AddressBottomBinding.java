/*
 * Abstract binding for a layout whose only exposed view is a GenericBottomSheetView, leaving
 * setViewModel to concrete subclasses.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.AddressesViewModel;

public abstract class AddressBottomBinding extends ViewDataBinding {
  @NonNull
  public final GenericBottomSheetView bsAddressBottomSheet;

  /**
   * The sheet view is set once here and never reassigned; _localFieldCount tells the data binding
   * base how many observable slots a subclass uses.
   */
  protected AddressBottomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GenericBottomSheetView bsAddressBottomSheet) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bsAddressBottomSheet = bsAddressBottomSheet;
  }

  public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);
}
