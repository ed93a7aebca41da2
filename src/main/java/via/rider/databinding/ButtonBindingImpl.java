/*
 * Binds an IdleViewModel2, held in a MutableLiveData, to the pickup button's enabled state, text,
 * click handler and clickability. Calling setViewModel, getting a new LiveData value or getting a
 * notification from the view model each sets a bit in mDirtyFlags and requests a rebind: 0x1 for
 * the view model, 0x2 for the LiveData holder or its value, and 0x4 for a full invalidation.
 * executeBindings takes and clears those bits under the object lock and then rewrites the button.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.IdleViewModel2;

public class ButtonBindingImpl extends ButtonBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // variables
    private ButtonClickListener mViewModelU0AndroidViewViewOnClickListener;

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x4 before any
     * binding runs.
     */
    private long mDirtyFlags = -1L;

    public ButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] _views) {
        // mapBindings fills a one-slot array, and slot 0 must hold the CustomButton that the
        // private constructor casts.
        this(bindingComponent, _views, mapBindings(bindingComponent, _views, 1, sIncludes, sViewsWithIds));
    }
    private ButtonBindingImpl(DataBindingComponent bindingComponent, View[] _views, Object[] bindings) {
        super(bindingComponent, _views[0], 2
            , (via.rider.components.CustomButton) bindings[0]
            );
        this.btnSetPickup.setTag(null);
        setRootTag(_views);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so earlier bits are replaced by the full-rebind bit.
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
        // Only variable id 5 is accepted; any other id returns false so the caller knows it was
        // not set here.
        if (5 == variableId) {
            setViewModel((MutableLiveData<IdleViewModel2>) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<IdleViewModel2> ViewModel) {
        // Registering local field 1 first moves the LiveData observation to the new holder, so its
        // later value changes reach onViewModelLiveDataChanged.
        updateLiveDataRegistration(1, (MutableLiveData<IdleViewModel2>) ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the IdleViewModel2 registered in executeBindings, and local field 1 is
        // the LiveData registered in setViewModel; a true result asks the base class to rebind.
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((IdleViewModel2) object, fieldId);
            case 1 :
                return onViewModelLiveDataChanged((MutableLiveData<IdleViewModel2>) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelChanged(IdleViewModel2 ViewModel, int fieldId) {
        // Only property id 0 marks the view model dirty; changes reported under any other id are
        // ignored.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Forwards clicks to the held view model's onSetOriginClick.
     */
    public static class ButtonClickListener implements android.view.View.OnClickListener{
        private IdleViewModel2 value;
        @Override
        public void onClick(android.view.View arg0) { 
            this.value.onSetOriginClick(arg0);
        }
        public ButtonClickListener setValue(IdleViewModel2 value) { 
            this.value = value; 
            // Returns null for a null view model, so the button is left with no click listener.
            return value == null ? null : this;
        }
    }
    
    
    private boolean onViewModelLiveDataChanged(MutableLiveData<IdleViewModel2> ViewModelLiveData, int fieldId) {
        switch (fieldId) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so flags set while this pass runs schedule
            // another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<IdleViewModel2> viewModelLiveData = mViewModel;
        boolean viewModelO0 = false;
        java.lang.String viewModelJ0 = null;
        boolean viewModelN0 = false;
        via.rider.viewmodel.IdleViewModel2 viewModel = null;
        android.view.View.OnClickListener viewModelU0AndroidViewViewOnClickListener = null;

        // rebind when the view model, the live data or everything is dirty
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModelLiveData != null) {
                    // read viewModel
                    viewModel = viewModelLiveData.getValue();
                }
                // Re-registers local field 0 on every pass so notifications come from the current
                // view model; passing null drops the old registration.
                updateRegistration(0, viewModel);


                if ((dirtyFlags & 0x7L) != 0) {

                        // With no view model the three values keep their defaults, so the button
                        // ends up disabled, with null text and not clickable.
                        if (viewModel != null) {
                            // read viewModel.isSetOriginButtonClickable()
                            viewModelN0 = viewModel.isSetOriginButtonClickable();
                            // read viewModel.isSetOriginEnabled()
                            viewModelO0 = viewModel.isSetOriginEnabled();
                            // read viewModel.getOriginButtonText()
                            viewModelJ0 = viewModel.getOriginButtonText();
                        }
                }
                if ((dirtyFlags & 0x7L) != 0) {
                    if(mViewModelU0AndroidViewViewOnClickListener == null) {
                        mViewModelU0AndroidViewViewOnClickListener = new ButtonClickListener();
                    }
                    viewModelU0AndroidViewViewOnClickListener = mViewModelU0AndroidViewViewOnClickListener.setValue(viewModel);
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.btnSetPickup.setEnabled(viewModelO0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnSetPickup, viewModelJ0);
            // setOnClick sets both the listener and whether the button is clickable, the latter
            // taken from isSetOriginButtonClickable.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.btnSetPickup, viewModelU0AndroidViewViewOnClickListener, viewModelN0);
        }
    }
}
