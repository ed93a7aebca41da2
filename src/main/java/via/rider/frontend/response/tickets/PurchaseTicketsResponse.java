package via.rider.frontend.response.tickets;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to buying tickets; success is the answer itself.
 */
public class PurchaseTicketsResponse extends BaseResponse {

    /**
     * Binds only uuid; no other key of the answer is kept in this object.
     */
    @JsonCreator
    public PurchaseTicketsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
