/*
 * Holds a multi-leg trip proposal read from JSON: three optional headers, pickup and dropoff
 * titles, a call to action, the legs with their prices, a disclaimer and a ride id.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.directions.CallToAction
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.directions.MultiLegHeader
import via.rider.frontend.entity.directions.TripPrice
import via.rider.infra.frontend.response.BaseResponse

/**
 * uuid is both a data-class property, so it takes part in equals, hashCode and copy, and the value
 * handed to BaseResponse; legs and tripPrice may be null and may hold null elements.
 */
data class MultilegProposalResponse(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("scheduled_header") val scheduledHeader: MultiLegHeader?,
    @JsonProperty("eta_header") val etadHeader: MultiLegHeader?,
    @JsonProperty("duration_header") val durationHeader: MultiLegHeader?,
    @JsonProperty("requested_pickup_title") val requestedPickupTitle: String?,
    @JsonProperty("requested_dropoff_title") val requestedDropoffTitle: String?,
    @JsonProperty("call_to_action") val callToAction: CallToAction?,
    @JsonProperty("legs") val legs: List<MultiLeg?>?,
    @JsonProperty("trip_prices") val tripPrice: List<TripPrice?>?,
    @JsonProperty("disclaimer") val disclaimer: String?,
    @JsonProperty("ride_id") val rideId: Long?
) : BaseResponse(uuid)
