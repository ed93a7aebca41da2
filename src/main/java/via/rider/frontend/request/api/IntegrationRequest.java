/*
 * Request that names one integration: the common whos_asking, city_id and client_details values go
 * to BaseRequest2, and the integration name is kept in a final field written as integration_name.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class IntegrationRequest extends BaseRequest2 {

    private final String mIntegrationName;

    @JsonCreator
    public IntegrationRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("client_details") ClientInfo clientInfo,
                              @JsonProperty("integration_name") String integrationName) {
        super(whosAsking, cityId, clientInfo);
        // Stored without any check, so null or empty text is passed through unchanged.
        mIntegrationName = integrationName;
    }

    @JsonProperty("integration_name")
    public String getIntegrationName() {
        return mIntegrationName;
    }
}
