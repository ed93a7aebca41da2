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
 * Base for the manual selection layout; the confirm button text color follows the view model.
 */
public abstract class ManualSelectionBindingBase extends ViewDataBinding {
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final CustomButton confirmButton;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RecyclerView manualSelectionsList;

  @NonNull
  public final CustomTextView description;

  @NonNull
  public final CustomTextView locationName;

  @NonNull
  public final CustomTextView locationTypeTitle;

  @NonNull
  public final CustomTextView title;

  @Bindable
  protected MutableLiveData<AddressesViewModel> viewModel;

  /**
   * Arguments follow the order the subclass reads them from its bindings array.
   */
  protected ManualSelectionBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeButton, CustomButton confirmButton, RelativeLayout container,
      RecyclerView manualSelectionsList, CustomTextView description, CustomTextView locationName,
      CustomTextView locationTypeTitle, CustomTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.container = container;
    this.manualSelectionsList = manualSelectionsList;
    this.description = description;
    this.locationName = locationName;
    this.locationTypeTitle = locationTypeTitle;
    this.title = title;
  }

  public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);
}
