/*
 * Request naming a route by its string identifier: Jackson maps route_identifier into the final
 * field and passes whos_asking, city_id and client_details to BaseRequest2. The identifier is not
 * checked, so null or empty text is passed through.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RouteRequest extends BaseRequest2 {

    private final String mRouteIdentifier;

    @JsonCreator
    public RouteRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("route_identifier") String routeIdentifier,
                        @JsonProperty("client_details") ClientInfo clientInfo) {
        super(whosAsking, cityId, clientInfo);
        mRouteIdentifier = routeIdentifier;
    }

    @JsonProperty("route_identifier")
    public String getRouteIdentifier() {
        return mRouteIdentifier;
    }
}
