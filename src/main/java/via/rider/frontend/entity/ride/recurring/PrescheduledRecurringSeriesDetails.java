/*
 * Describes a prescheduled series by origin, destination, passenger count, repeat type, plus-one
 * types, travel reason and the names of its recurring days. All of these are filled by the Jackson
 * creator and written back under the same keys. Only isSingleRide computes anything: it reads the
 * repeat type, and @JsonIgnore keeps its result out of the JSON in both directions.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.ride.TravelReason;
import via.rider.frontend.entity.rider.PlusOneType;

/**
 * What a prescheduled (possibly recurring) series of rides is: where from and to, for how many
 * passengers, how it repeats and on which days.
 */
public class PrescheduledRecurringSeriesDetails implements Serializable {

    private final EnteredLocation origin;
    private final EnteredLocation destination;
    /**
     * Filled from the n_passengers key, so the JSON name differs from the field name; null when
     * the key is absent.
     */
    private final Integer passengers;
    /**
     * Null when the key is absent; isSingleRide treats null the same as OT.
     */
    private final RecurringType recurringSeriesType;
    private final List<PlusOneType> plusOneTypes;
    private final TravelReason travelReason;
    /**
     * Kept as the day names the server sends, not as FrequencyType values, so nothing here maps
     * them to day numbers.
     */
    private final List<String> recurringDaysNames;

    @JsonCreator
    public PrescheduledRecurringSeriesDetails(@JsonProperty("origin") EnteredLocation origin,
                                              @JsonProperty("destination") EnteredLocation destination,
                                              @JsonProperty("n_passengers") Integer passengers,
                                              @JsonProperty("recurring_series_type") RecurringType recurringSeriesType,
                                              @JsonProperty("plus_one_types") List<PlusOneType> plusOneTypes,
                                              @JsonProperty("travel_reason") TravelReason travelReason,
                                              @JsonProperty("recurring_days_names") List<String> recurringDaysNames) {
        this.origin = origin;
        this.destination = destination;
        this.passengers = passengers;
        this.recurringSeriesType = recurringSeriesType;
        this.plusOneTypes = plusOneTypes;
        this.travelReason = travelReason;
        this.recurringDaysNames = recurringDaysNames;
    }

    @JsonProperty("origin")
    public EnteredLocation getOrigin() {
        return origin;
    }

    @JsonProperty("destination")
    public EnteredLocation getDestination() {
        return destination;
    }

    @JsonProperty("n_passengers")
    public Integer getPassengers() {
        return passengers;
    }

    @JsonProperty("recurring_series_type")
    public RecurringType getRecurringSeriesType() {
        return recurringSeriesType;
    }

    @JsonProperty("plus_one_types")
    public List<PlusOneType> getPlusOneTypes() {
        return plusOneTypes;
    }

    @JsonProperty("travel_reason")
    public TravelReason getTravelReason() {
        return travelReason;
    }

    @JsonProperty("recurring_days_names")
    public List<String> getRecurringDaysNames() {
        return recurringDaysNames;
    }

    /**
     * A one-time series is a single ride.
     */
    @JsonIgnore
    public boolean isSingleRide() {
        // Null and OT both give true, while D, W and CD give false. For example, a series sent
        // without recurring_series_type is treated as a single ride.
        return recurringSeriesType == null || recurringSeriesType == RecurringType.OT;
    }
}
