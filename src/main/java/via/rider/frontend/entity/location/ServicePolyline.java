package via.rider.frontend.entity.location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * The border line of a service area on the map: the style it is drawn with, its points and,
 * once drawn, the map's polyline.
 */
public class ServicePolyline {

    private final String style;
    /**
     * These points use the maps library LatLng, unlike the JSON entities of this package.
     */
    private final List<LatLng> polylineBounds;
    /**
     * Null until setPolyline is called, so every use must allow for null, as setVisible does.
     */
    private Polyline polyline;

    public ServicePolyline(String style, List<LatLng> polylineBounds) {
        this.style = style;
        this.polylineBounds = polylineBounds;
    }

    public String getStyle() {
        return style;
    }

    public List<LatLng> getPolylineBounds() {
        return polylineBounds;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    /**
     * Shows or hides the drawn polyline; does nothing before it is drawn.
     */
    public void setVisible(boolean visible) {
        if (polyline != null) {
            polyline.setVisible(visible);
        }
    }
}
