/*
 * Binds a layout with no view fields of its own to a LiveData-held ProposalViewModel, on top of
 * the BaseLayoutBinding base. It follows the dirty-flag protocol: 0x1 marks a change reported by
 * the holder observed on local field 0, 0x2 marks a full invalidation, and executeBindings clears
 * the flags without updating any view.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.ProposalViewModel;

public class ProposalBindingImpl extends BaseLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1L;

    public ProposalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] _views) {
        // Zero binding slots are mapped, so the bindings array passed on holds no views.
        this(bindingComponent, _views, mapBindings(bindingComponent, _views, 0, sIncludes, sViewsWithIds));
    }
    private ProposalBindingImpl(DataBindingComponent bindingComponent, View[] _views, Object[] bindings) {
        super(bindingComponent, _views[0], 1);
        setRootTag(_views);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with the full-rebind bit 0x2.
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
        // Variable id 11 is claimed and returns true; any other id returns false.
        if (11 == variableId) {
            setViewModel((MutableLiveData<ProposalViewModel>) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    public void setViewModel(@Nullable MutableLiveData<ProposalViewModel> ViewModel) {
        
	}
	
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onProposalChanged((MutableLiveData<ProposalViewModel>) object, fieldId);
        }
        return false;
    }
    /**
     * Only property id 0 sets the dirty bit; other ids return false and cause no rebind.
     */
    private boolean onProposalChanged(MutableLiveData<ProposalViewModel> ProposalViewModel, int fieldId) {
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
        // After this, hasPendingBindings reports false until another change sets a bit.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
