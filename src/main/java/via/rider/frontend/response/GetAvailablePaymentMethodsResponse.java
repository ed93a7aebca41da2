/*
 * Wraps two server lists about payment methods: one of bare method types and one of per-method
 * detail objects. Both are set once by the Jackson constructor, stored as received and returned
 * unchanged by the getters. Nothing in the class ties an entry in one list to an entry in the
 * other.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.frontend.response.BaseResponse;

public class GetAvailablePaymentMethodsResponse extends BaseResponse {

    /**
     * Null when available_payment_methods is absent from the JSON, while an empty JSON array gives
     * an empty list instead.
     */
    private List<PaymentMethodType> mAvailablePaymentMethods ;
    private List<PaymentMethodInfo> mAvailablePaymentMethodsDetails;

    @JsonCreator
    public GetAvailablePaymentMethodsResponse(@JsonProperty("uuid") String uuid,
                                              @JsonProperty("available_payment_methods") List<PaymentMethodType> availablePaymentMethods,
                                              @JsonProperty("available_payment_methods_details") List<PaymentMethodInfo> availablePaymentMethodsDetails) {
        super(uuid);
        this.mAvailablePaymentMethods = availablePaymentMethods;
        this.mAvailablePaymentMethodsDetails = availablePaymentMethodsDetails;
    }

    @JsonProperty("available_payment_methods")
    public List<PaymentMethodType> getAvailablePaymentMethods() {
        return mAvailablePaymentMethods;
    }

    @JsonProperty("available_payment_methods_details")
    public List<PaymentMethodInfo> getAvailablePaymentMethodsDetails() {
        return mAvailablePaymentMethodsDetails;
    }
}
