/*
 * Binds the plus-one types sheet onto BaseSheetBinding. The public constructor has mapBindings
 * fill 8 slots, where slot 0 is the container and slots 1 to 7 come from view IDs, and passes them
 * to the base class. Change tracking uses one observed field: at index 0, an AddressesViewModel
 * LiveData change sets bit 1, and invalidateAll sets bit 2. executeBindings only clears these bits
 * and updates no view.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;

import hall.georgia.R;

import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.AddressesViewModel;

public class PlusOneTypesBinding extends BaseSheetBinding {

    @Nullable
    private final static ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private final static SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.llChangePlusOneTypesCollapsedTop, 1);
        sViewsWithIds.put(R.id.flDraggingArrowButton, 2);
        sViewsWithIds.put(R.id.tvHeaderSubtitle, 3);
        sViewsWithIds.put(R.id.lavLottieLoadingProgress, 4);
        sViewsWithIds.put(R.id.svMain, 5);
        sViewsWithIds.put(R.id.llChangePassengersList, 6);
        sViewsWithIds.put(R.id.footer, 7);
    }

    /**
     * Starts at -1 so every bit is pending; the constructor's invalidateAll then sets it to 2.
     * Guarded by the instance lock.
     */
    private long dirtyFlags = -1L;

    public PlusOneTypesBinding(@Nullable DataBindingComponent component, @NonNull View rootView) {
        this(component, rootView, ViewDataBinding.mapBindings(component, rootView, 8, includedLayouts, sViewsWithIds));
    }

    /**
     * Property id 0 sets bit 1 and returns true so a rebind is scheduled; any other id returns
     * false.
     */
    private boolean onViewModelLiveDataChanged(MutableLiveData<AddressesViewModel> viewModelLiveData, int id) {
        if (id == 0) {
            synchronized(this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModelLiveData) {
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 2;
        }

        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int indicator, Object eventListener, int value) {
        switch(indicator) {
            case 0:
                return this.onViewModelLiveDataChanged((MutableLiveData<AddressesViewModel>)eventListener, value);
            default:
                return false;
        }
    }

    @Override
    public boolean setVariable(int indicator, @Nullable Object value) {
        boolean dirtyFlag = true;
        if (1 == indicator) {
            this.setViewModel((MutableLiveData<AddressesViewModel>)value);
        } else {
            dirtyFlag = false;
        }

        return dirtyFlag;
    }

    private PlusOneTypesBinding(DataBindingComponent component, View rootView, Object[] varargs) {
        // Arguments follow BaseSheetBinding's parameter order, not slot order. For example, slot 2
        // is passed as the dragging arrow button and slot 7 as the footer. The 1 is the
        // observed-field count.
        super(component, rootView, 1, (RelativeLayout)varargs[0], (FrameLayout)varargs[2], (View)varargs[7], (LottieAnimationView)varargs[4], (LinearLayout)varargs[6], (LinearLayout)varargs[1], (NestedScrollView)varargs[5], (SizeAdjustingTextView)varargs[3]);
        // The container is the tag-located view, so its tag is cleared before the root is linked
        // and the first rebind is requested.
        this.containerLayout.setTag(null);
        this.setRootTag(rootView);
        this.invalidateAll();
    }
}
