/*
 * Declares callbacks that set an address view's text, expose service-bounds listeners, receive a
 * possibly null service area, report selection state and enablement, and react to clearing.
 */
package via.rider.refactoring.activity

import android.view.View
import via.rider.activities.CommonBaseMapActivity
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.model.LocationSelectionState

interface AddressSelectionCallbacks {
    fun setAddressText(addressText: View, details: String?, isEditing: Boolean)
    fun getAddressItems(): List<CommonBaseMapActivity.ServiceBoundsListener>
    fun onServiceAreaLoaded(serviceArea: ServiceAreaResponse?)
    val locationSelectionState: LocationSelectionState?
    val isSelectionEnabled: Boolean
    fun onAddressCleared()
}
