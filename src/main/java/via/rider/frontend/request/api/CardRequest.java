/*
 * Names one payment method by id in a JSON request body, alongside the caller identity, city and
 * client details kept by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class CardRequest extends BaseRequest2 {

    private long mPaymentMethodId;

    @JsonCreator
    public CardRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                       @JsonProperty("payment_method_id") long paymentMethodId,
                       @JsonProperty("city_id") Long cityId,
                       @JsonProperty(value = "client_details") ClientInfo clientDetails) {
        super(whoAmI, cityId, clientDetails);
        mPaymentMethodId = paymentMethodId;
    }

    /**
     * Written under payment_method_id whatever the getter name; as a primitive long the id reads
     * as 0 when that key is absent on deserialization.
     */
    @JsonProperty("payment_method_id")
    public long getCardId() {
        return mPaymentMethodId;
    }
}
