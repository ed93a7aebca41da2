/*
 * Sends payment method details for setup, plus an optional persona id, together with the shared
 * request fields.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodForInit;

public class PaymentMethodInitRequest extends BaseRequest2 {
    private PaymentMethodForInit mPaymentMethodDetails;
    /**
     * The persona id is written only when non-null, so a request made without a persona omits the
     * persona_id key instead of sending null. The annotation sits on both the field and the
     * getter, which name the same property.
     */
    @JsonProperty("persona_id")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long mPersonaId;

    @JsonCreator
    public PaymentMethodInitRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                                     @JsonProperty("city_id") Long cityId,
                                     @JsonProperty("client_details") ClientInfo clientInfo,
                                     @JsonProperty("payment_method_details") PaymentMethodForInit paymentMethodDetails,
                                     @JsonProperty("persona_id") Long personaId) {
        super(whoAmI,cityId,clientInfo);
        mPaymentMethodDetails = paymentMethodDetails;
        // A null personaId is accepted here and is simply left out on output.
        mPersonaId = personaId;
    }

    @JsonProperty("payment_method_details")
    public PaymentMethodForInit getPaymentMethodDetails() {
        return mPaymentMethodDetails;
    }

    @JsonProperty("persona_id")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Long getPersonaId() {
        return mPersonaId;
    }
}
