/*
 * Holds the multi-leg trip data that arrives with the heartbeat, built from JSON through the
 * annotated constructor. The leg headers come as the nested LegHeaders pair, each side a
 * MultiLegHeader. Two statuses travel side by side: viaRideStatus as raw text, and rideStatus as a
 * typed RideStatus read from its own key. Only rideStatus can change after parsing, through its
 * setter; everything else is fixed.
 */
package via.rider.frontend.entity.intermodal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.directions.MultiLegHeader;
import via.rider.frontend.entity.ride.RideStatus;

/**
 * Inter-modal (multi-leg) trip data sent with the heartbeat: the title shown on top, the proposal
 * it belongs to, the headers of its legs and the Via ride's status.
 */
public class InterModalData implements Serializable {

    private final String title;
    private final String proposalUUID;
    /**
     * Kept as a plain string, separate from rideStatus. The class never converts one into the
     * other, so the two can differ.
     */
    private final String viaRideStatus;
    private final LegHeaders legHeaders;
    /**
     * Not final, so setRideStatus can replace it after the object is built. Because getRideStatus
     * is annotated, serializing afterwards writes the replaced value under "ride_status".
     */
    private RideStatus rideStatus;

    @JsonCreator
    public InterModalData(@JsonProperty("title") String title,
                          @JsonProperty("proposal_uuid") String proposalUUID,
                          @JsonProperty("via_ride_status") String viaRideStatus,
                          @JsonProperty("leg_headers") LegHeaders legHeaders,
                          @JsonProperty("ride_status") RideStatus rideStatus) {
        this.title = title;
        this.proposalUUID = proposalUUID;
        this.viaRideStatus = viaRideStatus;
        this.legHeaders = legHeaders;
        this.rideStatus = rideStatus;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("proposal_uuid")
    public String getProposalUUID() {
        return proposalUUID;
    }

    @JsonProperty("via_ride_status")
    public String getViaRideStatus() {
        return viaRideStatus;
    }

    @JsonProperty("leg_headers")
    public LegHeaders getLegHeaders() {
        return legHeaders;
    }

    @JsonProperty("ride_status")
    public RideStatus getRideStatus() {
        return rideStatus;
    }

    public void setRideStatus(RideStatus rideStatus) {
        this.rideStatus = rideStatus;
    }

    /**
     * The main and secondary headers of the trip's legs.
     */
    public static class LegHeaders implements Serializable {

        /**
         * Either header is null if the JSON omits it; nothing here requires both to be present.
         */
        private final MultiLegHeader main;
        private final MultiLegHeader secondary;

        @JsonCreator
        public LegHeaders(@JsonProperty("main") MultiLegHeader main,
                          @JsonProperty("secondary") MultiLegHeader secondary) {
            this.main = main;
            this.secondary = secondary;
        }

        @JsonProperty("main")
        public MultiLegHeader getMain() {
            return main;
        }

        @JsonProperty("secondary")
        public MultiLegHeader getSecondary() {
            return secondary;
        }
    }
}
