/*
 * Request body that adds origin and destination geopoints and a timeslot method to the common
 * BaseRequest2 fields, and always declares the CUSTOM_DAILY feature. Each extra value carries the
 * same JSON name and NON_NULL on both its field and its getter, so a null value is left out of the
 * written JSON rather than sent as null.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;

public class CustomDailyRequest extends BaseRequest2 {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("origin_geopoint")
    private LatLng mOrigin;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("destination_geopoint")
    private LatLng mDestination;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_method")
    private String mTimeslotMethod;

    @JsonCreator
    public CustomDailyRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("client_details") ClientInfo clientInfo,
                               @JsonProperty("origin_geopoint") LatLng origin,
                               @JsonProperty("destination_geopoint") LatLng destination,
                               @JsonProperty("timeslot_method") String timeslotMethod) {
        super(whosAsking, cityId, clientInfo);
        this.mOrigin = origin;
        this.mDestination = destination;
        this.mTimeslotMethod = timeslotMethod;
        // Runs on every construction, including Jackson's, so every instance passes this
        // one-element list to setSupportedFeatures; Collections.singletonList makes the list
        // immutable, and adding to it would throw.
        setSupportedFeatures(Collections.singletonList("CUSTOM_DAILY"));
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

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_method")
    public String getTimeslotMethod() {
        return mTimeslotMethod;
    }
}
