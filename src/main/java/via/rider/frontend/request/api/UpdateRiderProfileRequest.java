/*
 * Sends an updated rider profile under updated_rider_profile, with asker, city and client details
 * held by BaseRequest2. The profile field is final and set only in the constructor.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.RiderProfile;

public class UpdateRiderProfileRequest extends BaseRequest2{

    private final RiderProfile riderProfile;

    @JsonCreator
    public UpdateRiderProfileRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                     @JsonProperty("city_id") Long cityId,
                                     @JsonProperty("updated_rider_profile") RiderProfile riderProfile,
                                     @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        // Stored as given with no null check, so under Jackson's default inclusion a null profile
        // is written as a null value.
        this.riderProfile = riderProfile;
    }


    @JsonProperty("updated_rider_profile")
    public RiderProfile getRiderProfile() {
        return riderProfile;
    }
}
