package via.rider.util

import android.location.Location
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import via.rider.RiderConsts
import via.rider.callbacks.CorePayloadProvider
import via.rider.locator.RepositoryProvider
import via.rider.model.SerializableAddress
import via.statemachine.State

object RecentAddressTracker {

    /**
     * If the state's payload carries a core payload, saves its origin and destination to our recents when each has
     * a location, a default address and a short address.
     */
    fun recordPayloadAddresses(state: State<*>?, repositoriesContainer: RepositoryProvider) {
        // Does nothing when the state is null or its payload carries no core payload.
        if (state?.statePayload is CorePayloadProvider) {
            val corePayload = (state.statePayload as CorePayloadProvider).corePayload

            // Origin and destination are checked independently, so one may be saved while the
            // other is skipped.
            if (corePayload.originLatLng != null && corePayload.originAddress != null &&
                !TextUtils.isEmpty(corePayload.originAddress.defaultAddress) &&
                !TextUtils.isEmpty(corePayload.originAddress.shortAddress)
            ) {

                val originAddress = corePayload.originAddress

                corePayload.originLatLng?.let {
                    val originLatLng = com.google.android.gms.maps.model.LatLng(it.lat, it.lng)

                    saveRecentAddress(originLatLng, originAddress.defaultAddress, originAddress.shortAddress, repositoriesContainer)
                }
            }

            if (corePayload.destinationLatLng != null && corePayload.destinationAddress != null &&
                !TextUtils.isEmpty(corePayload.destinationAddress.defaultAddress) &&
                !TextUtils.isEmpty(corePayload.destinationAddress.shortAddress)
            ) {

                val destinationAddress = corePayload.destinationAddress

                corePayload.destinationLatLng?.let {
                    val destinationLatLng = com.google.android.gms.maps.model.LatLng(
                        it.lat,
                        it.lng
                    )

                    saveRecentAddress(destinationLatLng, destinationAddress.defaultAddress, destinationAddress.shortAddress, repositoriesContainer)
                }
            }
        }
    }

    /**
     * Use payloadAddress to save to recents, unless it is too close to a favorite
     * @param latLng Location of new recent address
     * @param address default full address string of new recent address
     * @param shortAddress short address of new recent address
     */
    private fun saveRecentAddress(
        latLng: LatLng?,
        address: String?,
        shortAddress: String?,
        repositoriesContainer: RepositoryProvider
    ) {
        if (latLng == null) { return }

        // Location is only built to use distanceTo; the provider name is never read here.
        val currLocation = Location("").apply { setLatitude(latLng.latitude); setLongitude(latLng.longitude) }

        // Checked before the empty-address test, so a location near a favorite is skipped
        // regardless of its address.
        if (!isFarFromFavorites(currLocation, repositoriesContainer)) {
            // Too close to a favorite address, so don't save it to our recents
            return
        }

        // Don't save empty or null default addresses
        if(address.isNullOrEmpty()) { return }

        // When adding a new Address, remove any Addresses that are too close and replace them with the new Address
        val addressHistoryRepository = repositoriesContainer.addressHistoryRepository

        // Every history entry within the minimum distance of the new location is deleted by its
        // description before the new one is added, so nearby duplicates collapse into the newest
        // address.
        for (addr in addressHistoryRepository.history) {
            val lastLocation = Location("").apply { setLatitude(addr.latitude); setLongitude(addr.longitude) }
            // The favorites distance threshold is reused here as the radius for treating two
            // recent addresses as the same place.
            if (lastLocation.distanceTo(currLocation) < RiderConsts.MIN_DISTANCE_METERS_FROM_FAVORITES) {
                 addressHistoryRepository.delete(addr.desc)
            }
        }

        addressHistoryRepository.add(
            SerializableAddress(
                latLng.latitude,
                latLng.longitude, address, shortAddress
            )
        )
    }

    /**
     * Goes through our favorites addresses and determines if the current location is too close to
     * any of them.
     * @return true when the location is far enough from every favorite
     */
    private fun isFarFromFavorites(currentLocation: Location, repositoriesContainer: RepositoryProvider): Boolean {
        val favoritesAddressRepository = repositoriesContainer.favoritesAddressRepository

        for (favoriteLoc in favoritesAddressRepository.favoritesList) {
            val favLocation = Location("").apply {setLatitude(favoriteLoc.latitude); setLongitude(favoriteLoc.longitude) }

            // Any single favorite closer than the threshold is enough to reject; with no favorites
            // the location always counts as far.
            if (favLocation.distanceTo(currentLocation) < RiderConsts.MIN_DISTANCE_METERS_FROM_FAVORITES) {
                return false
            }
        }
        return true
    }
}
