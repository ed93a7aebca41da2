/*
 * Forwards the two map binding attributes to CustomMapView: the live proposal view model, and the
 * inverse-binding listener that two-way binding uses to learn of changes.
 */
package via.rider.binding;

import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.MutableLiveData;

import via.rider.refactoring.components.CustomMapView;
import via.rider.viewmodel.ProposalMapViewModel;

public class MapViewBindingImpl implements MapViewBindingInterface {
    @Override
    public void bindBookingMarkersViewModel(CustomMapView view, MutableLiveData<ProposalMapViewModel> bookingMarkersVM) {
        view.setBookingMarkersViewModel(bookingMarkersVM);
    }

    @Override
    public void bindBookingMarkersListeners(CustomMapView view, InverseBindingListener inverseBindingListener) {
        view.setListeners(inverseBindingListener);
    }
}
