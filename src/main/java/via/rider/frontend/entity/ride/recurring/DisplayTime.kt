/*
 * Carries a display prefix plus opening and closing timeslot timestamps, all nullable. The
 * timestamps are bound to the JSON keys opening_timeslot_ts and closing_timeslot_ts.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class DisplayTime(
        @param:JsonProperty("prefix")
        val prefix: String?,

        @JsonProperty("opening_timeslot_ts")
        val openingTimeSlotsTs: Long?,

        @JsonProperty("closing_timeslot_ts")
        val closingTimeSlotsTs: Long?
) : Serializable
