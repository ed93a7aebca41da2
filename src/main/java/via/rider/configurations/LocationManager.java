/*
 * Holds the platform's map and location settings, filled by Jackson from the keys named in the
 * annotations and read back through plain getters.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.google.Location;

/**
 * Map and location settings of the platform. Read from the platform configuration; Jackson sets the fields.
 */
public class LocationManager implements Serializable {

    @JsonProperty("country")
    private Country country;

    /**
     * Stays null when the configuration has no clustering zoom block.
     */
    @JsonProperty("custom_clustering_zooming")
    private ClusteringZoom customClustringZooming;

    @JsonProperty("default_location")
    private Location defaultLocation;

    /**
     * Boxed, so it stays null when the key is missing, where the primitive fields fall back to
     * false or 0.
     */
    @JsonProperty("map_zoom_limit")
    private Integer mapZoomLimit;

    @JsonProperty("polygon_border_width")
    private float polygonBorderWidth;

    @JsonProperty("polygon_blocker_bounds_zoom")
    private boolean polygonBlockerBoundsZoom;

    public Country getCountry() {
        return country;
    }

    public ClusteringZoom getCustomClustringZooming() {
        return customClustringZooming;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    public Integer getMapZoomLimit() {
        return mapZoomLimit;
    }

    public float getPolygonBorderWidth() {
        return polygonBorderWidth;
    }

    public boolean isPolygonBlockerBoundsZoom() {
        return polygonBlockerBoundsZoom;
    }
}
