/*
 * Carries a status's type, text and color from JSON; only the text can be reassigned after
 * parsing.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty

data class DisplayStatusInfo(
    @param:JsonProperty("type") val type: String?,
    @param:JsonProperty("text") var text: String?,
    @param:JsonProperty("color") val color: String?
)
