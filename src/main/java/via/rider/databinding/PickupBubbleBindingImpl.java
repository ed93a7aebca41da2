/*
 * Keeps a pickup marker, a side icon and a floating bubble in step with a live-data IdleViewModel.
 * setViewModel or setVariable registers an observer on the live data, records a dirty bit and asks
 * for a rebind; change callbacks from the live data or from its current value arrive through
 * onFieldChange and set further bits. executeBindings takes and clears those bits under a lock,
 * reads the current model once, pushes enabled state, icon, visibility and bubble animation into
 * the views, and hands the live data itself to the bubble. The bubble writes back through an
 * inverse listener that copies its own model into the bound live data.
 */
package via.rider.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.viewmodel.ViewModelAttrBinding;
import via.rider.binding.ViewBindingAdapters;
import via.rider.refactoring.components.PickupDropoffFloatingBubble;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.IdleViewModel;

public class PickupBubbleBindingImpl extends PickupBubbleBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // Copies the bubble's view model back into the bound live data
  private InverseBindingListener viewModelListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Runs when the bubble signals its view model changed; it reads the bubble's current value
      // and stores it into whatever live data is bound at that moment.
      LiveData bubbleViewModelLiveData = bubble.getViewModelLiveData();
      MutableLiveData<IdleViewModel> viewModel1 = mViewModel;
      // With no live data bound, the bubble's change is dropped rather than stored.
      boolean viewModelJavaLangObjectNull1 = (viewModel1) != (null);
      if (viewModelJavaLangObjectNull1) {
        viewModel1.setValue(((IdleViewModel) bubbleViewModelLiveData.getValue()));
      }
    }
  };
  /**
   * Starts with every bit set; the constructor then narrows it to the invalidate-all bit.
   */
  private long mDirtyFlags = -1L;

  public PickupBubbleBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View[] roots) {
    // Reserves three binding slots, which the private constructor reads as bubble at 0, marker at
    // 1 and right icon at 2.
    this(bindingComponent, roots, mapBindings(bindingComponent,
        roots, 3, sIncludes, sViewsWithIds));
  }

  private PickupBubbleBindingImpl(DataBindingComponent bindingComponent, View[] roots,
      Object[] bindings) {
    // Two observed fields: slot 0 is the live data and slot 1 is the view model value it currently
    // holds.
    super(bindingComponent, roots[0], 2
        , (ImageView) bindings[1]
        , (ImageView) bindings[2]
        , (PickupDropoffFloatingBubble) bindings[0]
        );
    // Fails early if the binding component cannot supply the custom adapters that executeBindings
    // casts to.
    ensureBindingComponentIsNotNull(ViewBindingAdapters.class);
    // Clearing the tags removes the binding markers mapBindings used to find these views.
    this.ivPickUpMarker.setTag(null);
    this.rightIcon.setTag(null);
    this.bubble.setTag(null);
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 4 alone is enough for a full pass because each mask tested in executeBindings (7, 5
        // and 4) includes it; it is also the only bit that attaches the inverse listener.
        mDirtyFlags = 4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any bit left unconsumed means a rebind is still owed.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 3 is the property id of the view model variable; any other id is left unhandled and reported
    // as false.
    if (3 == variableId) {
      setViewModel((MutableLiveData<IdleViewModel>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable MutableLiveData<IdleViewModel> viewModel) {
    // Registers on slot 0 before storing so the observer moves from the old live data to the new
    // one; a null argument just drops the observation.
    updateLiveDataRegistration(0, viewModel);
    this.mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    // Notifies listeners of the binding itself about property id 3, separately from the view
    // rebind requested next.
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Routes callbacks by observed slot: 0 is the live data, 1 is its current value.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel((MutableLiveData<IdleViewModel>) object, fieldId);
      case 1 :
        return onChangeViewModelField((IdleViewModel) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModel(MutableLiveData<IdleViewModel> viewModel, int fieldId) {
    // Only a whole-object change, field id 0, marks the binding dirty; other field ids return
    // false and cause no rebind.
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      // A new value in the live data sets the same bit as replacing the live data, so the bubble
      // is handed the live data again on the next pass.
      mDirtyFlags |= 1L;
    }
    return true;
  }

  private boolean onChangeViewModelField(IdleViewModel ViewModelfield, int fieldId) {
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      // Bit 2 covers changes inside the current value; it reaches the view updates but not the
      // bubble reassignment guarded by mask 5.
      mDirtyFlags |= 2L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the flags under the lock lets changes that arrive during this pass set
      // fresh bits for the next one instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MutableLiveData<IdleViewModel> viewModel = mViewModel;

    Drawable viewModelMarkerIcon1 = null;
    AnimatedVisibility viewModelAnimator3 = null;
    boolean viewModelIsCenterInZone4 = false;
    IdleViewModel viewModel2 = null;
    int viewModelBubbleVisibility1 = 0;

    // Mask 7 covers all three bits, so any change re-reads the model.
    if ((dirtyFlags & 0x7L) != 0) {
      if (viewModel != null) {
        viewModel2 = viewModel.getValue();
      } else {
        viewModel2 = null;
      }

      // Re-points slot 1 at the current value, so the binding observes the newest model and stops
      // observing the one it replaced; a null value leaves nothing observed.
      updateRegistration(1, viewModel2);
      if (viewModel2 != null) {
        viewModelAnimator3 = viewModel2.getBubbleAnimation();
        viewModelMarkerIcon1 = viewModel2.getMarkerIcon();
        viewModelIsCenterInZone4 = viewModel2.isInZone();
        viewModelBubbleVisibility1 = viewModel2.getBubbleVisibility();
      }
    }
    // With no model the views get defaults: disabled, no drawable, visibility 0 (View.VISIBLE) and
    // a null animation.
    if ((dirtyFlags & 0x7L) != 0) {
      this.ivPickUpMarker.setEnabled(viewModelIsCenterInZone4);
      ImageViewBindingAdapter.setImageDrawable(this.ivPickUpMarker, viewModelMarkerIcon1);
      this.ivPickUpMarker.setVisibility(viewModelBubbleVisibility1);
      this.rightIcon.setEnabled(viewModelIsCenterInZone4);
      this.rightIcon.setVisibility(viewModelBubbleVisibility1);
      ((ViewBindingAdapters) mBindingComponent.getBindingAdapters()).bindAnimatedVisibility(this.bubble, viewModelAnimator3);
    }
    // Mask 5 skips value-only changes: flags 2 gives 2 & 5 = 0, so the bubble keeps its live data,
    // while flags 1 gives 1 & 5 = 1 and it is set again.
    if ((dirtyFlags & 0x5L) != 0) {
      this.bubble.setViewModel(viewModel);
    }
    // Only the invalidate-all bit attaches the inverse listener, so it is wired from the
    // constructor and on later invalidateAll calls, not on ordinary changes.
    if ((dirtyFlags & 0x4L) != 0) {
      this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.bubble, viewModelListener);
    }
  }
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): viewModel value
      flag 2 (0x4L): invalidate all
    flag mapping end*/
}
