/*
 * Sends one coordinate, wrapped in a TimestampedLocation under the location key, together with the
 * shared request fields.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.TimestampedLocation;

public class LocationRequest2 extends BaseRequest2 {

    private TimestampedLocation mLocationObject;

    @JsonCreator
    public LocationRequest2(@JsonProperty("location") LatLng coordinates,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("client_details") ClientInfo clientInfo,
                            @JsonProperty("whos_asking") WhoAmI whoAmI) {
        super(whoAmI, cityId, clientInfo);
        // The LatLng passed in is not kept; it is wrapped once at construction. The getter returns
        // the wrapper, so Jackson writes the wrapper's form under location while the creator reads
        // that same key as a bare LatLng.
        mLocationObject = new TimestampedLocation(coordinates);
    }

    @JsonProperty("location")
    public TimestampedLocation getLocationObject() {
        return mLocationObject;
    }
}
