/*
 * Binds a two-button proposal panel to a live-data IdleViewModel2. setViewModel registers the live
 * data, marks it dirty and requests a rebind; change callbacks from the live data or its current
 * value reach onFieldChange and set dirty bits. executeBindings snapshots and clears the bits,
 * reads the model once, and sets enabled state, text, animated visibility and click handling on
 * each button and its container, plus the out-of-zone click, visibility, end drawable and text
 * color. Three small listener classes hold the current model so view clicks call back into it;
 * each is created on first use and rebound on every pass.
 */
package via.rider.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import via.rider.binding.ViewBindingAdapters;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.IdleViewModel2;

public class ProposalPanelBindingImpl extends ProposalPanelBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Views without binding tags are found by id; this puts the out-of-zone title view in slot 6
    // of the bindings array.
    sViewsWithIds.put(R.id.tvOOZTitle, 6);
  }

  /**
   * Created lazily in executeBindings and reused, so each pass only swaps the model they call.
   */
  private FirstClickListener firstClickListener;
  private SecondClickListener secondClickListener;
  private ThirdClickListener thirdClickListener;
  private long mDirtyFlags = -1L;

  /**
   * Forwards a click to the model's origin handler; bindViewModel stores the model and returns
   * itself, or null when the model is null so the view gets no listener.
   */
  public static class ThirdClickListener implements android.view.View.OnClickListener {
    private IdleViewModel2 value;

    @Override
    public void onClick(android.view.View arg0) {
      this.value.onSetOriginClick(arg0);
    }

    public ThirdClickListener bindViewModel(IdleViewModel2 value) {
      this.value = value;
      return value == null ? null : this;
    }
  }
  /**
   * Same pattern as ThirdClickListener, forwarding to the out-of-zone handler.
   */
  public static class SecondClickListener implements android.view.View.OnClickListener {
    private IdleViewModel2 value;

    @Override
    public void onClick(android.view.View arg0) {
      this.value.onOutOfZoneButtonClick(arg0);
    }

    public SecondClickListener bindViewModel(IdleViewModel2 value) {
      this.value = value;
      return value == null ? null : this;
    }
  }
  /**
   * Same pattern, forwarding to the destination handler.
   */
  public static class FirstClickListener implements android.view.View.OnClickListener {
    private IdleViewModel2 value;

    @Override
    public void onClick(android.view.View arg0) {
      this.value.onSetDestinationClick(arg0);
    }

    public FirstClickListener bindViewModel(IdleViewModel2 value) {
      this.value = value;
      return value == null ? null : this;
    }
  }
  public ProposalPanelBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View[] roots) {
    // Seven slots: the six tagged views at 0 to 5 and the title view found by id at 6.
    this(bindingComponent, roots, mapBindings(bindingComponent,
        roots, 7, sIncludes, sViewsWithIds));
  }

  private ProposalPanelBindingImpl(DataBindingComponent bindingComponent, View[] roots,
      Object[] bindings) {
    // Two observed fields, ordered opposite to the pickup binding: slot 0 is the model value and
    // slot 1 is the live data.
    super(bindingComponent, roots[0], 2
        , (CustomButton) bindings[3]
        , (LinearLayout) bindings[2]
        , (CustomButton) bindings[1]
        , (LinearLayout) bindings[0]
        , (LinearLayout) bindings[4]
        , (CustomTextView) bindings[5]
        , (SizeAdjustingTextView) bindings[6]
        );
    // Fails early unless the binding component supplies the custom adapters cast to in
    // executeBindings.
    ensureBindingComponentIsNotNull(ViewBindingAdapters.class);
    this.primaryButton.setTag(null);
    this.primaryContainer.setTag(null);
    this.secondaryButton.setTag(null);
    this.secondaryContainer.setTag(null);
    this.actionsContainer.setTag(null);
    this.titleText.setTag(null);
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 4 is contained in mask 7, so the next pass rebinds every view.
        mDirtyFlags = 4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 5 is the view model's property id; other ids return false.
    if (5 == variableId) {
      setViewModel((MutableLiveData<IdleViewModel2>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable MutableLiveData<IdleViewModel2> viewModel) {
    // Slot 1 is the live data here; registering first moves the observer off any earlier live
    // data, and null only stops observing.
    updateLiveDataRegistration(1, viewModel);
    this.mViewModel = viewModel;
    synchronized(this) {
      // Bit 2 marks the live data itself as replaced.
      mDirtyFlags |= 2L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the model value and sets bit 1; slot 1 is the live data and sets bit 2.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel((IdleViewModel2) object, fieldId);
      case 1 :
        return onChangeViewModelData((MutableLiveData<IdleViewModel2>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModel(IdleViewModel2 viewModel, int fieldId) {
    // Only field id 0, a whole-object change, triggers a rebind.
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    return true;
  }

  private boolean onChangeViewModelData(MutableLiveData<IdleViewModel2> ViewModelData,
      int fieldId) {
    // As with the value, other field ids are ignored and return false.
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      mDirtyFlags |= 2L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear under the lock; changes arriving mid-pass set new bits for the next
      // pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MutableLiveData<IdleViewModel2> viewModelData = mViewModel;

    boolean viewModelDestinationEnable = false;
    boolean viewModelOriginEnable = false;
    boolean viewModelDestinationClickable = false;
    boolean viewModelOriginClickable = false;
    int viewModelOOZVisibility = 0;
    int viewModelOOZTextColor = 0;
    int titleTextColor = 0;
    String viewModelOriginText = null;
    String viewModelDestinationText = null;
    Drawable viewModelOOZDrawable = null;
    AnimatedVisibility viewModelPrimaryButtonVisibility = null;
    AnimatedVisibility viewModelSecondaryButtonVisibility = null;
    FirstClickListener viewModelDestinationClick = null;
    SecondClickListener viewModelOutOfZoneClick = null;
    ThirdClickListener viewModelOriginClick = null;

    // Every dirty bit is within mask 7, so any change re-reads the model and rebinds all views.
    if ((dirtyFlags & 0x7L) != 0) {
      IdleViewModel2 viewModel = null;
      if (viewModelData != null) {
        viewModel = viewModelData.getValue();
      }
      // Points slot 0 at the current value, dropping observation of the previous one; null leaves
      // nothing observed.
      updateRegistration(0, viewModel);

      if (viewModel != null) {
        viewModelDestinationEnable = viewModel.isSetDestinationEnabled();
        viewModelOOZVisibility = viewModel.getOutOfZoneButtonVisibility();
        // Created once and rebound here so the same listener object stays attached across passes.
        if (this.firstClickListener == null) {
          this.firstClickListener = new FirstClickListener();
        }
        viewModelDestinationClick = this.firstClickListener.bindViewModel(viewModel);
        viewModelDestinationText = viewModel.getDestinationButtonText();
        viewModelPrimaryButtonVisibility = viewModel.getOriginButtonVisibility();
        viewModelDestinationClickable = viewModel.isSetDestinationButtonClickable();
        if (this.secondClickListener == null) {
          this.secondClickListener = new SecondClickListener();
        }
        viewModelOutOfZoneClick = this.secondClickListener.bindViewModel(viewModel);
        viewModelOriginEnable = viewModel.isSetOriginEnabled();
        viewModelOriginText = viewModel.getOriginButtonText();
        // Resolved into titleTextColor below; when the model is null titleTextColor stays 0, which
        // as an ARGB color is fully transparent.
        viewModelOOZTextColor = viewModel.getOutOfZoneButtonColor();
        if (this.thirdClickListener == null) {
          this.thirdClickListener = new ThirdClickListener();
        }
        viewModelOriginClick = this.thirdClickListener.bindViewModel(viewModel);
        viewModelOOZDrawable = viewModel.getOutOfZoneArrowDrawable();
        viewModelSecondaryButtonVisibility = viewModel.getDestinationButtonVisibility();
        viewModelOriginClickable = viewModel.isSetOriginButtonClickable();
        // The text colour value is a resource id.
        titleTextColor = ContextCompat.getColor(getRoot().getContext(), viewModelOOZTextColor);
      }
    }
    // With a null model the buttons are disabled, text and click listeners are null, visibilities
    // are 0 (View.VISIBLE) and animations are null.
    if ((dirtyFlags & 0x7L) != 0) {
      this.primaryButton.setEnabled(viewModelOriginEnable);
      TextViewBindingAdapter.setText(this.primaryButton, viewModelOriginText);
      ((ViewBindingAdapters) mBindingComponent.getBindingAdapters()).bindAnimatedVisibility(this.primaryButton, viewModelPrimaryButtonVisibility);
      // The adapter sets both the listener and clickability, so a button can keep its listener yet
      // ignore taps when the model says it is not clickable.
      ViewBindingAdapter.setOnClick(this.primaryButton, viewModelOriginClick, viewModelOriginClickable);
      ((ViewBindingAdapters) mBindingComponent.getBindingAdapters()).bindAnimatedVisibility(this.primaryContainer, viewModelPrimaryButtonVisibility);
      // The destination button mirrors the origin button's settings, using the destination fields.
      this.secondaryButton.setEnabled(viewModelDestinationEnable);
      TextViewBindingAdapter.setText(this.secondaryButton, viewModelDestinationText);
      ((ViewBindingAdapters) mBindingComponent.getBindingAdapters()).bindAnimatedVisibility(this.secondaryButton, viewModelSecondaryButtonVisibility);
      ViewBindingAdapter.setOnClick(this.secondaryButton, viewModelDestinationClick, viewModelDestinationClickable);
      ((ViewBindingAdapters) mBindingComponent.getBindingAdapters()).bindAnimatedVisibility(this.secondaryContainer, viewModelSecondaryButtonVisibility);
      // The whole actions container takes the out-of-zone click, and a null listener leaves it
      // without one.
      this.actionsContainer.setOnClickListener(viewModelOutOfZoneClick);
      this.actionsContainer.setVisibility(viewModelOOZVisibility);
      TextViewBindingAdapter.setDrawableEnd(this.titleText, viewModelOOZDrawable);
      // Uses the resolved color value, not the raw resource id.
      this.titleText.setTextColor(titleTextColor);
    }
  }
  /* flag mapping
      flag 0 (0x1L): viewModel value
      flag 1 (0x2L): viewModelData
      flag 2 (0x4L): invalidate all
    flag mapping end*/
}
