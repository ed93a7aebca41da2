/*
 * Represents one ride of a prescheduled series: its id, its ride details, the id of the series it
 * belongs to, and the legs details. All are filled by the Jackson creator and written back under
 * the same keys. Equality uses the ride id and the series id together, so the same ride id under
 * two different series ids gives two distinct rides, and details and legs never affect equality or
 * hashing.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * One ride of a prescheduled recurring series: its id, time and status details, the series it
 * belongs to and, for multi-leg trips, the legs. Rides are equal when id and series id are.
 */
public class PrescheduledRecurringSeriesRide implements Serializable {

    private final Long id;
    private final PrescheduledRecurringSeriesRideDetails prescheduledRecurringSeriesRideDetails;
    /**
     * Links back to PrescheduledRecurringSeries only by id; the series object itself is not held
     * here.
     */
    private final Long seriesId;
    private final LegsDetails legsDetails;

    @JsonCreator
    public PrescheduledRecurringSeriesRide(@JsonProperty("id") Long id,
                                           @JsonProperty("prescheduled_recurring_series_ride_details") PrescheduledRecurringSeriesRideDetails prescheduledRecurringSeriesRideDetails,
                                           @JsonProperty("series_id") Long seriesId,
                                           @JsonProperty("legs_details") LegsDetails legsDetails) {
        this.id = id;
        this.prescheduledRecurringSeriesRideDetails = prescheduledRecurringSeriesRideDetails;
        this.seriesId = seriesId;
        this.legsDetails = legsDetails;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("prescheduled_recurring_series_ride_details")
    public PrescheduledRecurringSeriesRideDetails getPrescheduledRecurringSeriesRideDetails() {
        return prescheduledRecurringSeriesRideDetails;
    }

    @JsonProperty("series_id")
    public Long getSeriesId() {
        return seriesId;
    }

    @JsonProperty("legs_details")
    public LegsDetails getLegsDetails() {
        return legsDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrescheduledRecurringSeriesRide)) return false;
        PrescheduledRecurringSeriesRide other = (PrescheduledRecurringSeriesRide) o;
        // Both ids must match. Objects.equals treats two null ids as equal, so two rides that both
        // have a null id and a null series id are equal.
        return Objects.equals(id, other.id) && Objects.equals(seriesId, other.seriesId);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the same two ids keeps hashCode consistent with equals.
        return Objects.hash(id, seriesId);
    }
}
