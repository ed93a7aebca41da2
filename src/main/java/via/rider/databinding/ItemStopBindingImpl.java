/*
 * Binds a MutableLiveData of AddressesViewModel to a stop item. Icon clicks go to
 * onDismissPoiClick; button clicks go to onPoiSelectClick, and the button takes its background and
 * text from isSetOriginState. The LiveData is local field 1 and the AddressesViewModel inside it
 * field 0; a change to either, or a call to setViewModel, sets a dirty bit and requests a rebind.
 * executeBindings snapshots and clears the bits, reads the value once and updates the icon and the
 * button; the four text views are mapped but not bound here. Both click listeners are created once
 * and reused.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import hall.georgia.R;

import via.rider.viewmodel.AddressesViewModel;

public class ItemStopBindingImpl extends ItemStopBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    // These text views have no bindings, so they are located by id rather than by tag, and the
    // constructor leaves their tags alone.
    sViewsWithIds.put(R.id.tvTitle, 3);
    sViewsWithIds.put(R.id.tvDescription, 4);
    sViewsWithIds.put(R.id.tvPoiId, 5);
    sViewsWithIds.put(R.id.tvPoiLink, 6);
  }

  /**
   * Both listeners are created on the first pass with a non-null view model and after that only
   * retargeted through setValue.
   */
  private PrimaryClickListener primaryClickListener;
  private SecondaryClickListener secondaryClickListener;
  /**
   * Bits: 0x1 means the AddressesViewModel changed, 0x2 the LiveData was set or changed, and 0x4 a
   * full rebind. Higher bits appear only in the local copy inside executeBindings.
   */
  private long dirtyFlags = -1;

  public ItemStopBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots in all: the root, the icon, the button and the four text views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ItemStopBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root RelativeLayout, and the four texts come from slots 3 to 6 as
    // sViewsWithIds numbers them.
    super(bindingComponent, root, 2
        , (android.widget.ImageView) bindings[1]
        , (via.rider.components.CustomButton) bindings[2]
        , (android.widget.RelativeLayout) bindings[0]
        , (via.rider.components.CustomTextView) bindings[3]
        , (via.rider.components.CustomTextView) bindings[4]
        , (via.rider.components.CustomTextView) bindings[5]
        , (via.rider.components.CustomTextView) bindings[6]
    );
    this.ivIcon.setTag(null);
    this.btnAction.setTag(null);
    this.poiSelectionMain.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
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
    // Only variable id 1 is accepted; it matches the id passed to notifyPropertyChanged.
    if (1 == variableId) {
      setViewModel((androidx.lifecycle.MutableLiveData<AddressesViewModel>) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the AddressesViewModel registered in executeBindings, and slot 1 is the LiveData
    // registered in setViewModel.
    switch (localFieldId) {
      case 0:
        return onViewModelValueChanged((AddressesViewModel) object, fieldId);
      case 1:
        return onViewModelChanged((androidx.lifecycle.MutableLiveData<AddressesViewModel>) object, fieldId);
    }
    return false;
  }

  private boolean onViewModelValueChanged(AddressesViewModel ViewModel, int fieldId) {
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

  private boolean onViewModelChanged(androidx.lifecycle.MutableLiveData<AddressesViewModel> ViewModel,
      int fieldId) {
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
  public void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<AddressesViewModel> ViewModel) {
    // Registered in slot 1 before the field is stored, so a new value posted to the LiveData sets
    // 0x2 and requests a pass.
    updateLiveDataRegistration(1, ViewModel);
    this.viewModel = ViewModel;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String viewModel_IsSetOriginStateBtnActionAndroidStringPoi_confirm_dropoffViewModel_IsSetOriginStateBtnActionAndroidStringPoi_confirm_pickup = null;
    android.graphics.drawable.Drawable viewModel_IsSetOriginStateBtnActionAndroidDrawableBtn_set_dropoffViewModel_IsSetOriginStateBtnActionAndroidDrawableBtn_set_pickup = null;
    SecondaryClickListener viewModelOnDismissPoiClick = null;
    PrimaryClickListener viewModelOnPoiSelectClick = null;
    // Stays false when there is no view model, which selects the drop-off drawable and string
    // below.
    boolean viewModelIsSetOriginState = false;
    via.rider.viewmodel.AddressesViewModel viewModelValue = null;
    androidx.lifecycle.MutableLiveData<AddressesViewModel> viewModel = this.viewModel;

    if ((dirtyFlags & 0x7L) != 0) {


      if (viewModel != null) {
        // read viewModel.getValue()
        viewModelValue = viewModel.getValue();
      }
      // Points slot 0 at the AddressesViewModel now inside the LiveData, dropping the one watched
      // before.
      updateRegistration(0, viewModelValue);


      if (viewModelValue != null) {
        // read viewModel::onDismissPoiClick
        if (secondaryClickListener == null) {
          secondaryClickListener = new SecondaryClickListener();
        }
        // setValue returns this listener aimed at the current view model; the null case never gets
        // here, so without a view model the icon's listener stays null.
        viewModelOnDismissPoiClick = secondaryClickListener.setValue(viewModelValue);
        // read viewModel::onPoiSelectClick
        if (primaryClickListener == null) {
          primaryClickListener = new PrimaryClickListener();
        }
        viewModelOnPoiSelectClick = primaryClickListener.setValue(viewModelValue);
        // read viewModel.isSetOriginState
        viewModelIsSetOriginState = viewModelValue.isSetOriginState();
      }
      // This repeats the outer test and so always passes. It records in the local copy which
      // branch of isSetOriginState applies (0x10 and 0x40 for true, 0x8 and 0x20 for false),
      // leaving the field untouched.
      if ((dirtyFlags & 0x7L) != 0) {
        if (viewModelIsSetOriginState) {
          dirtyFlags |= 0x10L;
          dirtyFlags |= 0x40L;
        }
        else {
          dirtyFlags |= 0x8L;
          dirtyFlags |= 0x20L;
        }
      }

      // read AppCompatResources.getDrawable(btnAction.getContext(), viewModel.isSetOriginState ? R.drawable.btn_set_pickup : R.drawable.btn_set_dropoff)
      viewModel_IsSetOriginStateBtnActionAndroidDrawableBtn_set_dropoffViewModel_IsSetOriginStateBtnActionAndroidDrawableBtn_set_pickup = androidx.appcompat.content.res.AppCompatResources.getDrawable(btnAction.getContext(), viewModelIsSetOriginState ? R.drawable.btn_set_pickup : R.drawable.btn_set_dropoff);
      // read viewModel.isSetOriginState ? btnAction.getResources().getString(R.string.poi_confirm_pickup) : btnAction.getResources().getString(R.string.poi_confirm_dropoff)
      viewModel_IsSetOriginStateBtnActionAndroidStringPoi_confirm_dropoffViewModel_IsSetOriginStateBtnActionAndroidStringPoi_confirm_pickup = viewModelIsSetOriginState ? btnAction.getResources().getString(R.string.poi_confirm_pickup) : btnAction.getResources().getString(R.string.poi_confirm_dropoff);
    }

    // Example: with a null LiveData value, neither view gets a listener, and the button gets the
    // btn_set_dropoff background and the poi_confirm_dropoff text. A value with isSetOriginState
    // true gives btn_set_pickup and poi_confirm_pickup instead.
    if ((dirtyFlags & 0x7L) != 0) {
      this.ivIcon.setOnClickListener(viewModelOnDismissPoiClick);
      androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.btnAction, viewModel_IsSetOriginStateBtnActionAndroidDrawableBtn_set_dropoffViewModel_IsSetOriginStateBtnActionAndroidDrawableBtn_set_pickup);
      this.btnAction.setOnClickListener(viewModelOnPoiSelectClick);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnAction, viewModel_IsSetOriginStateBtnActionAndroidStringPoi_confirm_dropoffViewModel_IsSetOriginStateBtnActionAndroidStringPoi_confirm_pickup);
    }
  }


  /**
   * Forwards a button click to onPoiSelectClick on the view model stored by the last setValue;
   * executeBindings keeps one instance and retargets it on each pass.
   */
  public static class PrimaryClickListener implements android.view.View.OnClickListener {

    private AddressesViewModel value;

    public PrimaryClickListener setValue(AddressesViewModel value) {
      this.value = value;
      // A null result lets setOnClickListener remove the handler when there is no view model.
      return value == null ? null : this;
    }

    @Override
    public void onClick(android.view.View arg0) {
      this.value.onPoiSelectClick(arg0);
    }
  }

  /**
   * Uses the same pattern as PrimaryClickListener but forwards icon clicks to onDismissPoiClick.
   */
  public static class SecondaryClickListener implements android.view.View.OnClickListener {

    private AddressesViewModel value;

    public SecondaryClickListener setValue(AddressesViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }

    @Override
    public void onClick(android.view.View arg0) {
      this.value.onDismissPoiClick(arg0);
    }
  }
}
