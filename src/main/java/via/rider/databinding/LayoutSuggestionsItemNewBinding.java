/*
 * Concrete binding for the suggestion row layout. Views at indices 1 to 5 are found by resource ID
 * and handed to ItemSuggestionBinding, while the root LinearLayout at index 0 is kept privately. A
 * view model variable is accepted, but no view reads from it, so executeBindings only clears the
 * dirty bits.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

public class LayoutSuggestionsItemNewBinding extends ItemSuggestionBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // IDs map to slots 1 to 5; slot 0 holds the tagged root, giving the six slots used in
    // mapBindings below.
    sViewsWithIds.put(R.id.favorite_suggestion_ic, 1);
    sViewsWithIds.put(R.id.favorite_suggestion_name, 2);
    sViewsWithIds.put(R.id.favorite_suggestion_address, 3);
    sViewsWithIds.put(R.id.rlAddToFavorite, 4);
    sViewsWithIds.put(R.id.ivAddToFavorite, 5);
  }
  // views
  @NonNull
  private final LinearLayout suggestionContainer;

  // Control
  private long dirtyFlags = -1;

  public LayoutSuggestionsItemNewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private LayoutSuggestionsItemNewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot count 1 reserves one observable slot. The mapping is positional, for example
    // bindings[3] becomes suggestionDescription and bindings[1] becomes suggestionIcon.
    super(bindingComponent, root, 1
          , (CustomTextView) bindings[3]
          , (ImageView) bindings[1]
          , (CustomTextView) bindings[2]
          , (ImageView) bindings[5]
          , (RelativeLayout) bindings[4]
          );
    // The root container has no public field, so outside this class it is reachable only through
    // getRoot().
    this.suggestionContainer = (LinearLayout) bindings[0];
    this.suggestionContainer.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          // Bit 0x2 is the invalidate-all flag; bit 0x1 is set by onChangeViewModel for slot 0.
          dirtyFlags = 0x2L;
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
    if (1 == variableId) {
      // Returns true for id 1 even though setViewModel stores nothing, so callers see the variable
      // as accepted.
      setViewModel((MutableLiveData<AddressesViewModel>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel((MutableLiveData<AddressesViewModel>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(MutableLiveData<AddressesViewModel> ViewModel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

    /**
     * ItemSuggestionBinding declares no setViewModel, so this public method is reached either
     * directly or through setVariable with id 1.
     */
    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> ViewModel) {
        // The layout binds nothing to the view model.
    }
}
