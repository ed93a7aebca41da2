/*
 * Serializable price entry whose @JsonCreator constructor defaults label, price and description to
 * null, so missing JSON keys leave those fields null; price stays a string.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class TripPrice @JsonCreator constructor(
    @JsonProperty("label") val label : String? = null,
    @JsonProperty("price") val price : String? = null,
    @JsonProperty("description") val description : String? = null
): Serializable
