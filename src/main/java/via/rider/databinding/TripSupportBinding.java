/*
 * Passes the binding component, root view and observed-field count on to ViewDataBinding for the
 * trip support layout.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import via.rider.components.CustomTextView;

public abstract class TripSupportBinding extends ViewDataBinding {
  protected TripSupportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView tripSupportIcon, CustomTextView getHelpButton, CustomTextView notificationDot) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
