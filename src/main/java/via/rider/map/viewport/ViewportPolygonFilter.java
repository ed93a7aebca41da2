package via.rider.map.viewport;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.controllers.googlemap.ServicePolygonController;
import via.rider.frontend.entity.location.ServicePolyline;
import via.rider.infra.utils.ListUtils;
import via.rider.model.PolygonData;

/**
 * This class is used to filter out map polygons base on user's viewport.
 */
public class ViewportPolygonFilter {

    /**
     * This method will check the size of the given list and return the matching {@link ServicePolygonController.ShownArea}.
     *
     * @param polygons a list containing all service polygons
     * @return the new {@link ServicePolygonController.ShownArea}
     */
    @NonNull
    private ServicePolygonController.ShownArea shownAreaOf(@Nullable List<List<LatLng>> polygons) {
        // A non-empty polygon list gives FAR_AREA. A null or empty list gives WHOLE_WORLD, so the
        // map can fall back to showing everything.
        return !ListUtils.isEmpty(polygons) ? ServicePolygonController.ShownArea.FAR_AREA : ServicePolygonController.ShownArea.WHOLE_WORLD;
    }

    /**
     * This method will create and return the {@link PolygonData}
     *
     * @param visiblePolygons visible polygons
     * @param polygons        all polygons
     * @param polylines       all polylines
     * @return the new {@link PolygonData}
     */
    @NonNull
    private PolygonData createMapModel(List<List<LatLng>> visiblePolygons,
                                       @Nullable List<List<LatLng>> polygons,
                                       List<ServicePolyline> polylines) {
        // The shown area depends on the full polygon list, not the visible subset. When polygons
        // exist but none is in view, the result is still FAR_AREA.
        return new PolygonData(visiblePolygons, polylines, shownAreaOf(polygons));
    }

    /**
     * This method will create a list that contains all polygons vertices for every visible polygon.
     *
     * @param polygons      a list which contains all service polygons
     * @param viewportArea  viewport area of the user
     * @return a list that contains all polygons vertices for every visible polygon
     */
    @NonNull
    private List<List<LatLng>> filterVisiblePolygons(List<List<LatLng>> polygons,
                                                     @NonNull LatLngBounds viewportArea) {

        // The result is never null. With null or empty input, or no polygon in view, it is an
        // empty list.
        @NonNull List<List<LatLng>> visible = new ArrayList<>();

        if (!ListUtils.isEmpty(polygons)) {
            for (List<LatLng> polygon : polygons) {
                // The test uses each polygon's axis-aligned bounding box, not its exact shape. A
                // polygon whose box touches the viewport is kept even if its outline is entirely
                // off-screen.
                LatLngBounds.Builder bounds = LatLngBounds.builder();

                for (LatLng vertex : polygon) {
                    bounds.include(vertex);
                }

                // The contains() check skips any polygon equal to one already added, so duplicate
                // vertex lists appear only once. It is a linear scan, which makes the whole filter
                // quadratic in the polygon count.
                boolean shouldShow = boundsIntersect(bounds.build(), viewportArea) && !visible.contains(polygon);
                if (shouldShow) {
                    visible.add(polygon);
                }
            }
        }

        return visible;
    }

    /**
     * This method will check if where two bounds return true if they intersect and false otherwise.
     *
     * @param bounds1 first bound
     * @param bounds2 second bound
     * @return true if the given bounds intersect or false otherwise
     */
    private boolean boundsIntersect(LatLngBounds bounds1, LatLngBounds bounds2) {
        try {
            // Closed-interval overlap on each axis, so bounds that only share an edge count as
            // intersecting. Comparing raw longitudes ignores boxes that cross the antimeridian,
            // where southwest longitude is greater than northeast.
            boolean containsLat = bounds1.northeast.latitude >= bounds2.southwest.latitude && bounds1.southwest.latitude <= bounds2.northeast.latitude;
            boolean containsLong = bounds1.northeast.longitude >= bounds2.southwest.longitude && bounds1.southwest.longitude <= bounds2.northeast.longitude;
            return containsLat && containsLong;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * This method will emit {@link PolygonData}
     *
     * @param polygons  all polygons
     * @param viewport  viewport area of the user
     * @param polylines all polylines
     * @param emitter   emitter
     * @throws Exception exception
     */
    private void emitPolygons(List polygons, LatLngBounds viewport, List polylines, SingleEmitter emitter) throws Exception {
        // Raw List types are passed through unchecked. Callers must supply List<List<LatLng>> and
        // List<ServicePolyline>, as loadPolygons does.
        emitter.onSuccess(createMapModel(filterVisiblePolygons(polygons, viewport), polygons, polylines));
    }

    /**
     * This method will return {@link Single} which will emit {@link PolygonData} for given polygons, polylines and viewport area.
     *
     * @param polygons  all polygons
     * @param viewport  viewport area of the user
     * @param polylines all polylines
     * @return {@link Single} which will emit {@link PolygonData} for given polygons, polylines and viewport area.
     */
    @SuppressLint("CheckResult")
    public Single<PolygonData> loadPolygons(@Nullable final List<List<LatLng>> polygons,
                                       final LatLngBounds viewport,
                                       final List<ServicePolyline> polylines) {
        // The work runs lazily, once per subscription, and on whatever scheduler the subscriber
        // chooses. Nothing is computed when this method is called.
        return Single.create(emitter -> emitPolygons(polygons, viewport, polylines, emitter));
    }

    /**
     * This method will compute and return the visible bounds of the map for the user.
     *
     * @param map     The {@link GoogleMap} instance.
     * @param display Display instance.
     * @return Visible bounds of the map for the user.
     */
    public LatLngBounds computeVisibleBounds(GoogleMap map, Display display) {
        // The screen's top-right and bottom-left corners are projected to map coordinates. This
        // assumes the map fills the whole display and is not rotated or tilted; otherwise the box
        // is only approximate.
        LatLngBounds visibleBounds;
        try {
            Point p1 = new Point();
            display.getSize(p1);
            Point p2 = new Point(p1.x, 0);
            Point southWestScreen = new Point(0, p1.y);

            LatLng northEastMap = map.getProjection().fromScreenLocation(p2);
            LatLng southWestMap = map.getProjection().fromScreenLocation(southWestScreen);

            visibleBounds = new LatLngBounds(southWestMap, northEastMap);
        } catch (IllegalArgumentException | NullPointerException e) {
            ViaRiderApplication.getInstance2().getExceptionHandler().logException(e);
            LatLng BERMUDA_TRIANGLE = new LatLng(0, 0);
            visibleBounds = LatLngBounds.builder().include(BERMUDA_TRIANGLE).build();
        }
        return visibleBounds;
    }

}
