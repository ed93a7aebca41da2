/*
 * Carries a rider's choice to switch automatic refill on or off, with optional payment nonce
 * details, as a JSON request body. The caller identity, city and client details are held by
 * BaseRequest2, and Jackson builds the object through the annotated constructor.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;

public class AutoRefillRequest extends BaseRequest2 {

    private Boolean doAutoRefill;
    private final PaymentMethodNonce2 nonce;

    @JsonCreator
    public AutoRefillRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("do_auto_refill") Boolean doAutoRefill,
                             @JsonProperty("client_details") ClientInfo clientDetails,
                             @JsonProperty("nonce_details") PaymentMethodNonce2 nonce) {

        // Only the refill flag and the nonce are kept in this class; the three shared values go to
        // the base constructor.
        super(whoAmI, cityId, clientDetails);

        this.doAutoRefill = doAutoRefill;
        this.nonce = nonce;
    }

    @JsonProperty("nonce_details")
    public PaymentMethodNonce2 getNonce() {
        return nonce;
    }

    @JsonProperty("do_auto_refill")
    public Boolean isDoAutoRefill() {
        return doAutoRefill;
    }
}
