/*
 * Immutable Jackson model of a purchase answer, built once by the creator from "uuid", "account"
 * and "message" and read through matching getters.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to a credit purchase: the account after it and a message.
 */
public class MakePurchaseResponse extends BaseResponse {

    /**
     * Read from the "account" key, while SetAutoRefillResponse and UsePromoCodeResponse use
     * "rider_account". Copying their key here would leave this field null.
     */
    private final RiderAccount account;
    private final String message;

    @JsonCreator
    public MakePurchaseResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("account") RiderAccount account,
                                @JsonProperty("message") String message) {
        super(uuid);
        this.account = account;
        this.message = message;
    }

    @JsonProperty("account")
    public RiderAccount getAccount() {
        return account;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
