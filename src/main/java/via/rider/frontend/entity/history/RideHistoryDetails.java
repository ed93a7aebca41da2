/*
 * Describes the ride behind a payment history event. It is built once from JSON through the
 * annotated constructor and read through getters that write back under the same keys. Addresses
 * come as lists of strings. The support entry is the nested LiveSupportComponent, which holds only
 * two display strings. Every field is final, but the two lists are kept as the same objects that
 * were passed in.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * The ride of a payment history event: ids, time, addresses, driver, cost, the persona it was
 * booked under and the support entry shown for it.
 */
public class RideHistoryDetails implements Serializable {

    /**
     * A boxed Long, so a history event may lack a ride id (null). pickupTs, in contrast, is a
     * primitive and reads as 0 when absent under Jackson's default settings.
     */
    private final Long rideId;
    private final long pickupTs;
    /**
     * Stored and returned as the same list instance without copying, so a caller that changes the
     * returned list changes this object too.
     */
    private final List<String> originAddress;
    private final List<String> destinationAddress;
    private final String driverName;
    /**
     * A primitive int, so an absent count reads as 0 under default settings and cannot be told
     * apart from a real zero.
     */
    private final int passengersCount;
    /**
     * The cost arrives only as display text; this class has no numeric cost to compute with.
     */
    private final String rideCostStr;
    private final RideSupplier rideSupplier;
    private final PersonaType personaType;
    /**
     * Null when the JSON has no support entry for this ride; callers must check before showing it.
     */
    private final LiveSupportComponent liveSupportComponent;

    @JsonCreator
    public RideHistoryDetails(@JsonProperty("ride_id") Long rideId,
                              @JsonProperty("pickup_ts") long pickupTs,
                              @JsonProperty("origin_address") List<String> originAddress,
                              @JsonProperty("destination_address") List<String> destinationAddress,
                              @JsonProperty("driver_name") String driverName,
                              @JsonProperty("passengers_count") int passengersCount,
                              @JsonProperty("ride_cost_str") String rideCostStr,
                              @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                              @JsonProperty("persona_type") PersonaType personaType,
                              @JsonProperty("live_support_component") LiveSupportComponent liveSupportComponent) {
        this.rideId = rideId;
        this.pickupTs = pickupTs;
        this.originAddress = originAddress;
        this.destinationAddress = destinationAddress;
        this.driverName = driverName;
        this.passengersCount = passengersCount;
        this.rideCostStr = rideCostStr;
        this.rideSupplier = rideSupplier;
        this.personaType = personaType;
        this.liveSupportComponent = liveSupportComponent;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("pickup_ts")
    public long getPickupTs() {
        return pickupTs;
    }

    @JsonProperty("origin_address")
    public List<String> getOriginAddress() {
        return originAddress;
    }

    @JsonProperty("destination_address")
    public List<String> getDestinationAddress() {
        return destinationAddress;
    }

    @JsonProperty("driver_name")
    public String getDriverName() {
        return driverName;
    }

    @JsonProperty("passengers_count")
    public int getPassengersCount() {
        return passengersCount;
    }

    @JsonProperty("ride_cost_str")
    public String getRideCostStr() {
        return rideCostStr;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return personaType;
    }

    @JsonProperty("live_support_component")
    public LiveSupportComponent getLiveSupportComponent() {
        return liveSupportComponent;
    }

    /**
     * The "issue with this ride" entry: its title and button text.
     */
    public static class LiveSupportComponent implements Serializable {

        /**
         * Both strings are passed straight through, and neither is checked for null or emptiness.
         */
        private final String title;
        private final String buttonTitle;

        @JsonCreator
        public LiveSupportComponent(@JsonProperty("title") String title,
                                    @JsonProperty("button_title") String buttonTitle) {
            this.title = title;
            this.buttonTitle = buttonTitle;
        }

        @JsonProperty("title")
        public String getTitle() {
            return title;
        }

        @JsonProperty("button_title")
        public String getButtonTitle() {
            return buttonTitle;
        }
    }
}
