/*
 * Binds the passenger add/remove bubble to an AddressesViewModel held in MutableLiveData.
 * setViewModel and the change callbacks only set bits in dirtyFlags and request a rebind.
 * executeBindings later snapshots and clears those bits and reads the current view model value. It
 * then pushes icons, enablement, click listeners, content descriptions, loading visibility and
 * count text onto the views held by PassengersBubbleBindingBase. Two observations feed it: the
 * LiveData holder in local field slot 0 and its current value in slot 1, which is re-registered on
 * each pass.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import via.rider.binding.ViewBindingAdapters;
import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

public class AddRemovePassengersBinding extends PassengersBubbleBindingBase {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views at indices 7 to 11 are found by resource ID; indices 0 to 6 are located through their
    // binding tags, and together they fill the twelve-slot array built in the public constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.llTitle, 7);
    sViewsWithIds.put(R.id.tvPassengerTitle, 8);
    sViewsWithIds.put(R.id.rlPassengersBubbleContainer, 9);
    sViewsWithIds.put(R.id.addRemoveButtonsMain, 10);
    sViewsWithIds.put(R.id.pbPassengersBubbleAnimation, 11);
  }

  /**
   * Created lazily in executeBindings and reused on every later pass; only the view model they
   * forward to is swapped.
   */
  private AddPassengerClickListener addPassengerListener;
  private RemovePassengerClickListener removePassengerListener;

  // Control
  private long dirtyFlags = -1;

  public AddRemovePassengersBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Allocates twelve binding slots, indices 0 to 11, and hands the filled array to the private
    // constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private AddRemovePassengersBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the number of observed local fields (slot 0 the LiveData, slot 1 its value). The casts
    // map array indices onto the base class's parameters by position, so bindings[4] becomes
    // flAddPassengerBtn and bindings[3] becomes passengersCountText.
    super(bindingComponent, root, 2
          , (LinearLayout) bindings[10]
          , (LinearLayout) bindings[0]
          , (FrameLayout) bindings[4]
          , (FrameLayout) bindings[6]
          , (FrameLayout) bindings[1]
          , (ImageView) bindings[5]
          , (ImageView) bindings[2]
          , (LinearLayout) bindings[7]
          , (ProgressBar) bindings[11]
          , (RelativeLayout) bindings[9]
          , (CustomTextView) bindings[8]
          , (CustomTextView) bindings[3]
          );
    // Clears the tag that mapBindings read to locate each bound view, so the views no longer carry
    // it.
    this.bubbleLayout.setTag(null);
    this.flAddPassengerBtn.setTag(null);
    this.loadingContainer.setTag(null);
    this.flRemovePassengerBtn.setTag(null);
    this.addIcon.setTag(null);
    this.removeIcon.setTag(null);
    this.passengersCountText.setTag(null);
    // Stores this binding on the root view so it can be looked up from that view later;
    // invalidateAll then schedules the first full bind.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          // Assigns 0x4 outright rather than OR-ing it in, which is enough because any bit in mask
          // 0x7 makes executeBindings recompute everything. It also replaces the initial -1, which
          // had made hasPendingBindings true from construction.
          dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Variable id 1 is the only one this layout accepts; any other id returns false so the caller
    // knows it was not applied.
    if (1 == variableId) {
      setViewModel((MutableLiveData<AddressesViewModel>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> ViewModel) {
    // Moves the LiveData observation in slot 0 to the new holder, so emissions from it come back
    // as onFieldChange(0, ...).
    updateLiveDataRegistration(0, ViewModel);
    this.viewModel = ViewModel;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    // Tells observers of this binding that bindable property id 1 changed, before the rebind is
    // scheduled.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the LiveData holder and slot 1 its current value; any other slot returns false so
    // no rebind is requested.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel((MutableLiveData<AddressesViewModel>) object, fieldId);
      case 1 :
        return onChangeViewModelValue((AddressesViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(MutableLiveData<AddressesViewModel> ViewModel, int fieldId) {
    // fieldId 0 is the all-properties change id; any other field id returns false and leaves
    // dirtyFlags unchanged.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelValue(AddressesViewModel ViewModel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        // Bit 0x2 records that the value object itself reported a change, separate from bit 0x1
        // for the LiveData.
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshots and clears the flags under the lock, so a change that arrives while binding sets
      // fresh bits and triggers another pass instead of being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    LiveData<AddressesViewModel> viewModel = this.viewModel;
    // These defaults apply when the view model or its value is null: buttons disabled with no
    // click listener, null texts, icon 0, and visibility 0, which is View.VISIBLE, for
    // loadingContainer.
    boolean viewModelAddPassengerEnabled = false;
    boolean viewModelRemovePassengerEnabled = false;
    AddPassengerClickListener viewModelOnAddPassengerClick = null;
    RemovePassengerClickListener viewModelOnRemovePassengerClick = null;
    java.lang.String viewModelRemovePassengerContentDescription = null;
    java.lang.String viewModelAddPassengerContentDescription = null;
    java.lang.String viewModelPassengersCountText = null;
    int viewModelAddPassengerIcon = 0;
    int viewModelRemovePassengerIcon = 0;
    int viewModelCanAddPassenger = 0;

    // Any of bits 0x1, 0x2 or 0x4 recomputes every binding. For example, after setViewModel
    // dirtyFlags is 0x1, and 0x1 & 0x7 = 1, so the whole block runs.
    if ((dirtyFlags & 0x7L) != 0) {
      AddressesViewModel viewModelValue = null;
      if (viewModel != null) {
        // read viewModel.getValue()
        viewModelValue = viewModel.getValue();
      }
      // Re-registers slot 1 on whatever value is current, including null, so the binding follows
      // whichever value the LiveData now holds.
      updateRegistration(1, viewModelValue);

      if (viewModelValue != null) {
        viewModelRemovePassengerIcon = viewModelValue.getRemovePassengerIcon();
        if (addPassengerListener == null) {
          addPassengerListener = new AddPassengerClickListener();
        }
        // setViewModel returns the listener itself for a non-null value, so the same instance is
        // reused across passes with its target updated.
        viewModelOnAddPassengerClick = addPassengerListener.setViewModel(viewModelValue);
        if (removePassengerListener == null) {
          removePassengerListener = new RemovePassengerClickListener();
        }
        viewModelOnRemovePassengerClick = removePassengerListener.setViewModel(viewModelValue);
        viewModelRemovePassengerEnabled = viewModelValue.getCanRemovePassenger();
        viewModelRemovePassengerContentDescription = viewModelValue.getRemovePassengerContentDescription();
        viewModelAddPassengerIcon = viewModelValue.getAddPassengerIcon();
        viewModelAddPassengerContentDescription = viewModelValue.getAddPassengerContentDescription();
        // The int from getPlusOneTypesLoadingVisibility ends up as loadingContainer's visibility
        // below.
        viewModelCanAddPassenger = viewModelValue.getPlusOneTypesLoadingVisibility();
        viewModelPassengersCountText = viewModelValue.getPassengersCountText();
        viewModelAddPassengerEnabled = viewModelValue.canAddPassenger();
      }
    }

    if ((dirtyFlags & 0x7L) != 0) {
            // setOnClick installs the listener and sets the view's clickable state from the
            // enabled flag, so a disabled button stays unclickable even with a listener attached.
            ViewBindingAdapter.setOnClick(this.flAddPassengerBtn, viewModelOnAddPassengerClick, viewModelAddPassengerEnabled);
            this.loadingContainer.setVisibility(viewModelCanAddPassenger);
            ViewBindingAdapter.setOnClick(this.flRemovePassengerBtn, viewModelOnRemovePassengerClick, viewModelRemovePassengerEnabled);
            ViewBindingAdapters.bindImageSrc(this.addIcon, viewModelAddPassengerIcon);
            ViewBindingAdapters.bindImageSrc(this.removeIcon, viewModelRemovePassengerIcon);
            TextViewBindingAdapter.setText(this.passengersCountText, viewModelPassengersCountText);

            // Content descriptions are written only when the build SDK level passes this check;
            // otherwise the icons keep their previous descriptions.
            if (getBuildSdkInt() >= 4) {
                this.addIcon.setContentDescription(viewModelAddPassengerContentDescription);
                this.removeIcon.setContentDescription(viewModelRemovePassengerContentDescription);
            }
    }
  }
  // Listener Stub Implementations
  public static class RemovePassengerClickListener implements android.view.View.OnClickListener{
    private AddressesViewModel value;
    /**
     * Points the listener at value and returns this, or null when value is null so the button gets
     * no listener at all.
     */
    public RemovePassengerClickListener setViewModel(AddressesViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the tapped view to the view model that executeBindings last assigned.
      value.onRemovePassengerClick(arg0);
    }
  }
  public static class AddPassengerClickListener implements android.view.View.OnClickListener{
    private AddressesViewModel value;
    public AddPassengerClickListener setViewModel(AddressesViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      value.onAddPassengerClick(arg0);
    }
  }
}
