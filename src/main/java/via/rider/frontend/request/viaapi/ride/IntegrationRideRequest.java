/*
 * Carries an integration's name and id token along with the common user, city and client fields.
 * Jackson maps the snake_case JSON properties onto the constructor and the getters.
 */
package via.rider.frontend.request.viaapi.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.BaseRequest2;

public class IntegrationRideRequest extends BaseRequest2 {

    /**
     * Both values are set once in the constructor and are only read through the annotated getters.
     */
    private final String integration_name;
    private final String integration_id_token;

    /**
     * Lets Jackson build the object from JSON by matching each property name to a constructor
     * parameter.
     */
    @JsonCreator
    public IntegrationRideRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                  @JsonProperty("city_id") Long cityId,
                                  @JsonProperty("client_details") ClientInfo clientInfo,
                                  @JsonProperty("integration_name") String integration_name,
                                  @JsonProperty("integration_id_token") String integration_id_token) {
        // The base constructor takes cityId before clientInfo, unlike this constructor's parameter
        // order.
        super(whosAsking, cityId, clientInfo);
        this.integration_name = integration_name;
        this.integration_id_token = integration_id_token;
    }

    /**
     * The explicit property name keeps the JSON key snake_case even though the getter is
     * camelCase.
     */
    @JsonProperty("integration_id_token")
    public String getIntegrationIdToken() {
        return integration_id_token;
    }

    @JsonProperty("integration_name")
    public String getIntegrationName() {
        return integration_name;
    }
}
