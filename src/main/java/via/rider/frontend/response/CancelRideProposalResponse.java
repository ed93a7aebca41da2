package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to cancelling a ride proposal; success is the answer itself.
 */
public class CancelRideProposalResponse extends BaseResponse {

    /**
     * Only uuid is read; this class keeps nothing else from the reply.
     */
    @JsonCreator
    public CancelRideProposalResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
