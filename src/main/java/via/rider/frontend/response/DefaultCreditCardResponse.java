package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to removing a credit card; success is the answer itself.
 */
public class DefaultCreditCardResponse extends BaseResponse {

    /**
     * Maps only uuid; there is no card or list to read back.
     */
    @JsonCreator
    public DefaultCreditCardResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
