package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Objects;

import via.rider.controllers.googlemap.ServicePolygonController;
import via.rider.frontend.entity.location.ServicePolyline;

/**
 * What the map shows of the service area: the visible area polygons (holes in the shade), the
 * polylines, and which kind of area is shown. Equal when all three are equal.
 */
public class PolygonData {

    /**
     * Each inner list is one polygon of points cut out of the shade.
     */
    private final List<List<LatLng>> holes;
    private final List<ServicePolyline> polylines;
    private final ServicePolygonController.ShownArea shownArea;

    public PolygonData(List<List<LatLng>> holes, List<ServicePolyline> polylines,
                       ServicePolygonController.ShownArea shownArea) {
        // The lists are stored as given, not copied; changing them later changes equals and
        // hashCode.
        this.holes = holes;
        this.polylines = polylines;
        this.shownArea = shownArea;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public List<ServicePolyline> getPolylines() {
        return polylines;
    }

    public ServicePolygonController.ShownArea getShownArea() {
        return shownArea;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PolygonData)) {
            return false;
        }
        PolygonData that = (PolygonData) o;
        // List equality is element by element and in order, so the same polygons in another order
        // count as different.
        return Objects.equals(holes, that.holes) && Objects.equals(polylines, that.polylines)
                && shownArea == that.shownArea;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal objects hash alike.
        return Objects.hash(holes, polylines, shownArea);
    }
}
