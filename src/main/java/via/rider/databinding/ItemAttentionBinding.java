/*
 * Declares the base binding for a card with attention and refresh icons, a content layout and a
 * warning text, all kept as public final fields. It also holds the bindable MutableLiveData of
 * AddressesViewModel, which ItemAttentionBindingImpl observes. Subclasses supply the views and
 * implement setViewModel.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

public abstract class ItemAttentionBinding extends ViewDataBinding {
  @NonNull
  public final CardView cvEmailNotVerified;

  @NonNull
  public final ImageView ivAttention;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final ConstraintLayout rlContent;

  @NonNull
  public final CustomTextView tvEmailVerification;

  /**
   * Written by the subclass's setViewModel, which also registers it for change events.
   */
  @Bindable
  protected MutableLiveData<AddressesViewModel> viewModel;

  protected ItemAttentionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cvEmailNotVerified, ImageView ivAttention, ImageView ivRefresh,
      ConstraintLayout rlContent, CustomTextView tvEmailVerification) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvEmailNotVerified = cvEmailNotVerified;
    this.ivAttention = ivAttention;
    this.ivRefresh = ivRefresh;
    this.rlContent = rlContent;
    this.tvEmailVerification = tvEmailVerification;
  }

  public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

}
