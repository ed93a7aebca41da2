/*
 * Holds a snap-to-road reply: the list of snapped points and, when the service reports a failure,
 * an error object. The creator constructor binds both by name, and either stays null when its key
 * is absent.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.google.SnappedPoint;
import via.rider.infra.frontend.response.BaseResponse;

public class GoogleSnapToRoadResponse extends BaseResponse {
    private SnapToRoadError mError;
    private List<SnappedPoint> mSnappedPoints;

    @JsonCreator
    public GoogleSnapToRoadResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("snappedPoints") List<SnappedPoint> snappedPoints,
                                    @JsonProperty("error") SnapToRoadError error) {
        super(uuid);

        mSnappedPoints = snappedPoints;
        mError = error;
    }

    @JsonProperty("error")
    public SnapToRoadError getError() {
        return mError;
    }


    @JsonProperty("snappedPoints")
    public List<SnappedPoint> getSnappedPoints() {
        return mSnappedPoints;
    }

    /**
     * Error body bound field by field from code, message and status; code is a primitive int, so
     * it reads 0 when its key is missing.
     */
    public static class SnapToRoadError {
        @JsonProperty("code")
        int code;
        @JsonProperty("message")
        String message;
        @JsonProperty("status")
        String status;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }
    }
}
