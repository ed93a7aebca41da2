package via.rider.util

import android.content.Context
import hall.georgia.R
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import via.rider.ViaRiderApplication
import via.rider.exception.GeocodeException
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.google.GeocodeRequestFactory
import via.rider.frontend.response.GoogleGeocodeResponse
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.util.address.AddressResolverParams
import via.rider.util.address.finder.AddressFinderController
import via.rider.util.address.finder.AddressQuery
import via.rider.util.address.finder.ResultFlag
import via.rider.util.address.finder.base.ErrorCallback

class ProposalDeeplinkResolver(
    private val context: Context,
    private val proposalDeeplink: ProposalDeeplinkWrapper,
    private val currentLocation: LatLng
) {

    /**
     * Translates a possibly incomplete [proposalDeeplink] into a deeplink with fully formed addresses and lat/lng
     *
     * - Incomplete address is the situation where a user has specified only a latitude and longitude for an address.
     * Reverse geocoding must be used to turn these lat/lng pairs into addresses.
     *
     * - Incomplete latitude and longitude pairs occur when the user specified only a string address. We must then
     * geocode this address, and turn it into lat/lng.
     *
     * - A pre filled out address has both valid address and a lat/lng. This is ready to be passed directly to a request
     *
     * - An empty pickup address occurs when the user only specifies a booking deep link. We will fill out the pickup
     * with their current location. We will do this asynchronously.
     */
    fun resolve(): Single<ProposalDeeplinkWrapper> {
        // Collects one lookup per missing half of pickup and dropoff, so anywhere from zero to two
        // entries.
        val completables = mutableListOf<CompletableSource>()

        // Branch order matters: the first two cases each cover one missing half, and only when
        // both location and address are absent does the else fall back to the current location.
        when {
            proposalDeeplink.pickupLoc != null && proposalDeeplink.pickupAddress.isNullOrEmpty() -> {
                // Only a location: reverse geocode it into an address
                proposalDeeplink.pickupLoc?.let {
                    completables.add(
                        reverseGeocode(it.googleStyleLatLng, AddressType.PICKUP)
                            .doOnSuccess { address -> proposalDeeplink.pickupAddress = address.proposalAddress }
                            .ignoreElement()
                    )
                }
            }

            proposalDeeplink.pickupLoc == null && !proposalDeeplink.pickupAddress.isNullOrEmpty() -> {
                // Only an address: geocode it into a location
                proposalDeeplink.pickupAddress?.let {
                    completables.add(
                        geocodeAddress(it)
                            .doOnSuccess { latLng -> proposalDeeplink.pickupLoc = GeoUtils.fromGoogleLatLng(latLng) }
                            .ignoreElement()
                    )
                }
            }

            // A location with a non-empty address needs no lookup; this branch must stay above the
            // else so a given pickup is never overwritten with the current location.
            proposalDeeplink.pickupLoc != null -> {
                // Location and address both given: ready to go
            }

            else -> {
                // Nothing given: use the current location as pickup
                proposalDeeplink.pickupLoc = currentLocation

                // The location is set synchronously before this lookup, so the pickup location is
                // present even while its address is still resolving.
                completables.add(
                    reverseGeocode(currentLocation.googleStyleLatLng, AddressType.PICKUP)
                        .doOnSuccess { address -> proposalDeeplink.pickupAddress = address.proposalAddress }
                        .ignoreElement()
                )
            }
        }

        when {
            // Unlike pickup, a dropoff with neither location nor address is left empty; no lookup
            // is queued for it.
            proposalDeeplink.dropoffLoc != null && proposalDeeplink.dropoffAddress.isNullOrEmpty() -> {
                // Only a location: reverse geocode it into an address
                proposalDeeplink.dropoffLoc?.let {
                    completables.add(
                        reverseGeocode(it.googleStyleLatLng, AddressType.DROPOFF)
                            .doOnSuccess { address -> proposalDeeplink.dropoffAddress = address.proposalAddress }
                            .ignoreElement()
                    )
                }
            }

            proposalDeeplink.dropoffLoc == null && !proposalDeeplink.dropoffAddress.isNullOrEmpty() -> {
                // Only an address: geocode it into a location
                proposalDeeplink.dropoffAddress?.let {
                    completables.add(
                        geocodeAddress(it)
                            .doOnSuccess { latLng -> proposalDeeplink.dropoffLoc = GeoUtils.fromGoogleLatLng(latLng) }
                            .ignoreElement()
                    )
                }
            }
        }

        // Every lookup runs at once and the same wrapper is mutated in place; any failed lookup
        // fails the whole Single. With no lookups queued the merge completes at once and the
        // wrapper is emitted unchanged.
        return Completable.mergeArray(*completables.toTypedArray()).toSingle { proposalDeeplink }
    }

    private fun reverseGeocode(
        latLng: com.google.android.gms.maps.model.LatLng,
        addressType: AddressType
    ): Single<AddressEntity> {
        // Bridges the callback-based finder into a Single: the forwarder emits the found address
        // and the error callback wraps failures in a GeocodeException.
        return Single.create(SingleOnSubscribe<AddressEntity> { emitter ->
            val params = AddressResolverParams(latLng, addressType, false, null)
            AddressFinderController(context, ResultFlag(true))
                .find(AddressQuery(params.latLng, params.addressType), AddressResultForwarder(emitter), object : ErrorCallback {
                    override fun onError(throwable: Throwable) {
                        emitter.tryOnError(GeocodeException("Failed to turn $latLng into an address", throwable))
                    }
                })
        })
    }

    private fun geocodeAddress(address: String): Single<com.google.android.gms.maps.model.LatLng> {
        // The request is sent on subscribe, so each subscription issues a new geocoding request.
        return Single.create(SingleOnSubscribe<com.google.android.gms.maps.model.LatLng> { emitter ->
            GeocodeRequestFactory(
                address,
                ViaRiderApplication.getInstance().localizedResources.getString(R.string.string_google_maps_api_key)
            ).createRequest(object : ResponseListener<GoogleGeocodeResponse> {
                override fun onResponse(response: GoogleGeocodeResponse?) {
                    // Only the first geocoding result is used; a null response, empty list or
                    // missing geometry all fall through to an error.
                    val latLng = response?.geocodedAddressList?.firstOrNull()?.geometry?.location
                    when {
                        latLng != null -> emitter.onSuccess(latLng.googleStyleLatLng)
                        else -> emitter.tryOnError(GeocodeException("Failed to turn $address into lat lng", null))
                    }
                }
            }, GeocodeErrorForwarder(emitter)).send()
        })
    }
}
