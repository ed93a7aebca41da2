/*
 * Jackson model of one task of a ride: a user-visible location, an ETA timestamp, the time to
 * completion, textual ETA descriptions, and walking distance as text and in meters. All fields are
 * final and set only by the creator, and the getters write the same keys back.
 */
package via.rider.frontend.entity.ride;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.location.UserVisibleLocation;

public class RideTask implements Serializable {
    private final UserVisibleLocation location;
    private final Double etaTime;
    private final Double timeToCompletion;
    private final String etaDescription;

    /**
     * NON_NULL omits internal_eta_ts from output when it is null; unlike eta_ts it is held as a
     * Long.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long mInternalEta;

    /**
     * Kept as the list reference received, and null when eta_description_list is absent.
     */
    private final List<String> etaDescriptionList;
    private final String descriptionPrefix;
    private final String walkingDistanceDescription;
    /**
     * Primitive int, so an absent walking_distance_in_meters becomes 0, indistinguishable from a
     * real zero distance.
     */
    private final int walkingDistanceInMeters;

    @JsonCreator
    public RideTask(@JsonProperty("location") UserVisibleLocation location,
                    @JsonProperty("eta_ts") Double etaTime,
                    @JsonProperty("time_to_completion") Double timeToCompletion,
                    @JsonProperty("eta_description") String etaDescription,
                    @JsonProperty("internal_eta_ts") Long internalEta,
                    @JsonProperty("eta_description_list") List<String> etaDescriptionList,
                    @JsonProperty("description_prefix") String descriptionPrefix,
                    @JsonProperty("walking_distance_description") String walkingDistanceDescription,
                    @JsonProperty("walking_distance_in_meters") int walkingDistanceInMeters) {
        this.location = location;
        // etaTime and timeToCompletion are boxed Doubles and stay null when their keys are
        // missing.
        this.etaTime = etaTime;
        this.timeToCompletion = timeToCompletion;
        this.etaDescription = etaDescription;
        mInternalEta = internalEta;
        this.etaDescriptionList = etaDescriptionList;
        this.descriptionPrefix = descriptionPrefix;
        this.walkingDistanceDescription = walkingDistanceDescription;
        this.walkingDistanceInMeters = walkingDistanceInMeters;
    }

    @JsonProperty("description_prefix")
    public String getDescriptionPrefix() {
        return descriptionPrefix;
    }

    @JsonProperty("eta_description")
    public String getEtaDescription() {
        return etaDescription;
    }

    @JsonProperty("eta_description_list")
    public List<String> getEtaDescriptionList() {
        return etaDescriptionList;
    }

    @JsonProperty("eta_ts")
    public Double getEtaTime() {
        return etaTime;
    }

    @JsonProperty("internal_eta_ts")
    public Long getInternalEta() {
        return mInternalEta;
    }

    @JsonProperty("location")
    @Nullable
    public UserVisibleLocation getLocation() {
        return location;
    }

    @JsonProperty("time_to_completion")
    public Double getTimeToCompletion() {
        return timeToCompletion;
    }

    @JsonProperty("walking_distance_description")
    public String getWalkingDistanceDescription() {
        return walkingDistanceDescription;
    }

    @JsonProperty("walking_distance_in_meters")
    public int getWalkingDistanceInMeters() {
        return walkingDistanceInMeters;
    }
}
