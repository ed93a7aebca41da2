/*
 * Implements the single-image binding: the constructor maps one view slot, stores the ImageView,
 * clears its tag and then invalidates so that a first binding pass is scheduled. Dirty bit 0x1
 * marks a change reported by the LiveData holder on local field 0, and 0x2 marks a full
 * invalidation; executeBindings clears both without touching the image.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.TripSupportViewModel;

public class SingleImageBindingImpl extends SingleImageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1L;

    public SingleImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] _views) {
        // One binding slot; slot 0 must be the ImageView cast in the private constructor, or the
        // cast throws ClassCastException.
        this(bindingComponent, _views, mapBindings(bindingComponent, _views, 1, sIncludes, sViewsWithIds));
    }
    private SingleImageBindingImpl(DataBindingComponent bindingComponent, View[] _views, Object[] bindings) {
        // A local field count of 1 matches the single LiveData case handled in onFieldChange.
        super(bindingComponent, _views[0], 1
            , (android.widget.ImageView) bindings[0]
            );
        this.imageView.setTag(null);
        setRootTag(_views);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so only the full-rebind bit remains.
                mDirtyFlags = 0x2L;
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
        // Variable id 7 is accepted; any other id returns false.
        if (7 == variableId) {
            setViewModel((MutableLiveData<TripSupportViewModel>) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<TripSupportViewModel> ViewModel) {
        
	}
	
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onViewModelLiveDataChanged((MutableLiveData<TripSupportViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelLiveDataChanged(MutableLiveData<TripSupportViewModel> ViewModelLiveData, int fieldId) {
        // Only property id 0 marks the holder dirty; any other id is ignored and returns false.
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

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
