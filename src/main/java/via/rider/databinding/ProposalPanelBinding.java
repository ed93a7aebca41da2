/*
 * Declares typed handles for a panel with two labelled buttons in their containers, an actions
 * container and a title text, plus a bindable live-data IdleViewModel2 slot. A subclass supplies
 * the views through the constructor and implements setViewModel to register the live data and
 * schedule a rebind.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.IdleViewModel2;

public abstract class ProposalPanelBinding extends ViewDataBinding {
  @NonNull
  public final CustomButton primaryButton;

  @NonNull
  public final LinearLayout primaryContainer;

  @NonNull
  public final CustomButton secondaryButton;

  @NonNull
  public final LinearLayout secondaryContainer;

  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final CustomTextView titleText;

  @Bindable
  protected MutableLiveData<IdleViewModel2> mViewModel;

  /**
   * Takes the views in the order the subclass reads them from its bindings array; the six stored
   * here are final, so they stay fixed for the life of the binding.
   */
  protected ProposalPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomButton primaryButton, LinearLayout primaryContainer, CustomButton secondaryButton,
      LinearLayout secondaryContainer, LinearLayout actionsContainer, CustomTextView titleText,
      SizeAdjustingTextView tvOOZTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryButton = primaryButton;
    this.primaryContainer = primaryContainer;
    this.secondaryButton = secondaryButton;
    this.secondaryContainer = secondaryContainer;
    this.actionsContainer = actionsContainer;
    this.titleText = titleText;
  }

  public abstract void setViewModel(@Nullable MutableLiveData<IdleViewModel2> viewModel);
}
