/*
 * Declares the base binding for a stop item, keeping an icon, an action button, the root
 * RelativeLayout and four text views as public final fields. It also holds the bindable
 * MutableLiveData of AddressesViewModel. ItemStopBindingImpl supplies the views from its mapped
 * slots, binds only the icon and the button, and implements setViewModel.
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

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

public abstract class ItemStopBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final CustomButton btnAction;

  @NonNull
  public final RelativeLayout poiSelectionMain;

  @NonNull
  public final CustomTextView tvTitle;

  @NonNull
  public final CustomTextView tvDescription;

  @NonNull
  public final CustomTextView tvPoiId;

  @NonNull
  public final CustomTextView tvPoiLink;

  /**
   * Written by the subclass's setViewModel, which also registers it for change events before
   * storing it.
   */
  @Bindable
  protected MutableLiveData<AddressesViewModel> viewModel;

  protected ItemStopBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, CustomButton btnAction, RelativeLayout poiSelectionMain,
      CustomTextView tvTitle, CustomTextView tvDescription, CustomTextView tvPoiId,
      CustomTextView tvPoiLink) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.btnAction = btnAction;
    this.poiSelectionMain = poiSelectionMain;
    this.tvTitle = tvTitle;
    this.tvDescription = tvDescription;
    this.tvPoiId = tvPoiId;
    this.tvPoiLink = tvPoiLink;
  }

  public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

}
