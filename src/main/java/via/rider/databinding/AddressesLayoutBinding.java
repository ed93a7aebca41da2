/*
 * Abstract binding for the addresses screen that exposes its views as public final fields. It
 * declares two bindable LiveData variables, the AddressesViewModel and an IdleViewModel2, whose
 * setters subclasses must implement. The constructor takes views in a fixed positional order and
 * stores only those with a matching field. It passes the observation slot count to the data
 * binding base through _localFieldCount.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.components.passengers.AddRemovePassengersView;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleViewModel2;

public abstract class AddressesLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AddRemovePassengersView passengersView;

  @NonNull
  public final ImageView backButton;

  /**
   * loadingContainer, addIcon and removeIcon share names with views in
   * PassengersBubbleBindingBase, but here they are separate fields of this binding, filled from
   * this constructor's arguments.
   */
  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final ImageView removeIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView originIcon;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final LinearLayout originContainer;

  @NonNull
  public final LinearLayout destinationContainer;

  @NonNull
  public final OriginConfirmButtonView originConfirmButton;

  @NonNull
  public final Space spacer;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final FrameLayout pinContainer;

  /**
   * Six RelativeLayout containers named by ordinal. Their assignment depends only on argument
   * position, so swapping two arguments in a subclass would silently swap the fields.
   */
  @NonNull
  public final RelativeLayout primaryContainer;

  @NonNull
  public final RelativeLayout secondaryContainer;

  @NonNull
  public final RelativeLayout tertiaryContainer;

  @NonNull
  public final RelativeLayout quaternaryContainer;

  @NonNull
  public final RelativeLayout quinaryContainer;

  @NonNull
  public final RelativeLayout senaryContainer;

  @NonNull
  public final RecyclerView suggestionsList;

  @NonNull
  public final View divider;

  /**
   * originInput and destinationInput are the only CustomEditText fields, and so the only editable
   * views this binding exposes.
   */
  @NonNull
  public final CustomEditText originInput;

  @NonNull
  public final CustomTextView originTitle;

  @NonNull
  public final CustomTextView destinationTitle;

  @NonNull
  public final CustomTextView destinationHint;

  @NonNull
  public final CustomEditText destinationInput;

  @NonNull
  public final CustomTextView passengersTitle;

  @NonNull
  public final CustomTextView passengersSubtitle;

  @NonNull
  public final CustomTextView passengersCount;

  @NonNull
  public final CustomTextView confirmText;

  @NonNull
  public final CustomTextView helperText;

  /**
   * Bindable LiveData holder for the address view model; kept protected so a subclass's
   * setViewModel can assign it.
   */
  @Bindable
  protected MutableLiveData<AddressesViewModel> viewModel;

  /**
   * Second bindable variable, a LiveData of IdleViewModel2, assigned through setIdleViewModel in a
   * subclass.
   */
  @Bindable
  protected MutableLiveData<IdleViewModel2> idleViewModel;

  /**
   * Parameters arrive in a fixed order that subclasses must follow. Twelve of them (textView1,
   * appCompatImageView, imageView1 to imageView4, view1, relativeLayout1, textView2 to textView5)
   * have no field and are dropped, so callers cannot reach those views through this binding.
   */
  protected AddressesLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AddRemovePassengersView passengersView, CustomTextView textView1, ImageView backButton,
      AppCompatImageView appCompatImageView, FrameLayout loadingContainer, ImageView addIcon,
      ImageView removeIcon, ImageView imageView1, ImageView imageView2, ImageView imageView3,
      ImageView imageView4, ImageView closeIcon, ImageView originIcon, LinearLayout bottomContainer,
      View view1, LinearLayout actionsContainer, LinearLayout originContainer,
      LinearLayout destinationContainer, OriginConfirmButtonView originConfirmButton, Space spacer,
      FrameLayout mapContainer, FrameLayout pinContainer, RelativeLayout primaryContainer,
      RelativeLayout secondaryContainer, RelativeLayout tertiaryContainer,
      RelativeLayout quaternaryContainer, RelativeLayout quinaryContainer,
      RelativeLayout senaryContainer, RelativeLayout relativeLayout1, RecyclerView suggestionsList,
      View divider, CustomEditText originInput, CustomTextView originTitle,
      CustomTextView destinationTitle, CustomTextView destinationHint, CustomTextView textView2,
      CustomTextView textView3, CustomTextView textView4, CustomTextView textView5,
      CustomEditText destinationInput, CustomTextView passengersTitle,
      CustomTextView passengersSubtitle, CustomTextView passengersCount,
      CustomTextView confirmText, CustomTextView helperText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.passengersView = passengersView;
    this.backButton = backButton;
    this.loadingContainer = loadingContainer;
    this.addIcon = addIcon;
    this.removeIcon = removeIcon;
    this.closeIcon = closeIcon;
    this.originIcon = originIcon;
    this.bottomContainer = bottomContainer;
    this.actionsContainer = actionsContainer;
    this.originContainer = originContainer;
    this.destinationContainer = destinationContainer;
    this.originConfirmButton = originConfirmButton;
    this.spacer = spacer;
    this.mapContainer = mapContainer;
    this.pinContainer = pinContainer;
    this.primaryContainer = primaryContainer;
    this.secondaryContainer = secondaryContainer;
    this.tertiaryContainer = tertiaryContainer;
    this.quaternaryContainer = quaternaryContainer;
    this.quinaryContainer = quinaryContainer;
    this.senaryContainer = senaryContainer;
    this.suggestionsList = suggestionsList;
    this.divider = divider;
    this.originInput = originInput;
    this.originTitle = originTitle;
    this.destinationTitle = destinationTitle;
    this.destinationHint = destinationHint;
    this.destinationInput = destinationInput;
    this.passengersTitle = passengersTitle;
    this.passengersSubtitle = passengersSubtitle;
    this.passengersCount = passengersCount;
    this.confirmText = confirmText;
    this.helperText = helperText;
  }

  /**
   * Each implementation decides whether the holder is observed and which views update; the
   * annotation permits null.
   */
  public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

  /**
   * Declared alongside setViewModel so the two variables can be supplied independently; null is
   * permitted.
   */
  public abstract void setIdleViewModel(@Nullable MutableLiveData<IdleViewModel2> idleViewModel);
}
