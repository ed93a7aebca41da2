package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to asking for the rider's commuter benefits; no field of it is read.
 */
public class GetCommuterBenefitsResponse extends BaseResponse {

    /**
     * Maps only uuid; any benefit data in the reply is not kept by this class.
     */
    @JsonCreator
    public GetCommuterBenefitsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
