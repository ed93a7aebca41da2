package app.viewmodel;

import androidx.databinding.InverseBindingListener;

/**
 * A custom view never replaces its view model from inside, so there is no change to report back
 * through the listener.
 */
public class ViewModelAttrBindingImpl implements ViewModelAttrBinding {

    /**
     * The listener is dropped, so the inverse binding never writes back.
     */
    @Override
    public void setViewModelAttrChanged(BaseCustomView view, InverseBindingListener listener) {
    }
}
