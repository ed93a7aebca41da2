/*
 * Maps a JSON header with display text, a list of frequency types and an ETA timestamp, each of
 * them nullable.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.FrequencyType

data class FrequencyHeader(
    @param:JsonProperty("text") val frequencyStr: String?,
    @param:JsonProperty("frequency") val frequency: List<FrequencyType>?,
    @param:JsonProperty("eta_ts") val etaTs: Double?
)
