/*
 * Describes a line style read from JSON: a color string, a pattern name and a nested Thickness.
 * Jackson builds each through its @JsonCreator constructor and writes it back under the same keys.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How a service area border is drawn: color, dash pattern and thickness.
 */
public class PolylineStyle implements Serializable {

    /**
     * The dash patterns a style may name.
     */
    public enum PolylinePattern {
        SOLID,
        DOT
    }

    private final String color;
    /**
     * The pattern is kept as the raw string, not as PolylinePattern, so any value the server sends
     * still deserializes. Converting it with PolylinePattern.valueOf throws
     * IllegalArgumentException for a name other than SOLID or DOT, and NullPointerException for
     * null.
     */
    private final String pattern;
    private final Thickness thickness;

    @JsonCreator
    public PolylineStyle(@JsonProperty("color") String color,
                         @JsonProperty("pattern") String pattern,
                         @JsonProperty("thickness") Thickness thickness) {
        this.color = color;
        this.pattern = pattern;
        this.thickness = thickness;
    }

    @JsonProperty("color")
    public String getColor() {
        return color;
    }

    @JsonProperty("pattern")
    public String getPattern() {
        return pattern;
    }

    @JsonProperty("thickness")
    public Thickness getThickness() {
        return thickness;
    }

    /**
     * The line width per map kind.
     */
    public static class Thickness implements Serializable {

        /**
         * This is a boxed Integer, so it is null rather than 0 when google_maps is absent.
         * Unboxing a null value throws NullPointerException.
         */
        private final Integer googleMaps;

        @JsonCreator
        public Thickness(@JsonProperty("google_maps") Integer googleMaps) {
            this.googleMaps = googleMaps;
        }

        @JsonProperty("google_maps")
        public Integer getGoogleMaps() {
            return googleMaps;
        }
    }
}
