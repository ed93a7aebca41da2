/*
 * Chooses a payment method, either an existing one by payment_method_id or a new one described in
 * new_payment_method. The asker, city and client details are held by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodForInit;

public class SetPaymentMethodRequest extends BaseRequest2 {

    private final Long mPaymentMethodId;
    private final PaymentMethodForInit mPaymentMethodForInit;

    @JsonCreator
    public SetPaymentMethodRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                   @JsonProperty("city_id") Long cityId,
                                   @JsonProperty("client_details") ClientInfo clientDetails,
                                   @JsonProperty("payment_method_id") Long paymentId,
                                   @JsonProperty("new_payment_method") PaymentMethodForInit newPaymentMethod) {
        super(whosAsking, cityId, clientDetails);

        // Both values are stored as passed. Nothing here requires exactly one of them, so both or
        // neither may be set.
        this.mPaymentMethodId = paymentId;
        this.mPaymentMethodForInit = newPaymentMethod;
    }

    @JsonProperty("new_payment_method")
    public PaymentMethodForInit getPaymentMethodForInit() {
        return mPaymentMethodForInit;
    }

    @JsonProperty("payment_method_id")
    public Long getPaymentMethodId() {
        return mPaymentMethodId;
    }
}
