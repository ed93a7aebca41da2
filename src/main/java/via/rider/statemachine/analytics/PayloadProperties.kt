/*
 * Turns the core booking payload into analytics properties: coordinates, passenger count, the
 * current city, the rider's remaining credit, and a request type taken from manual airport
 * selections or from the service polygon around the origin. Values are interpolated into strings,
 * so a missing coordinate or city appears as the text "null".
 */
package via.rider.statemachine.analytics

import com.google.maps.android.PolyUtil

import via.rider.frontend.response.GetAccountResponse
import via.rider.locator.RepositoryProvider
import via.rider.statemachine.payload.CorePayload
import via.rider.util.GeoUtils

interface PayloadProperties {
    fun getLocationProperties(corePayload: CorePayload): Map<String, String?> {
        val props = mutableMapOf<String, String?>()

        props["origin_lat"] = "${corePayload.originLatLng?.lat}"
        props["origin_long"] = "${corePayload.originLatLng?.lng}"
        props["destination_lat"] = "${corePayload.destinationLatLng?.lat}"
        props["destination_long"] = "${corePayload.destinationLatLng?.lng}"
        props["n_passengers"] = "${corePayload.passengersCount}"
        val srcPoly = RepositoryProvider.getInstance().polygonsRepository?.getPolygonByLocation(GeoUtils.toGoogleLatLngFromLatLng(corePayload.originLatLng), true)

        // Manual origin selection is checked first, so a trip with both ends flagged counts as
        // "From airport". Otherwise the destination must fall inside the polygon found at the
        // origin to be "In city"; no origin polygon or no destination gives "Other". The false
        // flag tests the polygon with non-geodesic edges.
        val reqType =
            when {
                corePayload.originManuallySelectedPolygon?.isManualWhitelistSelection == true -> "From airport"
                corePayload.destinationManuallySelectedPolygon?.isManualWhitelistSelection == true -> "To airport"
                else -> {
                    srcPoly?.let {
                        val destination = corePayload.destinationLatLng?.googleStyleLatLng
                        val isInCity = destination != null && PolyUtil.containsLocation(
                            destination,
                            srcPoly.googleTypLatLngList,
                            false
                        )
                        if (isInCity) "In city" else "Other"
                    } ?: "Other"
                }
            }

        props["request_type"] = reqType

        RepositoryProvider.getInstance().cityRepository?.city?.cityId.let { props["city_id"] = "$it" }
        // Credit is only added when an account response exists; its balance is written in Double
        // form.
        RepositoryProvider.getInstance().locationManager?.accountResponse2?.let { response: GetAccountResponse ->
            response.riderAccount.accountBalance.let {
                it.balanceRideCredit.let { balance -> props["credit_remaining"] = "${balance.toDouble()}" }
            }
        }

        return props
    }
}
