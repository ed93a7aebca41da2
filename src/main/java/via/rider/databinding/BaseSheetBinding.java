/*
 * Defines the abstract binding type for a sheet layout. Its constructor takes the sheet's views
 * but stores only the container layout in a field. Subclasses must provide setViewModel, which
 * receives a LiveData holding an AddressesViewModel.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;

import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.AddressesViewModel;

public abstract class BaseSheetBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout containerLayout;

    /**
     * localFieldCount goes to ViewDataBinding as the number of observed fields the subclass
     * registers.
     */
    protected BaseSheetBinding(Object bindingComponent, View rootView, int localFieldCount, RelativeLayout containerLayout, FrameLayout draggingArrowButton, View footer, LottieAnimationView loadingProgress, LinearLayout changePassengersList, LinearLayout llChangePlusOneTypesCollapsedTop, NestedScrollView svMain, SizeAdjustingTextView headerSubtitle) {
        super(bindingComponent, rootView, localFieldCount);
        this.containerLayout = containerLayout;
    }

    /**
     * The argument may be null; subclasses define how the LiveData is observed.
     */
    public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModelLiveData);

}
