/*
 * Immutable Jackson model of the auto-refill answer, built once from "uuid", "rider_account" and
 * "message" and read through matching getters.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to turning auto-refill on or off: the account after it and a message.
 */
public class SetAutoRefillResponse extends BaseResponse {

    /**
     * Read from "rider_account", whereas MakePurchaseResponse reads its account from "account".
     * Each class must keep its own key, or the account parses as null.
     */
    private final RiderAccount riderAccount;
    private final String message;

    @JsonCreator
    public SetAutoRefillResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("rider_account") RiderAccount riderAccount,
                                 @JsonProperty("message") String message) {
        super(uuid);
        this.riderAccount = riderAccount;
        this.message = message;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
