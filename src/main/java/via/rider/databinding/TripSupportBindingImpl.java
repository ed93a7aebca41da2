/*
 * Connects a trip support layout to the data binding framework while writing nothing to its views.
 * The constructor maps four views, keeps the root layout in a private field and requests a full
 * pass; setVariable accepts one variable id, observed-field callbacks on slot 0 set a dirty bit,
 * and executeBindings clears all bits at once.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.TripSupportViewModel;

public class TripSupportBindingImpl extends TripSupportBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // These three views have no binding tags and are found by id, filling slots 1 to 3; slot 0 is
    // the tagged root.
    sViewsWithIds.put(R.id.tvTripSupportGetHelpButton, 1);
    sViewsWithIds.put(R.id.tvTripSupportNotificationDot, 2);
    sViewsWithIds.put(R.id.ivTripSupportIcon, 3);
  }

  private long mDirtyFlags = -1L;

  public TripSupportBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View view) {
    // Four slots: root layout at 0, help button at 1, notification dot at 2, icon at 3.
    this(bindingComponent, view, mapBindings(bindingComponent,
        view, 4, sIncludes, sViewsWithIds));
  }

  private TripSupportBindingImpl(DataBindingComponent bindingComponent, View view,
      Object[] bindings) {
    // One observed field, slot 0.
    super(bindingComponent, view, 1
        , (ImageView) bindings[3]
        , (CustomTextView) bindings[1]
        , (CustomTextView) bindings[2]
        );
    // The root is held in this class rather than the base, taken from slot 0.
    this.rootLayout = (RelativeLayout) bindings[0]
    ;
    // Removes the binding tag mapBindings used to find the root.
    this.rootLayout.setTag(null);
    setRootTag(view);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 2 is the invalidate-all bit.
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
    // 7 is the trip support variable's property id; other ids return false.
    if (7 == variableId) {
      setTripSupport((MutableLiveData<TripSupportViewModel>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setTripSupport(@Nullable MutableLiveData<TripSupportViewModel> tripSupport) {
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Slot 0 callbacks go to the trip support handler.
        return onChangeTripSupport((MutableLiveData<TripSupportViewModel>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeTripSupport(MutableLiveData<TripSupportViewModel> TripSupport,
      int fieldId) {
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
    // Clears every bit without touching any view, so hasPendingBindings returns false afterward.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  /**
   * Assigned once in the constructor from slot 0 of the bindings array.
   */
  @NonNull
  private final RelativeLayout rootLayout;
}
