package app.viewmodel;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingListener;

/**
 * Binding adapters of the two-way "viewModel" attribute of {@link BaseCustomView}.
 */
public interface ViewModelAttrBinding {

    /**
     * Not static, so the binding component must supply an instance, such as
     * ViewModelAttrBindingImpl.
     */
    @BindingAdapter(value = "viewModelAttrChanged")
    void setViewModelAttrChanged(BaseCustomView view, InverseBindingListener listener);
}
