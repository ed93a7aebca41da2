/*
 * Declares the binding base for a layout with one CustomButton, exposed as a final field, and a
 * LiveData-held IdleViewModel2 as its bindable variable; ButtonBindingImpl supplies the setter and
 * the rebind logic.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomButton;
import via.rider.viewmodel.IdleViewModel2;

public abstract class ButtonBinding extends ViewDataBinding {

    @NonNull
    public final CustomButton btnSetPickup;

    @Bindable
    protected MutableLiveData<IdleViewModel2> mViewModel;

    protected ButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, CustomButton button) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSetPickup = button;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<IdleViewModel2> ViewModel);
}
