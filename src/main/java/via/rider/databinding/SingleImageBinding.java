/*
 * Declares the binding base for a layout whose only exposed view is one ImageView, with an
 * abstract setter for a LiveData-held TripSupportViewModel that SingleImageBindingImpl implements.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.TripSupportViewModel;

public abstract class SingleImageBinding extends ViewDataBinding {

    /**
     * Final and set once by the constructor.
     */
    @NonNull
    public final ImageView  imageView;

    protected SingleImageBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<TripSupportViewModel> ViewModel);
}
