/*
 * Records a rider's purchase choice as a chosen index, a custom cents amount and optional payment
 * nonce details. Each of the three is left out of the JSON when null, so a request carries only
 * the values that were supplied.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;

public class PurchaseSelectionRequest extends BaseRequest2 {

    /**
     * The field and its getter share the chosen_index key and the NON_NULL rule, e.g. chosenIndex
     * 2 with a null custom amount writes chosen_index but no custom_cents_amount key.
     */
    @JsonProperty("chosen_index")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer chosenIndex;
    @JsonProperty("custom_cents_amount")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer customCentsAmount;
    @JsonProperty("nonce_details")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private PaymentMethodNonce2 mNonceDetails;

    @JsonCreator
    public PurchaseSelectionRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("chosen_index") Integer chosenIndex,
                                    @JsonProperty("client_details") ClientInfo clientDetails,
                                    @JsonProperty("custom_cents_amount") Integer customCentsAmount,
                                    @JsonProperty("nonce_details") PaymentMethodNonce2 paymentMethodNonce) {
        super(whosAsking, cityId, clientDetails);
        this.chosenIndex = chosenIndex;
        this.customCentsAmount = customCentsAmount;
        this.mNonceDetails = paymentMethodNonce;
    }

    @JsonProperty("chosen_index")
    public Integer getChosenIndex() {
        return chosenIndex;
    }

    @JsonProperty("custom_cents_amount")
    public Integer getCustomCentsAmount() {
        return customCentsAmount;
    }

    @JsonProperty("nonce_details")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public PaymentMethodNonce2 getNonceDetails() {
        return mNonceDetails;
    }
}
