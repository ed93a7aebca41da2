/*
 * Holds the meter amount and its currency as two strings read from JSON and returned unchanged by
 * the getters.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The running cost of a ride, shown while riding.
 */
public class PersonalMeter implements Serializable {

    /**
     * Kept as text, not a number, so no arithmetic or rounding happens here; the value is returned
     * exactly as sent.
     */
    private final String meter;
    private final String currency;

    @JsonCreator
    public PersonalMeter(@JsonProperty("meter") String meter,
                         @JsonProperty("currency") String currency) {
        this.meter = meter;
        this.currency = currency;
    }

    @JsonProperty("meter")
    public String getMeter() {
        return meter;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }
}
