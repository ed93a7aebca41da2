/*
 * Pairs a public transport line id with a pickup station id. Both come from JSON through the
 * Jackson creator and are written back under the same keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The public transport line and pickup station of a ride that continues by public transport.
 */
public class PublicTransportInfo implements Serializable {

    /**
     * Both ids are opaque strings; either may be null if its key is missing, since the constructor
     * does no checks.
     */
    private final String lineId;
    private final String pickupStationId;

    @JsonCreator
    public PublicTransportInfo(@JsonProperty("line_id") String lineId,
                               @JsonProperty("pickup_station_id") String pickupStationId) {
        this.lineId = lineId;
        this.pickupStationId = pickupStationId;
    }

    @JsonProperty("line_id")
    public String getLineId() {
        return lineId;
    }

    @JsonProperty("pickup_station_id")
    public String getPickupStationId() {
        return pickupStationId;
    }
}
