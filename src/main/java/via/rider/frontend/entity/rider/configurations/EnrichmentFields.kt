/*
 * Jackson-mapped set of rider and ride identifiers, contact details and tags, each read from its
 * snake_case JSON key.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every field is nullable and defaults to null, so absent keys and no-argument construction both
 * leave fields null.
 */
data class EnrichmentFields(
    @JsonProperty("full_name")
    val fullName: String? = null,

    @JsonProperty("rider_email")
    val riderEmail: String? = null,

    @JsonProperty("tags")
    val tags: String? = null,

    @JsonProperty("ride_id")
    val rideId: String? = null,

    @JsonProperty("rider_id")
    val riderId: String? = null,

    @JsonProperty("rider_phone")
    val riderPhone: String? = null,

    @JsonProperty("city_id")
    val cityId: String? = null,

    @JsonProperty("driver_id")
    val driverId: String? = null,

    )
