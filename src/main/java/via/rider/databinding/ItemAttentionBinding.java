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

/**
 * Binding for the attention item layout; subclasses fill the view fields and react to the LiveData
 * holding the view model.
 */
public abstract class ItemAttentionBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivAttention;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final CustomTextView titleText;

  @Bindable
  protected MutableLiveData<AddressesViewModel> viewModel;

  /**
   * Each view is stored once here and never reassigned, so callers may hold these references for
   * the binding's lifetime.
   */
  protected ItemAttentionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView, ImageView ivIcon, ImageView ivAttention,
      ConstraintLayout contentLayout, CustomTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.ivIcon = ivIcon;
    this.ivAttention = ivAttention;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
  }

  /**
   * Implementations both store the holder and subscribe to it, so the LiveData itself is observed,
   * not only its current value.
   */
  public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

}
