/*
 * Jackson model of a ride request: rider id, entered origin and destination, passenger count, a
 * sensor location reading, an optional timeslot window and optional plus-one types. The annotated
 * creator builds it from JSON and the getters write it back under the same keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.location.LocationObservation;
import via.rider.frontend.entity.rider.PlusOneType;

public class RideRequest implements Serializable {
    private final Long riderId;
    private final EnteredLocation origin, destination;
    private final Integer passengers;
    /**
     * The only non-final field, yet nothing in this class reassigns it after construction.
     */
    private LocationObservation sensorLocation;

    /**
     * NON_NULL drops the timeslot keys from output when they are null, so a request without a
     * window sends neither opening_timeslot_ts nor closing_timeslot_ts.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long openingTimeslotTs;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long closingTimeslotTs;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("plus_one_types")
    private final List<PlusOneType> mPlusOneTypes;

    /**
     * Default constructor
     */
    public RideRequest() {
        // Every field is final or has no setter, so an instance made here keeps all values null;
        // Jackson builds instances through the @JsonCreator constructor instead.
        riderId = null;
        origin = null;
        destination = null;
        passengers = null;
        sensorLocation = null;

        openingTimeslotTs = null;
        closingTimeslotTs = null;
        mPlusOneTypes = null;
    }

    @JsonProperty("closing_timeslot_ts")
    public Long getClosingTimeslotTs() {
        return closingTimeslotTs;
    }

    @JsonProperty("destination")
    public EnteredLocation getDestination() {
        return destination;
    }

    @JsonProperty("opening_timeslot_ts")
    public Long getOpeningTimeslotTs() {
        return openingTimeslotTs;
    }

    @JsonProperty("origin")
    public EnteredLocation getOrigin() {
        return origin;
    }

    /**
     * Boxed Integer, so a missing n_passengers stays null rather than becoming 0.
     */
    @JsonProperty("n_passengers")
    public Integer getPassengers() {
        return passengers;
    }

    /**
     * Annotated on both the getter and the field with the same key and inclusion rule, so a null
     * list is omitted from the output.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("plus_one_types")
    public List<PlusOneType> getPlusOneTypes() {
        return mPlusOneTypes;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("sensor_location")
    public LocationObservation getSensorLocation() {
        return sensorLocation;
    }

    @JsonCreator
    public RideRequest(@JsonProperty("rider_id") Long riderId,
                       @JsonProperty("origin") EnteredLocation origin,
                       @JsonProperty("destination") EnteredLocation destination,
                       @JsonProperty("n_passengers") Integer passengers,
                       @JsonProperty("sensor_location") LocationObservation sensorLocation,
                       @JsonProperty("opening_timeslot_ts") Long openingTimeslotTs,
                       @JsonProperty("closing_timeslot_ts") Long closingTimeslotTs,
                       @JsonProperty("plus_one_types") List<PlusOneType> plusOneTypes) {
        this.riderId = riderId;
        this.origin = origin;
        this.destination = destination;
        this.passengers = passengers;
        this.sensorLocation = sensorLocation;

        this.openingTimeslotTs = openingTimeslotTs;
        this.closingTimeslotTs = closingTimeslotTs;
        // The list reference is kept as passed, so later changes to that list by its owner show
        // through getPlusOneTypes.
        mPlusOneTypes = plusOneTypes;
    }
}
