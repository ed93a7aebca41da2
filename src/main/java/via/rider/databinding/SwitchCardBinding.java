/*
 * Declares the final card and switch handles for a switch card layout and leaves setViewModel,
 * which takes a live-data IdleViewModel3, to a subclass. The constructor passes the framework
 * arguments up and stores the two views.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.IdleViewModel3;

public abstract class SwitchCardBinding extends ViewDataBinding {
  @NonNull
  public final CardView card;

  @NonNull
  public final Switch switchBtn;

  /**
   * Called by the subclass with the card from its tagged slot and the switch it finds by id.
   */
  protected SwitchCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView card, Switch switchBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.switchBtn = switchBtn;
  }

  public abstract void setViewModel(@Nullable MutableLiveData<IdleViewModel3> viewModel);
}
