/*
 * Reads the origin from an idle state's payload as a Google Maps LatLng on each get call.
 */
package via.rider.viewmodel

import com.google.android.gms.maps.model.LatLng
import via.rider.infra.utils.Supplier
import via.rider.statemachine.payload.IdleStatePayload
import via.statemachine.State

class StateOriginLatLngSupplier(private val state: State<*>): Supplier<LatLng> {
    /**
     * Any other payload type makes the cast throw.
     */
    override fun get(): LatLng = (state.payload as IdleStatePayload).originLatLng.googleStyleLatLng
}
