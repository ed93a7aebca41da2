package via.rider.util

import io.reactivex.SingleEmitter
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class GeocodeErrorForwarder(
    private val emitter: SingleEmitter<com.google.android.gms.maps.model.LatLng>
) : ErrorListener {
    /**
     * Passes the API error straight to the emitter; it may be null, as the parameter allows.
     */
    override fun onErrorResponse(e: APIError?) {
        emitter.tryOnError(e ?: NullPointerException("onError called with null"))
    }
}
