/*
 * Refers to one subscription by the id passed as cpoId, sent under cpo_id with the shared request
 * fields.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class SubscriptionRequest extends BaseRequest2 {
    private final String mSubscriptionId;

    /**
     * This constructor has no JsonCreator annotation, unlike most of its sibling requests; its
     * parameters still carry JSON names.
     */
    public SubscriptionRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                      @JsonProperty("city_id") Long cityId,
                      @JsonProperty("client_details") ClientInfo clientInfo,
                               @JsonProperty("cpo_id") String cpoId) {
        super(whoAmI, cityId, clientInfo);
        mSubscriptionId = cpoId;
    }

    @JsonProperty("cpo_id")
    public String getSubscriptionId() {
        return mSubscriptionId;
    }
}
