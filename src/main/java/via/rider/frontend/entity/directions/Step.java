package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One step of a Google directions leg, with its path as an encoded polyline.
 */
public class Step implements Serializable {

    /**
     * The key is polyline, but it maps the nested object, not the points string itself.
     */
    private final EncodedPolyline encodedPolyline;

    @JsonCreator
    public Step(@JsonProperty("polyline") EncodedPolyline encodedPolyline) {
        this.encodedPolyline = encodedPolyline;
    }

    @JsonProperty("polyline")
    public EncodedPolyline getEncodedPolyline() {
        return encodedPolyline;
    }

    /**
     * A path in Google's encoded polyline form.
     */
    public static class EncodedPolyline implements Serializable {

        /**
         * The path is still encoded and must be decoded into coordinates before it can be drawn.
         */
        private final String points;

        @JsonCreator
        public EncodedPolyline(@JsonProperty("points") String points) {
            this.points = points;
        }

        @JsonProperty("points")
        public String getPoints() {
            return points;
        }
    }
}
