/*
 * Wraps a single server flag: Jackson fills it from disable_passenger_count_change_in_wfr, and the
 * getter writes it back under that key.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Whether changing the passenger count is turned off while waiting for the ride.
 */
public class PassengerCountChangeInfo implements Serializable {

    /**
     * A boxed Boolean, so a missing key leaves it null rather than false; callers must handle null
     * before unboxing it.
     */
    private final Boolean disablePassengerCountChangeInWFR;

    @JsonCreator
    public PassengerCountChangeInfo(@JsonProperty("disable_passenger_count_change_in_wfr") Boolean disablePassengerCountChangeInWFR) {
        this.disablePassengerCountChangeInWFR = disablePassengerCountChangeInWFR;
    }

    @JsonProperty("disable_passenger_count_change_in_wfr")
    public Boolean shouldDisablePassengerCountChangeInWFR() {
        return disablePassengerCountChangeInWFR;
    }
}
