/*
 * Request that adds optional origin and destination geopoints to the common BaseRequest2 fields
 * and always declares the TODAY_NOW feature; it matches CustomDailyRequest except that it has no
 * timeslot method.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;

public class TodayNowRequest extends BaseRequest2 {

    /**
     * The field and the getter carry the same name and NON_NULL, so a null point is dropped from
     * the written JSON instead of being sent as null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("origin_geopoint")
    private LatLng mOrigin;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("destination_geopoint")
    private LatLng mDestination;

    @JsonCreator
    public TodayNowRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("client_details") ClientInfo clientInfo,
                             @JsonProperty("origin_geopoint") LatLng origin,
                             @JsonProperty("destination_geopoint") LatLng destination) {
        super(whosAsking, cityId, clientInfo);
        this.mOrigin = origin;
        this.mDestination = destination;
        // Passed on every construction, Jackson's included, as an immutable one-element list.
        setSupportedFeatures(Collections.singletonList("TODAY_NOW"));
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("destination_geopoint")
    public LatLng getDestination() {
        return mDestination;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("origin_geopoint")
    public LatLng getOrigin() {
        return mOrigin;
    }
}
