/*
 * Holds a trip proposal taken from a deeplink: pickup and dropoff as addresses and/or coordinates,
 * passenger count, vendor, price, ETA, geocoding flags and prebooking request. It is usually built
 * field by field from a ProposalDeeplink. Only the four pickup and dropoff fields are mutable.
 * clone yields a copy whose endpoints can be changed without touching the original. isValid checks
 * that both ends carry enough data to use.
 */
package via.rider.model

import android.text.TextUtils
import com.fasterxml.jackson.annotation.JsonIgnore
import java.io.Serializable
import via.rider.frontend.entity.location.LatLng

/**
 * Model class built from a [ProposalDeeplink].
 *
 * It is [Serializable] and implements [Cloneable], so a copy can be created and modified.
 */
data class ProposalDeeplinkWrapper(
    var pickupAddress: String? = null,
    var pickupLoc: LatLng? = null,
    var dropoffAddress: String? = null,
    var dropoffLoc: LatLng? = null,
    val passengers: Int? = null,
    val currentLocation: Boolean? = null,
    val vendor: String? = null,
    val priceCents: Int? = null,
    val etaMinutes: Double? = null,
    val pickupGeocoded: Boolean? = null,
    val dropoffGeocoded: Boolean? = null,
    val prebookingRequestedTime: Long? = null,
    val prebookingRequestedType: String? = null,
) : Serializable, Cloneable {
    /**
     * Several source names differ here: referrer becomes vendor, the destination fields become
     * dropoff, and prebookingRequestType becomes prebookingRequestedType.
     */
    constructor(proposalDeeplink: ProposalDeeplink) : this(
        pickupAddress = proposalDeeplink.pickupAddress,
        pickupLoc = proposalDeeplink.pickupLatLng,
        dropoffAddress = proposalDeeplink.destinationAddress,
        dropoffLoc = proposalDeeplink.destinationLatLng,
        passengers = proposalDeeplink.passengersCount,
        currentLocation = proposalDeeplink.isCurrentLocation,
        vendor = proposalDeeplink.referrer,
        priceCents = proposalDeeplink.priceCents,
        etaMinutes = proposalDeeplink.etaMinutes,
        pickupGeocoded = proposalDeeplink.isPickupGeocoded,
        dropoffGeocoded = proposalDeeplink.isDropoffGeocoded,
        prebookingRequestedTime = proposalDeeplink.prebookingRequestedTime,
        prebookingRequestedType = proposalDeeplink.prebookingRequestType,
    )

    /**
     * The no-arg form takes every field from a default-constructed ProposalDeeplink, so that
     * class's defaults apply, not the nulls declared above.
     */
    constructor() : this(ProposalDeeplink())

    /**
     * Delegates to Object.clone, which succeeds because the class implements Cloneable. The copy
     * is shallow, so its LatLng objects are shared with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Also returns false for null, because other?.javaClass is then null and cannot match the
        // class.
        if (ProposalDeeplinkWrapper::class.java != other?.javaClass) return false

        other as ProposalDeeplinkWrapper

        // All thirteen constructor properties are compared, matching the generated hashCode, which
        // uses the same properties.
        if (pickupAddress != other.pickupAddress) return false
        if (pickupLoc != other.pickupLoc) return false
        if (dropoffAddress != other.dropoffAddress) return false
        if (dropoffLoc != other.dropoffLoc) return false
        if (passengers != other.passengers) return false
        if (currentLocation != other.currentLocation) return false
        if (vendor != other.vendor) return false
        if (priceCents != other.priceCents) return false
        if (etaMinutes != other.etaMinutes) return false
        if (pickupGeocoded != other.pickupGeocoded) return false
        if (dropoffGeocoded != other.dropoffGeocoded) return false
        if (prebookingRequestedTime != other.prebookingRequestedTime) return false
        if (prebookingRequestedType != other.prebookingRequestedType) return false

        return true
    }

    /**
     * Prints currentLocation and the geocoded flags with an "is" prefix, so logged names differ
     * from the property names.
     */
    override fun toString(): String {
        return "ProposalDeeplinkWrapper(pickupAddress=$pickupAddress, pickupLoc=$pickupLoc, " +
                "dropoffAddress=$dropoffAddress, dropoffLoc=$dropoffLoc, passengers=$passengers, " +
                "isCurrentLocation=$currentLocation, vendor=$vendor, priceCents=$priceCents, " +
                "etaMinutes=$etaMinutes, isPickupGeocoded=$pickupGeocoded, isDropoffGeocoded=" +
                "$dropoffGeocoded, prebookingRequestedTime=$prebookingRequestedTime, " +
                "prebookingRequestedType=$prebookingRequestedType)"
    }

    /**
     * Pickup and dropoff are considered to be valid if they both have an address string or a location.
     * Current location is considered to be a valid pickup.
     */
    @JsonIgnore
    fun isValid(): Boolean {
        // TextUtils.isEmpty treats both null and "" as empty, and currentLocation counts only when
        // exactly true, not null. Example: address "", pickupLoc null and currentLocation true
        // gives a valid pickup. If dropoffAddress and dropoffLoc are both null, the whole result
        // is still false.
        val okPickup = !TextUtils.isEmpty(pickupAddress) ||
                pickupLoc != null || currentLocation == true
        val okDropoff = !TextUtils.isEmpty(dropoffAddress) || dropoffLoc != null
        return okPickup && okDropoff
    }
}
