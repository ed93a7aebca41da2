/*
 * Describes a credit purchase: the chosen purchase option, whether it should renew automatically,
 * and optional payment nonce details, on top of the BaseRequest2 identity, city and client fields.
 * Jackson reads it through the annotated constructor and writes it through the getters, leaving
 * out the renewal flag and the nonce when they are null.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;

public class CreditPurchaseRequest extends BaseRequest2 {

    /**
     * Serialized as purchase_option_id through getPurchaseOptionId, not under its field name.
     */
    private Integer creditPurchaseOptionId;
    /**
     * With NON_NULL, a null renewal choice drops the auto_renew key instead of sending null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Boolean autoRenew;
    @JsonProperty("nonce_details")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private PaymentMethodNonce2 mNonceDetails;

    @JsonCreator
    public CreditPurchaseRequest(@JsonProperty(value = "whos_asking") WhoAmI whosAsking,
                                 @JsonProperty(value = "city_id") Long cityId,
                                 @JsonProperty(value = "purchase_option_id") Integer creditPurchaseOptionId,
                                 @JsonProperty(value = "auto_renew") Boolean autoRenew,
                                 @JsonProperty(value = "client_details") ClientInfo clientDetails,
                                 @JsonProperty(value = "nonce_details") PaymentMethodNonce2 nonce) {

        super(whosAsking, cityId, clientDetails);
        this.creditPurchaseOptionId = creditPurchaseOptionId;
        this.autoRenew = autoRenew;
        this.mNonceDetails = nonce;
    }

    @JsonProperty("auto_renew")
    public Boolean getAutoRenew() {
        return autoRenew;
    }

    @JsonProperty("nonce_details")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public PaymentMethodNonce2 getNonceDetails() {
        return mNonceDetails;
    }

    @JsonProperty("purchase_option_id")
    public Integer getPurchaseOptionId() {
        return creditPurchaseOptionId;
    }
}
