/*
 * Binds a LiveData-held ToolbarViewModel to the toolbar: the visibility of the logout button, the
 * back, drawer and profile icons, the drawer button and the payment view, the profile icon's image
 * and content description, and the click listeners on four views. Two observations feed it: the
 * LiveData holder on local field 0 (dirty bit 0x1) and the ToolbarViewModel itself on local field
 * 1 (bit 0x2), with 0x4 reserved for a full invalidation. Each change sets a bit under the lock
 * and requests a rebind; executeBindings then clears the bits and rewrites every view, because
 * every branch tests the same 0x7 mask.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import via.rider.binding.ViewBindingAdapters;
import via.rider.components.KioskLogoutButton;
import via.rider.viewmodel.ToolbarViewModel;

public class ToolbarBindingImpl extends ToolbarBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.rlCompletlyVisible, 8);
        sViewsWithIds.put(R.id.rlDrawerMenuButtonInner, 9);
        sViewsWithIds.put(R.id.ivActionMenuDrawer, 10);
        sViewsWithIds.put(R.id.menuDrawerBadge, 11);
        sViewsWithIds.put(R.id.ivGoToReferFriends, 12);
        sViewsWithIds.put(R.id.llProfilePayment, 13);
        sViewsWithIds.put(R.id.rlInRideToolbarView, 14);
        sViewsWithIds.put(R.id.ivActionInRideMenuDrawer, 15);
        sViewsWithIds.put(R.id.tvToolbarInRideHeader, 16);
        sViewsWithIds.put(R.id.tvToolbarInRideSubHeader, 17);
        sViewsWithIds.put(R.id.rlDrawerInRideDoIcon, 18);
        sViewsWithIds.put(R.id.ivInRideDoIcon, 19);
    }
    // variables
    private MenuClickListener mViewModelA1AndroidViewViewOnClickListener;
    private ProfileClickListener mViewModelF1AndroidViewViewOnClickListener;
    private BackClickListener mViewModelZ0AndroidViewViewOnClickListener;
    private DrawerClickListener mViewModelY0AndroidViewViewOnClickListener;

    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;

    public ToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View _view) {
        // Takes a single root view rather than an array and asks mapBindings for 20 slots.
        this(bindingComponent, _view, mapBindings(bindingComponent, _view, 20, sIncludes, sViewsWithIds));
    }
    private ToolbarBindingImpl(DataBindingComponent bindingComponent, View _view, Object[] bindings) {
        // Each argument is a cast of a fixed slot in ToolbarBinding's parameter order; for example
        // slot 4 becomes profileIcon and slot 15 becomes menuIcon, and a slot holding another view
        // type throws ClassCastException.
        super(bindingComponent, _view, 2
            , (KioskLogoutButton) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[13]
            , (android.view.View) bindings[11]
            , (via.rider.components.ToolbarProfilePaymentView) bindings[5]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (via.rider.components.CustomTextView) bindings[16]
            , (via.rider.components.CustomTextView) bindings[17]
            );
        // The eight views cleared here fill exactly slots 0 to 7, the slots that sViewsWithIds
        // does not list.
        this.logoutButton.setTag(null);
        this.profileIcon.setTag(null);
        this.drawerIcon.setTag(null);
        this.backIcon.setTag(null);
        this.visibleLayout.setTag(null);
        this.profilePaymentView.setTag(null);
        this.menuButton.setTag(null);
        this.drawerButton.setTag(null);
        setRootTag(_view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, so only the full-rebind bit stays pending.
                mDirtyFlags = 0x4L;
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
        // Variable id 13 goes to setViewModel; any other id returns false.
        if (13 == variableId) {
            setViewModel((MutableLiveData<ToolbarViewModel>) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<ToolbarViewModel> ViewModel) {
        // Moves the LiveData observation on local field 0 to the new holder before storing it, so
        // value changes reach onViewModelLiveDataChanged.
        updateLiveDataRegistration(0, (MutableLiveData<ToolbarViewModel>) ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 13 is the same variable id that setVariable accepts.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slots are reversed compared with ButtonBindingImpl: here 0 is the LiveData and 1 is
        // the view model registered in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onViewModelLiveDataChanged((MutableLiveData<ToolbarViewModel>) object, fieldId);
            case 1 :
                return onViewModelChanged((ToolbarViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Forwards clicks to onCancelProposalClick; executeBindings attaches it to drawerIcon.
     */
    public static class DrawerClickListener implements android.view.View.OnClickListener{
        private ToolbarViewModel value;
        @Override
        public void onClick(android.view.View arg0) { 
            this.value.onCancelProposalClick(arg0);
        }
        public DrawerClickListener setValue(ToolbarViewModel value) { 
            this.value = value; 
            // Returns null for a null view model, so the view is given no listener.
            return value == null ? null : this;
        }
    }
    
    
    private boolean onViewModelLiveDataChanged(MutableLiveData<ToolbarViewModel> ViewModelLiveData, int fieldId) {
        switch (fieldId) {
            // Property id 0 marks the holder dirty with bit 0x1; other ids are ignored.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onViewModelChanged(ToolbarViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // Property id 0 sets bit 0x2; other ids return false.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Example: the ToolbarViewModel notifies property 0, onViewModelChanged ORs in 0x2, and
        // 0x2 & 0x7 is 2, so every branch below reads fresh values.
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together under the lock keeps changes made during this
            // pass for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so the whole pass works on one holder.
        androidx.lifecycle.MutableLiveData<ToolbarViewModel> viewModelLiveData = mViewModel;
        java.lang.String viewModelR0 = null;
        int viewModelS0 = 0;
        int viewModelJ0 = 0;
        int viewModelL0 = 0;
        via.rider.viewmodel.ToolbarViewModel viewModel = null;
        int viewModelM0 = 0;
        android.view.View.OnClickListener viewModelF1AndroidViewViewOnClickListener = null;
        int viewModelK0 = 0;
        int viewModelT0 = 0;
        android.view.View.OnClickListener viewModelZ0AndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener viewModelY0AndroidViewViewOnClickListener = null;
        int viewModelO0 = 0;
        boolean viewModelW0 = false;
        android.view.View.OnClickListener viewModelA1AndroidViewViewOnClickListener = null;

        // rebind when the live data, the view model or everything is dirty
        if ((dirtyFlags & 0x7L) != 0) {



                // With no holder set, viewModel stays null and the null path below applies.
                if (viewModelLiveData != null) {
                    // read viewModel
                    viewModel = viewModelLiveData.getValue();
                }
                // Re-registers local field 1 on every pass so onViewModelChanged follows the
                // current view model; null removes the old observation.
                updateRegistration(1, viewModel);


                if ((dirtyFlags & 0x7L) != 0) {

                        // With a null view model every int stays 0, which equals View.VISIBLE, so
                        // the logout button, icons, payment view and drawer button become visible
                        // while all listeners are null and the profile icon is not clickable.
                        if (viewModel != null) {
                            // read viewModel.getPrescheduleProposalVisibility()
                            viewModelJ0 = viewModel.getPrescheduleProposalVisibility();
                            // read viewModel.getSetOnMapVisibility()
                            viewModelL0 = viewModel.getSetOnMapVisibility();
                            // read viewModel.getManualSelectionVisibility()
                            viewModelK0 = viewModel.getManualSelectionVisibility();
                            // read viewModel.getSubServiceVisibility()
                            viewModelO0 = viewModel.getSubServiceVisibility();
                        }
                }
                if ((dirtyFlags & 0x7L) != 0) {

                        // isWavToggleRequesting becomes the profile icon's clickable flag in
                        // setOnClick.
                        if (viewModel != null) {
                            // read viewModel.isWavToggleRequesting()
                            viewModelW0 = viewModel.isWavToggleRequesting();
                        }
                }
                if ((dirtyFlags & 0x7L) != 0) {
                    if(mViewModelA1AndroidViewViewOnClickListener == null) {
                        mViewModelA1AndroidViewViewOnClickListener = new MenuClickListener();
                    }
                    // One MenuClickListener serves both menuButton and drawerButton.
                    viewModelA1AndroidViewViewOnClickListener = mViewModelA1AndroidViewViewOnClickListener.setValue(viewModel);
                }
                if ((dirtyFlags & 0x7L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.getWavContentDescription()
                            viewModelR0 = viewModel.getWavContentDescription();
                        }
                }
                if ((dirtyFlags & 0x7L) != 0) {
                    if(mViewModelZ0AndroidViewViewOnClickListener == null) {
                        mViewModelZ0AndroidViewViewOnClickListener = new BackClickListener();
                    }
                    viewModelZ0AndroidViewViewOnClickListener = mViewModelZ0AndroidViewViewOnClickListener.setValue(viewModel);
                }
                if ((dirtyFlags & 0x7L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.getWavToggleIcon()
                            viewModelT0 = viewModel.getWavToggleIcon();
                        }
                }
                if ((dirtyFlags & 0x7L) != 0) {
                    if(mViewModelF1AndroidViewViewOnClickListener == null) {
                        mViewModelF1AndroidViewViewOnClickListener = new ProfileClickListener();
                    }
                    viewModelF1AndroidViewViewOnClickListener = mViewModelF1AndroidViewViewOnClickListener.setValue(viewModel);
                }
                if ((dirtyFlags & 0x7L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.getFeatureFlagVisibility()
                            viewModelM0 = viewModel.getFeatureFlagVisibility();
                        }
                }
                if ((dirtyFlags & 0x7L) != 0) {
                    if(mViewModelY0AndroidViewViewOnClickListener == null) {
                        mViewModelY0AndroidViewViewOnClickListener = new DrawerClickListener();
                    }
                    viewModelY0AndroidViewViewOnClickListener = mViewModelY0AndroidViewViewOnClickListener.setValue(viewModel);
                }
                if ((dirtyFlags & 0x7L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.getWavToggleMapVisibility()
                            viewModelS0 = viewModel.getWavToggleMapVisibility();
                        }
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Every write below runs on any dirty bit, so a change to any one value rewrites all
            // of these view properties.
            this.logoutButton.setVisibility(viewModelM0);
            ViewBindingAdapters.bindImageSrc(this.profileIcon, viewModelT0);
            this.profileIcon.setVisibility(viewModelS0);
            // Unlike the plain setOnClickListener calls below, the clickable state here follows
            // isWavToggleRequesting.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.profileIcon, viewModelF1AndroidViewViewOnClickListener, viewModelW0);
            this.drawerIcon.setOnClickListener(viewModelY0AndroidViewViewOnClickListener);
            this.drawerIcon.setVisibility(viewModelJ0);
            this.backIcon.setOnClickListener(viewModelZ0AndroidViewViewOnClickListener);
            this.backIcon.setVisibility(viewModelL0);
            this.profilePaymentView.setVisibility(viewModelO0);
            this.menuButton.setOnClickListener(viewModelA1AndroidViewViewOnClickListener);
            this.drawerButton.setOnClickListener(viewModelA1AndroidViewViewOnClickListener);
            this.drawerButton.setVisibility(viewModelK0);
            // The content description is written only when the build SDK reported by
            // getBuildSdkInt is 4 or higher.
            if(getBuildSdkInt() >= 4) {
                this.profileIcon.setContentDescription(viewModelR0);
            }
        }
    }
    public static class BackClickListener implements android.view.View.OnClickListener{
        private ToolbarViewModel value;
        @Override
        public void onClick(android.view.View arg0) { 
            // Forwards to onBackClick; attached to backIcon.
            this.value.onBackClick(arg0);
        }
        public BackClickListener setValue(ToolbarViewModel value) { 
            this.value = value; 
            return value == null ? null : this;
        }
    }
    public static class ProfileClickListener implements android.view.View.OnClickListener{
        private ToolbarViewModel value;
        @Override
        public void onClick(android.view.View arg0) { 
            // Forwards to onWavButtonClick; attached to profileIcon.
            this.value.onWavButtonClick(arg0);
        }
        public ProfileClickListener setValue(ToolbarViewModel value) { 
            this.value = value; 
            return value == null ? null : this;
        }
    }
    public static class MenuClickListener implements android.view.View.OnClickListener{
        private ToolbarViewModel value;
        @Override
        public void onClick(android.view.View arg0) { 
            // Forwards to onDrawerToggleClick from either menuButton or drawerButton.
            this.value.onDrawerToggleClick(arg0);
        }
        public MenuClickListener setValue(ToolbarViewModel value) { 
            this.value = value; 
            return value == null ? null : this;
        }
    }

}
