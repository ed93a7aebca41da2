/*
 * Holds the list of points of interest that Jackson reads from points_of_interest through the
 * constructor.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.location.PointOfInterest;
import via.rider.infra.frontend.response.BaseResponse;

public class GetPoiResponse extends BaseResponse {

    private List<PointOfInterest> mPointOfInterests;

    @JsonCreator
    public GetPoiResponse(@JsonProperty("uuid") String uuid,
                          @JsonProperty("points_of_interest") List<PointOfInterest> pointOfInterests) {
        super(uuid);
        this.mPointOfInterests = pointOfInterests;
    }

    @JsonProperty("points_of_interest")
    @Nullable
    public List<PointOfInterest> getPointOfInterests() {
        return mPointOfInterests;
    }
}
