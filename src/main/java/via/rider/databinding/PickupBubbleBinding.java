/*
 * Declares the typed view handles and a bindable live-data view model slot for a pickup marker
 * layout with a floating bubble. A subclass passes the three views into the constructor, which
 * keeps them in final fields, and implements setViewModel to store the live data and schedule a
 * rebind.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.refactoring.components.PickupDropoffFloatingBubble;
import via.rider.viewmodel.IdleViewModel;

public abstract class PickupBubbleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivPickUpMarker;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final PickupDropoffFloatingBubble bubble;

  @Bindable
  protected MutableLiveData<IdleViewModel> mViewModel;

  protected PickupBubbleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivPickUpMarker, ImageView rightIcon, PickupDropoffFloatingBubble bubble) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivPickUpMarker = ivPickUpMarker;
    this.rightIcon = rightIcon;
    this.bubble = bubble;
  }

  public abstract void setViewModel(@Nullable MutableLiveData<IdleViewModel> viewModel);
}
