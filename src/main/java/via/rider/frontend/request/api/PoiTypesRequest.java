/*
 * Asks about points of interest of the listed types around one location. It sends the types under
 * types and the coordinates under location, together with the shared request fields.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.PoiType;

public class PoiTypesRequest extends BaseRequest2 {
    /**
     * Stored exactly as passed. A null or empty list goes through unchanged because nothing here
     * checks it.
     */
    private List<PoiType> mPoiTypes;

    private final LatLng mLocation;

    @JsonCreator
    public PoiTypesRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("client_details") ClientInfo clientInfo,
                           @JsonProperty("types") List<PoiType> poitypes,
                           @JsonProperty("location") LatLng location) {
        super(whoAmI, cityId, clientInfo);
        mPoiTypes = poitypes;
        mLocation = location;
    }

    @JsonProperty("location")
    public LatLng getLocation() {
        return mLocation;
    }

    @JsonProperty("types") public List<PoiType> getPoiTypes() {
        return mPoiTypes;
    }
}
