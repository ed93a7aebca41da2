/*
 * Holds a payment-session reply: which payment provider applies and the session info returned
 * under the result key. The constructor receives both by JSON name, along with the uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentSessionInfo;
import via.rider.infra.frontend.response.BaseResponse;

public class PaymentSessionResponse extends BaseResponse {

    private PaymentProviderType mPaymentProviderType;
    private PaymentSessionInfo mPaymentClientDataResult;

    public PaymentSessionResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("payment_provider") PaymentProviderType paymentProvider,
                                  @JsonProperty("result") PaymentSessionInfo paymentClientDataResult) {
        super(uuid);

        mPaymentProviderType = paymentProvider;
        mPaymentClientDataResult = paymentClientDataResult;
    }

    /**
     * The field is named for client data but maps to the JSON key result; keep this annotation and
     * the constructor's key in step when renaming.
     */
    @JsonProperty("result")
    public PaymentSessionInfo getPaymentClientDataResult() {
        return mPaymentClientDataResult;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderType getPaymentProviderType() {
        return mPaymentProviderType;
    }
}
