/*
 * Groups a proposal id, total cost text, view-trip flag and the ordered list of leg previews. It
 * is Serializable, as is each LegPreview it holds.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class LegsDetails(
        @JsonProperty("enable_view_trip")
        val enableViewTrip: Boolean? = null,

        @JsonProperty("proposal_id")
        val proposalId: String? = null,

        @JsonProperty("total_ride_cost")
        val totalRideCost: String? = null,

        @JsonProperty("legs_preview")
        val legsPreview: List<LegPreview>? = null
) : Serializable {
    /**
     * Returns the raw flag, so null means unset and callers must pick a default.
     */
    fun shouldEnableViewTrip(): Boolean? {
        return enableViewTrip
    }
}
