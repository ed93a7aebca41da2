/*
 * Abstract binding for a suggestion list row. It exposes five views and two static inflate helpers
 * that create the concrete binding for the suggestions item layout.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import hall.georgia.R;

import via.rider.components.CustomTextView;

public abstract class ItemSuggestionBinding extends ViewDataBinding {
  @NonNull
  public final CustomTextView suggestionDescription;

  @NonNull
  public final ImageView suggestionIcon;

  @NonNull
  public final CustomTextView suggestionName;

  @NonNull
  public final ImageView addToFavoriteIcon;

  @NonNull
  public final RelativeLayout addToFavoriteContainer;

  protected ItemSuggestionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView suggestionDescription, ImageView suggestionIcon, CustomTextView suggestionName,
      ImageView addToFavoriteIcon, RelativeLayout addToFavoriteContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.suggestionDescription = suggestionDescription;
    this.suggestionIcon = suggestionIcon;
    this.suggestionName = suggestionName;
    this.addToFavoriteIcon = addToFavoriteIcon;
    this.addToFavoriteContainer = addToFavoriteContainer;
  }

  /**
   * Supplies the component set through DataBindingUtil.setDefaultComponent, or null if none was
   * set, so callers need not pass one.
   */
  @NonNull
  public static ItemSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fixed row layout and returns its binding. When attachToRoot is
    // false, root only supplies layout parameters and the row is not added to it.
    return ViewDataBinding.<ItemSuggestionBinding>inflateInternal(inflater, R.layout.layout_suggestions_item_new, root, attachToRoot, component);
  }
}
