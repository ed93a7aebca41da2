/*
 * Asks the server to run one map-service call on the client's behalf. The api_id value picks the
 * call from the six int constants, and api_parameters holds that call's arguments as a free-form
 * map. Asker, city and client details go to BaseRequest2. Both fields are final and carry the same
 * JSON keys as their getters, so each is serialized under api_id and api_parameters.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class PlacesApiRequest extends BaseRequest2{

    /**
     * Places Autocompelte API
     */
    public static final int API_AUTOCOMPLETE = 0;

    /**
     * GeoCode API
     */
    public static final int API_GEOCODE = 1;

    /**
     * Reverse Geo Code API
     */
    public static final int API_REVERSE_GEOCODE = 2;

    /**
     * Places Details API
     */
    public static final int API_PLACES_DETAILS = 3;

    /**
     * Snap to Roads API
     */
    public static final int API_SNAP_TO_ROADS = 4;

    /**
     * Directions API
     */
    public static final int API_DIRECTIONS = 5;

    /**
     * Values are typed Object, so any value Jackson can write may be placed here. The map is kept
     * by reference, not copied.
     */
    @JsonProperty("api_parameters")
    private final HashMap<String, Object> mApiParameters;

    /**
     * Primitive int, so Jackson fills in 0 when api_id is missing from input. Since 0 equals
     * API_AUTOCOMPLETE, a missing id reads as an autocomplete request.
     */
    @JsonProperty("api_id")
    private final int mApiId;

    /**
     * @param apiToCall     From the constants
     *                      PlacesApiRequest.API_AUTOCOMPLETE
     *                      PlacesApiRequest.API_GEOCODE
     *                      PlacesApiRequest.API_REVERSE_GEOCODE
     *                      PlacesApiRequest.API_PLACES_DETAILS
     *                      PlacesApiRequest.API_SNAP_TO_ROADS
     *                      PlacesApiRequest.API_DIRECTIONS
     */
    @JsonCreator
    public PlacesApiRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("client_details") ClientInfo clientDetails,
                            @JsonProperty("api_parameters") HashMap<String, Object> apiParameters,
                            @JsonProperty("api_id") int apiToCall) {
        // apiToCall is not range-checked, so a value outside 0 to 5 is stored and sent unchanged.
        super(whosAsking, cityId, clientDetails);
        this.mApiParameters = apiParameters;
        this.mApiId = apiToCall;
    }

    @JsonProperty("api_id")
    public int getApiId() {
        return mApiId;
    }

    @JsonProperty("api_parameters")
    public HashMap<String, Object> getApiParameters() {
        return mApiParameters;
    }
}
