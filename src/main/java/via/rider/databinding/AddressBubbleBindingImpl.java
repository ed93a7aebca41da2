/*
 * Binds one MutableLiveData holding an IdleViewModel to a floating address bubble: a container
 * click, an arrow icon, and two text lines with their colors and font. Setting the LiveData, a
 * change in it, or a change in the IdleViewModel it holds sets a bit in dirtyFlags and asks for a
 * rebind. executeBindings then takes and clears those bits under the lock, reads the current value
 * once and pushes it to every bound view. The click listener object is created once and reused on
 * later passes.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import hall.georgia.R;

import via.rider.viewmodel.IdleViewModel;

public class AddressBubbleBindingImpl extends ContactBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    // The container gets slot 4 of the five slots that mapBindings fills; slots 0 to 3 are the
    // bound views whose tags the constructor clears.
    sViewsWithIds.put(R.id.addressBubble, 4);
  }

  @NonNull
  private final android.widget.ImageView ivAddressIcon;
  /**
   * Created on the first pass that has a non-null view model and kept afterwards, so each rebind
   * only changes which IdleViewModel it forwards to.
   */
  private AddressClickListener addressClickListener;
  /**
   * Bits: 0x1 means the LiveData was set or changed, 0x2 means the IdleViewModel inside it
   * changed, and 0x4 means a full rebind. The field starts with all bits set (-1), and the
   * constructor's invalidateAll replaces that with 0x4.
   */
  private long dirtyFlags = -1;

  public AddressBubbleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the layout under root and returns five views by slot, which the private
    // constructor casts and passes to ContactBinding.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private AddressBubbleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 2 is the count of observed local fields: slot 0 is the LiveData and slot 1 the
    // IdleViewModel, as onFieldChange expects.
    super(bindingComponent, root, 2
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (via.rider.components.CustomTextView) bindings[3]
        , (via.rider.components.CustomTextView) bindings[1]
    );
    this.llPickupDropoffFloatingBubbleContainer.setTag(null);
    this.ivAddressIcon = (android.widget.ImageView) bindings[2];
    this.ivAddressIcon.setTag(null);
    this.titleView.setTag(null);
    this.subtitleView.setTag(null);
    setRootTag(root);
    // invalidateAll comes last, so the first requested pass runs with every view already assigned.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // This is an assignment, not an OR: pending partial bits are dropped because 0x4 alone
      // passes the 0x7 mask in executeBindings and refreshes every view.
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only variable id 3 is accepted; any other id returns false and leaves the binding unchanged.
    if (3 == variableId) {
      setViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel>) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot passed to updateLiveDataRegistration (0) or updateRegistration (1);
    // any other slot returns false.
    switch (localFieldId) {
      case 0:
        return onViewModelChanged((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel>) object, fieldId);
      case 1:
        return onViewModelValueChanged((via.rider.viewmodel.IdleViewModel) object, fieldId);
    }
    return false;
  }

  private boolean onViewModelChanged(androidx.lifecycle.MutableLiveData<IdleViewModel> ViewModel, int fieldId) {
    // Only fieldId 0 marks the binding dirty; returning true is what lets the base class schedule
    // a rebind, while other ids return false and schedule nothing.
    switch (fieldId) {
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  private boolean onViewModelValueChanged(via.rider.viewmodel.IdleViewModel ViewModelValue, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<IdleViewModel> ViewModel) {
    // Registers the new LiveData in slot 0, replacing any earlier registration there, before the
    // field is stored and 0x1 is set.
    updateLiveDataRegistration(0, ViewModel);
    this.viewModel = ViewModel;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    // Observers are notified under the same id 3 that setVariable accepts.
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Snapshot and clear under the lock: bits set by a change that arrives while the views are
      // being updated stay in the field and cause another pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    int textColor = 0;
    AddressClickListener bubbleClickListener = null;
    java.lang.String hintText = null;
    int viewModelBubbleTextColor = 0;
    java.lang.String labelText = null;
    java.lang.String typefaceName = null;
    int viewModelArrowIcon = 0;
    via.rider.viewmodel.IdleViewModel viewModelValue = null;

    androidx.lifecycle.MutableLiveData<IdleViewModel> viewModel = this.viewModel;
    // 0x7 covers all three bits, so any pending change re-reads the whole view model.
    if ((dirtyFlags & 0x7L) != 0) {


      if (viewModel != null) {
        // read viewModel.getValue()
        viewModelValue = viewModel.getValue();
      }
      // Re-registers slot 1 on each pass so that the IdleViewModel currently inside the LiveData
      // is the one watched; with a null value the slot holds nothing.
      updateRegistration(1, viewModelValue);


      if (viewModelValue != null) {
        // read viewModel.textColor
        textColor = viewModelValue.getTextColor();
        // read viewModel::onBubbleClick
        if (addressClickListener == null) {
          addressClickListener = new AddressClickListener();
        }
        // setValue returns the shared listener for a non-null view model; a null view model never
        // reaches this point, so the listener passed on stays null.
        bubbleClickListener = addressClickListener.setValue(viewModelValue);
        // read viewModel.bubbleTextColor
        viewModelBubbleTextColor = viewModelValue.getBubbleTextColor();
        // read viewModel.arrowIcon
        viewModelArrowIcon = viewModelValue.getArrowIcon();
        // read viewModel.typefaceName
        typefaceName = viewModelValue.getTypefaceName();
        // read viewModel.labelText
        labelText = viewModelValue.getLabelText();
        // read viewModel.hintText
        hintText = viewModelValue.getHintText();
      }


      // getTextColor and getBubbleTextColor are passed to ContextCompat.getColor as resource ids
      // and resolved with the root's context. When the value is null, both stay 0 and are applied
      // without a lookup.
      if (viewModelValue != null) {
        // read ContextCompat.getColor(getRoot().getContext(), viewModel.textColor)
        textColor = androidx.core.content.ContextCompat.getColor(getRoot().getContext(), textColor);
        // read ContextCompat.getColor(getRoot().getContext(), viewModel.bubbleTextColor)
        viewModelBubbleTextColor = androidx.core.content.ContextCompat.getColor(getRoot().getContext(), viewModelBubbleTextColor);
      }
    }

    if ((dirtyFlags & 0x7L) != 0) {
      // With no view model, the container loses its click listener, both texts become null and
      // both text colors are set to 0.
      this.llPickupDropoffFloatingBubbleContainer.setOnClickListener(bubbleClickListener);
      via.rider.binding.ViewBindingAdapters.bindImageSrc(this.ivAddressIcon, viewModelArrowIcon);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, hintText);
      this.titleView.setTextColor(textColor);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, labelText);
      this.subtitleView.setTextColor(viewModelBubbleTextColor);
      via.rider.binding.ViewBindingAdapters.bindTextFont(this.subtitleView, typefaceName);
    }
  }


  /**
   * Forwards a click to onBubbleClick on whichever IdleViewModel the last setValue stored.
   */
  public static class AddressClickListener implements android.view.View.OnClickListener {

    private IdleViewModel value;

    public AddressClickListener setValue(IdleViewModel value) {
      this.value = value;
      // Returning null for a null value lets the caller pass the result straight to
      // setOnClickListener, which removes the listener.
      return value == null ? null : this;
    }

    @Override
    public void onClick(android.view.View arg0) {
      this.value.onBubbleClick(arg0);
    }
  }
}
