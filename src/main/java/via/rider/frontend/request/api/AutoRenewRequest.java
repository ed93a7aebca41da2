/*
 * Wraps a single auto-renew flag in a JSON request body, with caller identity, city and client
 * details held by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class AutoRenewRequest extends BaseRequest2 {

    private Boolean autoRenew;

    @JsonCreator
    public AutoRenewRequest(
            @JsonProperty("whos_asking") WhoAmI whoAmI,
            @JsonProperty(value = "client_details") ClientInfo clientDetails,
            @JsonProperty("auto_renew") Boolean autoRenew,
            @JsonProperty("city_id") Long cityId) {
        super(whoAmI, cityId, clientDetails);
        this.autoRenew = autoRenew;
    }

    /**
     * Boxed Boolean, so a missing auto_renew key deserializes to null rather than false.
     */
    @JsonProperty("auto_renew")
    public Boolean isAutoRenew() {
        return autoRenew;
    }
}
