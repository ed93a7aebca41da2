/*
 * Supplies data binding with the adapter objects it needs for the three adapter groups. Each
 * getter returns a new instance on every call.
 */
package via.rider.binding;

import androidx.databinding.DataBindingComponent;

import app.viewmodel.ViewModelAttrBinding;
import app.viewmodel.ViewModelAttrBindingImpl;

public class AppBindingComponent implements DataBindingComponent {

    @Override
    public ViewBindingAdapters getBindingAdapters() {
        return new ViewBindingAdapters();
    }

    @Override
    public MapViewBindingInterface getMapViewBindingInterface() {
        return new MapViewBindingImpl();
    }

    @Override
    public ViewModelAttrBinding getBaseViewBindingInterface() {
        return new ViewModelAttrBindingImpl();
    }

}
