// Stands in for the unserved androidx.databinding runtime: the DataBindingComponent interface that
// data binding generates for the app. Its getters hand out the objects that hold the non-static
// binding adapters (via.rider.binding.AppBindingComponent implements it). They are typed Object here,
// so this source root does not depend on app classes that may not compile yet.
package androidx.databinding;

public interface DataBindingComponent {

    Object getBindingAdapters();

    Object getMapViewBindingInterface();

    app.viewmodel.ViewModelAttrBinding getBaseViewBindingInterface();
}
