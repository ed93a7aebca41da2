/*
 * Reports a batch of location observations for the rider, with the battery level, an optional
 * proposal id and whether the app is in the background. Caller identity, city and client details
 * go to BaseRequest2. The constructor then declares the INTER_MODAL and PENDING_FOR_ASSIGNMENT
 * features on every instance.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LocationObservation;

public class LocationUpdateRequest extends BaseRequest2 {

    private final Integer batteryLevel;
    /**
     * The list reference is stored as passed, so changes the caller makes to that list before
     * sending show up in the request.
     */
    private List<LocationObservation> locationData;
    private Long proposalId;
    /**
     * Primitive, so an absent is_background key deserializes to false under Jackson's defaults.
     */
    private boolean isBackground;

    @JsonCreator
    public LocationUpdateRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                 @JsonProperty("city_id") Long cityId,
                                 @JsonProperty("location_data") List<LocationObservation> locationData,
                                 @JsonProperty("client_details") ClientInfo clientDetails,
                                 @JsonProperty("proposal_id") Long proposalId,
                                 @JsonProperty("client_battery_level") Integer clientBatteryLevel,
                                 @JsonProperty("is_background") boolean isBackground) {
        super(whosAsking, cityId, clientDetails);
        this.locationData = locationData;
        this.proposalId = proposalId;
        this.batteryLevel = clientBatteryLevel;
        this.isBackground = isBackground;
        // Called inside the constructor, so instances Jackson builds from JSON carry the same two
        // features as those built in code.
        setSupportedFeatures(Arrays.asList( "INTER_MODAL","PENDING_FOR_ASSIGNMENT"));
    }

    @JsonProperty("client_battery_level")
    public  Integer  getBatteryLevel() {
        return batteryLevel;
    }

    @JsonProperty("location_data")
    public List<LocationObservation> getLocationData() {
        return locationData;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("is_background")
    public boolean isBackground () {
        return isBackground;
    }
}
