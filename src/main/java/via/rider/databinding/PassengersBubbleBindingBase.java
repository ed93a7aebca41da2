/*
 * Abstract base for the passenger bubble binding. It stores seven of the twelve views its
 * constructor receives as public final fields and holds the bindable LiveData view model that
 * subclasses assign in setViewModel.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

public abstract class PassengersBubbleBindingBase extends ViewDataBinding {
  @NonNull
  public final LinearLayout bubbleLayout;

  @NonNull
  public final FrameLayout flAddPassengerBtn;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final FrameLayout flRemovePassengerBtn;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final ImageView removeIcon;

  @NonNull
  public final CustomTextView passengersCountText;

  @Bindable
  protected MutableLiveData<AddressesViewModel> viewModel;

  /**
   * addRemoveButtonsMain, llTitle, pbPassengersBubbleAnimation, rlPassengersBubbleContainer and
   * tvPassengerTitle are accepted but not stored, so this binding gives no access to them.
   * Argument order must match the subclass's casts.
   */
  protected PassengersBubbleBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout addRemoveButtonsMain, LinearLayout bubbleLayout,
      FrameLayout flAddPassengerBtn, FrameLayout loadingContainer,
      FrameLayout flRemovePassengerBtn, ImageView addIcon, ImageView removeIcon,
      LinearLayout llTitle, ProgressBar pbPassengersBubbleAnimation,
      RelativeLayout rlPassengersBubbleContainer, CustomTextView tvPassengerTitle,
      CustomTextView passengersCountText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bubbleLayout = bubbleLayout;
    this.flAddPassengerBtn = flAddPassengerBtn;
    this.loadingContainer = loadingContainer;
    this.flRemovePassengerBtn = flRemovePassengerBtn;
    this.addIcon = addIcon;
    this.removeIcon = removeIcon;
    this.passengersCountText = passengersCountText;
  }

  public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);
}
