/*
 * Carries a rider's feedback on one ride: a rating for the ride, a rating for the driver, a
 * free-text comment and a list of label ids, plus the rider, driver and van ids. The constructor
 * reads the same eight keys that the getters write.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RideFeedback {

    private Long rideId;

    /**
     * NON_NULL on these fields drops a key from the written JSON when its value is null, instead
     * of writing null. The ride_id field has no such rule, so it is written even when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("rider_id")
    private Long riderId;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("driver_id")
    private Long driverId;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("van_id")
    private Long vanId;

    /**
     * Ratings are boxed Integers, so a missing rating stays null and is left out of the output
     * instead of becoming 0.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ride_rating")
    private Integer rideRating;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("driver_rating")
    private Integer driverRating;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("comments")
    private String comments;
    /**
     * The label ids keep the given list reference; the constructor neither copies it nor checks it
     * for null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("label_ids")
    private List<Integer> mLabelIds;

    @JsonCreator
    public RideFeedback(@JsonProperty("ride_id") Long rideId,
                        @JsonProperty("rider_id") Long riderId,
                        @JsonProperty("driver_id") Long driverId,
                        @JsonProperty("van_id") Long vanId,
                        @JsonProperty("ride_rating") Integer rideRating,
                        @JsonProperty("driver_rating") Integer driverRating,
                        @JsonProperty("comments")String comments,
                        @JsonProperty("label_ids") List<Integer> labelIds ){
        this.rideId = rideId;
        this.riderId = riderId;
        this.driverId = driverId;
        this.vanId = vanId;
        this.rideRating = rideRating;
        this.driverRating = driverRating;
        this.comments = comments;
        this.mLabelIds = labelIds;
    }

    @JsonProperty("comments")
    public String getComments() {
        return comments;
    }

    @JsonProperty("driver_id")
    public Long getDriverId() {
        return driverId;
    }

    @JsonProperty("driver_rating")
    public Integer getDriverRating() {
        return driverRating;
    }

    @JsonProperty("label_ids")
    public List<Integer> getLabelIds() {
        return mLabelIds;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_rating")
    public Integer getRideRating() {
        return rideRating;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("van_id")
    public Long getVanId() {
        return vanId;
    }
}
