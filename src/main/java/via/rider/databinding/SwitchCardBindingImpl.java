/*
 * Connects a card with a switch to the data binding framework while writing nothing to the views.
 * It keeps dirty bits so hasPendingBindings reports owed work, routes observed-field callbacks
 * from slot 0 to a handler that sets bit 1, and executeBindings clears all bits in one step.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import via.rider.viewmodel.IdleViewModel3;

public class SwitchCardBindingImpl extends SwitchCardBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The switch has no binding tag, so mapBindings finds it by id and places it in slot 1.
    sViewsWithIds.put(R.id.switchBtn, 1);
  }

  /**
   * All bits set until the constructor's invalidateAll narrows them to bit 2.
   */
  private long mDirtyFlags = -1L;

  public SwitchCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View[] roots) {
    // Two slots: the card at 0 and the switch at 1.
    this(bindingComponent, roots, mapBindings(bindingComponent,
        roots, 2, sIncludes, sViewsWithIds));
  }

  private SwitchCardBindingImpl(DataBindingComponent bindingComponent, View[] roots,
      Object[] bindings) {
    // One observed field, slot 0.
    super(bindingComponent, roots[0], 1
        , (CardView) bindings[0]
        , (Switch) bindings[1]
        );
    // Only the card carries a binding tag, so only its tag is cleared.
    this.card.setTag(null);
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 2 is the invalidate-all bit; executeBindings clears it like any other.
        mDirtyFlags = 2L;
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
    // 6 is the view model's property id; other ids return false.
    if (6 == variableId) {
      setViewModel((MutableLiveData<IdleViewModel3>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable MutableLiveData<IdleViewModel3> ViewModel) {
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Slot 0 callbacks go to the live-data handler.
        return onChangeViewModel((MutableLiveData<IdleViewModel3>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModel(MutableLiveData<IdleViewModel3> ViewModel, int fieldId) {
    // Field id 0 marks a whole-object change and sets bit 1; other ids are ignored.
    if (fieldId != 0) {
      return false;
    }
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    // Clears every pending bit without touching any view, so hasPendingBindings returns false
    // afterward.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  /* flag mapping
      flag 0 (0x1L): ViewModel
      flag 1 (0x2L): invalidate all
    flag mapping end*/
}
