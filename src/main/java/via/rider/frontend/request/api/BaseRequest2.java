/*
 * Common JSON request body that adds the asker's identity, a city id and an optional list of
 * supported features to the client details handled by ServiceRequest. Subclasses pass these three
 * values through this constructor and add their own annotated getters. Jackson writes whos_asking
 * and supported_features only when they are non-null.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class BaseRequest2 extends ServiceRequest {
    @JsonProperty("supported_features") @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<String> mSupportedFeatures;

    @JsonProperty("whos_asking") @JsonInclude(JsonInclude.Include.NON_NULL)
    private final WhoAmI mWhoAmI;

    private final Long mCityId;

    @JsonCreator
    public BaseRequest2(@JsonProperty("whos_asking") WhoAmI whoAmI,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("client_details") ClientInfo clientInfo) {
        super(clientInfo);
        mWhoAmI = whoAmI;
        mCityId = cityId;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("whos_asking")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public WhoAmI getWhosAsking() {
        return mWhoAmI;
    }

    @JsonProperty("supported_features") @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<String> getSupportedFeatures() {
        return mSupportedFeatures;
    }

    /**
     * This is the only way to fill the feature list after construction. Until it is called the
     * list stays null and is left out of the JSON.
     */
    public void setSupportedFeatures(List<String> supportedFeatures) {
        this.mSupportedFeatures = supportedFeatures;
    }
}
