/*
 * Supplies the origin from an IdleStatePayload held at construction. Each get call reads the
 * origin and converts it to a Google Maps LatLng through googleStyleLatLng.
 */
package via.rider.viewmodel

import com.google.android.gms.maps.model.LatLng
import via.rider.infra.utils.Supplier
import via.rider.statemachine.payload.IdleStatePayload

class IdleOriginLatLngSupplier(private val idleStatePayload: IdleStatePayload): Supplier<LatLng> {
    override fun get(): LatLng = idleStatePayload.originLatLng.googleStyleLatLng
}
