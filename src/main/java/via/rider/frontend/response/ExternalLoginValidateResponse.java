/*
 * Holds the server's reply to an external login validation: a possible new rider account, a
 * possible existing rider account and a possible error. Jackson fills all three through the
 * @JsonCreator constructor, and any key absent from the JSON leaves its field null. Each getter
 * carries NON_NULL, so null fields are left out when this object is written back to JSON.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.Error;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.frontend.entity.weblogin.NewRiderAccount;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to validating an external login
 */
public class ExternalLoginValidateResponse extends BaseResponse {
    private NewRiderAccount newRiderAccount;
    private ExistingRiderAccount existingRiderAccount;
    private Error error;

    @JsonCreator
    public ExternalLoginValidateResponse(@JsonProperty("uuid") String uuid,
                                         @JsonProperty("new_rider_account") NewRiderAccount newRiderAccount,
                                         @JsonProperty("existing_rider") ExistingRiderAccount existingRiderAccount,
                                         @JsonProperty("error") Error error) {
        super(uuid);
        this.newRiderAccount = newRiderAccount;
        this.existingRiderAccount = existingRiderAccount;
        this.error = error;
    }

    /**
     * With NON_NULL, a null error is skipped entirely during serialization rather than written as
     * null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("error")
    public Error getError() {
        return error;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("existing_rider")
    public ExistingRiderAccount getExistingRiderAccount() {
        return existingRiderAccount;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("new_rider_account")
    public NewRiderAccount getNewRiderAccount() {
        return newRiderAccount;
    }


}
