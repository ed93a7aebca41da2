/*
 * Request that ties one ride id to a RideSupplier value. The id is final. The supplier field
 * carries NON_NULL and shares its implicit name with getRideSupplier, which Jackson joins into the
 * ride_supplier property, so a null supplier is left out of the written JSON.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideSupplier;

public class RideSupplierRequest extends BaseRequest2 {

    private final Long rideId;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private RideSupplier rideSupplier;

    @JsonCreator
    public RideSupplierRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("ride_id") Long rideId,
                               @JsonProperty("client_details") ClientInfo clientDetails,
                               @JsonProperty("ride_supplier") RideSupplier rideSupplier) {
        // clientDetails is fourth in this signature but goes to BaseRequest2 as the third
        // argument, after whosAsking and cityId.
        super(whosAsking, cityId, clientDetails);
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
