/*
 * Declares the binding adapters for the map's booking markers. The attribute ending in
 * "AttrChanged" is the one through which two-way data binding hands over its
 * InverseBindingListener.
 */
package via.rider.binding;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.MutableLiveData;

import via.rider.refactoring.components.CustomMapView;
import via.rider.viewmodel.ProposalMapViewModel;

public interface MapViewBindingInterface {
    @BindingAdapter(value = "bookingMarkersViewModel")
    void bindBookingMarkersViewModel(CustomMapView view, MutableLiveData<ProposalMapViewModel> bookingMarkersVM);

    @BindingAdapter(value = "bookingMarkersViewModelAttrChanged")
    void bindBookingMarkersListeners(CustomMapView view, InverseBindingListener model);
}
