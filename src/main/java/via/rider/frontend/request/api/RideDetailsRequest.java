/*
 * Asks about one ride by its id, with an optional ride supplier, together with the shared request
 * fields.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideSupplier;

public class RideDetailsRequest extends BaseRequest2 {
    private final Long rideId;
    /**
     * The supplier is dropped from the JSON when null; ride_id has no such rule.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final RideSupplier rideSupplier;

    @JsonCreator
    public RideDetailsRequest(
            @JsonProperty("whos_asking") WhoAmI whoAmI,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("client_details") ClientInfo clientInfo,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier) {
        // Parameters arrive as asker, city, ride id, client and supplier. Only the first, second
        // and fourth go to the superclass.
        super(whoAmI, cityId, clientInfo);
        this.rideId = rideId;
        this.rideSupplier = rideSupplier;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
