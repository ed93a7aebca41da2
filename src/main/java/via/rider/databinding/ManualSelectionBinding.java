/*
 * Holds typed references to the views of the manual selection layout and a bindable holder of the
 * addresses view model. The views are a close image, a confirm button, the main container, a
 * selections list and four text views. The constructor hands the binding component, root view and
 * local field count to ViewDataBinding, then stores each view argument once in its final field.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Unlike the change-location binding, it has no getter for its view model, so only subclasses and
 * the same package read the holder.
 */
public abstract class ManualSelectionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final CustomButton btnGotIt;

  @NonNull
  public final RelativeLayout manualSelectionMain;

  @NonNull
  public final RecyclerView rvManualSelections;

  @NonNull
  public final CustomTextView tvDescription;

  @NonNull
  public final CustomTextView tvLocationName;

  @NonNull
  public final CustomTextView tvLocationTypeTitle;

  @NonNull
  public final CustomTextView tvTitle;

  @Bindable
  protected MutableLiveData<AddressesViewModel> viewModel;

  /**
   * The four CustomTextView arguments are positional, so passing them in another order compiles
   * but binds the wrong texts.
   */
  protected ManualSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnClose, CustomButton btnGotIt, RelativeLayout manualSelectionMain,
      RecyclerView rvManualSelections, CustomTextView tvDescription, CustomTextView tvLocationName,
      CustomTextView tvLocationTypeTitle, CustomTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnGotIt = btnGotIt;
    this.manualSelectionMain = manualSelectionMain;
    this.rvManualSelections = rvManualSelections;
    this.tvDescription = tvDescription;
    this.tvLocationName = tvLocationName;
    this.tvLocationTypeTitle = tvLocationTypeTitle;
    this.tvTitle = tvTitle;
  }

  /**
   * Abstract; the subclass decides how the holder is stored and when the layout is rebound.
   */
  public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);
}
