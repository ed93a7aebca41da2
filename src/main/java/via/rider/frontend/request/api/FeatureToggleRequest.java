/*
 * Names one feature toggle and the on-or-off state that goes with it, alongside the asker, city
 * and client details held by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class FeatureToggleRequest extends BaseRequest2 {

    private String mFeatureToggleName;
    /**
     * Primitive boolean. When feature_state is missing from JSON input, Jackson passes false by
     * default, so an absent key and an explicit false look the same.
     */
    private boolean mState;

    @JsonCreator
    public FeatureToggleRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                @JsonProperty("feature_name") String name,
                                @JsonProperty("feature_state") boolean state,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);

        mFeatureToggleName = name;
        mState = state;
    }

    @JsonProperty("feature_name")
    public String getFeatureToggleName() {
        return mFeatureToggleName;
    }

    /**
     * Named isState but serialized under feature_state to match the constructor key.
     */
    @JsonProperty("feature_state")
    public boolean isState() {
        return mState;
    }
}
