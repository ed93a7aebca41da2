/*
 * Describes one ride in a prescheduled recurring series, with timeslot bounds, pickup and dropoff
 * tasks, cost and a list of display times. Each property carries both a constructor and a getter
 * JSON annotation, so it is read and written under the same snake_case key. It also implements
 * Serializable.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.RideTask
import via.rider.locator.RepositoryProvider
import java.io.Serializable

class PrescheduledRecurringSeriesRideDetails @JsonCreator constructor(
    @param:JsonProperty("opening_timeslot_ts") @get:JsonProperty("opening_timeslot_ts")
    val openingTimeSlotsTs: Long?,
    @param:JsonProperty("closing_timeslot_ts") @get:JsonProperty("closing_timeslot_ts")
    val closingTimeSlotsTs: Long?,
    @param:JsonProperty("timeslot_method") @get:JsonProperty("timeslot_method")
    val timeslotMethod: String?,
    @param:JsonProperty("display_status") @get:JsonProperty("display_status")
    val displayStatus: String?,
    @param:JsonProperty("pickup") @get:JsonProperty("pickup")
    val pickup: RideTask?,
    @param:JsonProperty("dropoff") @get:JsonProperty("dropoff")
    val dropoff: RideTask?,
    @param:JsonProperty("ride_cost") @get:JsonProperty("ride_cost")
    var rideCost: String?,
    @param:JsonProperty("display_time") @get:JsonProperty("display_time")
    val displayTime: List<DisplayTime>?
) : Serializable {

    /**
     * Kept out of JSON, so this derived value is never written out. The feature toggle is read on
     * every access, not cached.
     */
    @get:JsonIgnore
    val firstOpeningTimeSlotsTs: Long?
        get() = if (RepositoryProvider.getInstance().featureToggleRepository.isPreschedulingV3Enabled) {
            // With the toggle on, the first display time's opening timestamp is used. A null or
            // empty list gives null and does not fall back to openingTimeSlotsTs.
            displayTime?.getOrNull(0)?.openingTimeSlotsTs
        } else openingTimeSlotsTs
}
