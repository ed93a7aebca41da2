package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to asking for the subscription's extended details; no field of it is read.
 */
public class GetExtendedSubscriptionDetailsResponse extends BaseResponse {

    /**
     * Maps only uuid; subscription details in the reply are not kept by this class.
     */
    @JsonCreator
    public GetExtendedSubscriptionDetailsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
