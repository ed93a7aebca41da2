/*
 * Sends the list of payment method types the client supports, with asker, city and client details
 * kept by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;

public class SupportedPaymentMethodsRequest extends BaseRequest2 {

    /**
     * With NON_NULL, Jackson leaves out the supported_payment_methods key entirely when the list
     * is null. An empty list is still written as [].
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("supported_payment_methods")
    private List<PaymentMethodType> mSupportedPaymentMethods;

    @JsonCreator
    public SupportedPaymentMethodsRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                          @JsonProperty("city_id") Long cityId,
                                          @JsonProperty("client_details") ClientInfo clientDetails,
                                          @JsonProperty("supported_payment_methods") List<PaymentMethodType> supportedPaymentMethods) {
        super(whosAsking, cityId, clientDetails);

        // Kept by reference, so later changes to the caller's list show in the serialized output.
        mSupportedPaymentMethods = supportedPaymentMethods;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("supported_payment_methods")
    public List<PaymentMethodType> getSupportedPaymentMethods() {
        return mSupportedPaymentMethods;
    }
}
