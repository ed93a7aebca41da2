/*
 * Holds the server's reply after a ride proposal is accepted: the ride details, the ride supplier,
 * a header and a message text. Jackson fills it through the @JsonCreator constructor from
 * snake_case keys, and each getter maps back to the same key. All fields are final, so the values
 * never change after parsing.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.frontend.response.BaseResponse;

public class AcceptProposalResponse extends BaseResponse {
    private final RideDetails rideDetails;
    private final RideSupplier rideSupplier;
    private final String header;
    private final String acceptProposalMessage;

    /**
     * Any key missing from the JSON leaves its parameter, and so its field, null; the uuid goes to
     * BaseResponse.
     */
    @JsonCreator
    public AcceptProposalResponse(@JsonProperty("uuid") String uuid, @JsonProperty("ride_details") RideDetails rideDetails,
                                  @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                                  @JsonProperty("header") String header,
                                  @JsonProperty("accept_proposal_message") String acceptProposalMessage) {
        super(uuid);
        this.rideDetails = rideDetails;
        this.rideSupplier = rideSupplier;
        this.header = header;
        this.acceptProposalMessage = acceptProposalMessage;
    }

    @JsonProperty("accept_proposal_message")
    public String getAcceptProposalMessage() {
        return acceptProposalMessage;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("ride_details")
    public RideDetails getRideDetails() {
        return rideDetails;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
