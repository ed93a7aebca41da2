package via.rider.util;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import via.rider.frontend.entity.ride.RoutePoint;
import via.rider.model.HeadingLocation;

/**
 * Snaps the van's location onto a ride route: the route is cut at the segment nearest to the
 * van, and what remains starts at the van's projection onto that segment.
 */
public class RouteSnapper {

    private final HeadingLocation location;
    private final boolean geodesic;
    private final List<RoutePoint> routePoints;

    /**
     * The remaining route after snapping, from the van's projected position to the route end.
     */
    public static class SnappedStops {
        private final List<RoutePoint> stops;

        SnappedStops(List<RoutePoint> stops) {
            this.stops = stops;
        }

        public List<RoutePoint> getStops() {
            return stops;
        }
    }

    /**
     * The list is kept, not copied, and is read only when snap runs, so changes made before
     * subscription are seen.
     */
    public RouteSnapper(HeadingLocation location, boolean geodesic, List<RoutePoint> routePoints) {
        this.location = location;
        this.geodesic = geodesic;
        this.routePoints = routePoints;
    }

    /**
     * The snapping runs when the observable is subscribed to, on the subscriber's scheduler.
     */
    public Observable<SnappedStops> observeRoute() {
        // fromCallable runs snap again for each subscription.
        return Observable.fromCallable(this::snap);
    }

    @NonNull
    private SnappedStops snap() {
        LatLng van = location.getLatLng();
        // With fewer than two points there is no segment, so the points come back as an unsnapped
        // copy.
        if (routePoints.size() < 2) {
            return new SnappedStops(new ArrayList<>(routePoints));
        }
        // The segment whose distance to the van is the smallest; the first of equal ones wins.
        int nearest = 0;
        double nearestDistance = Double.MAX_VALUE;
        // There are size - 1 segments, and segment i runs from point i to point i + 1.
        for (int i = 0; i < routePoints.size() - 1; i++) {
            double distance = PolyUtil.distanceToLine(van,
                    routePoints.get(i).getGoogleLatLng(), routePoints.get(i + 1).getGoogleLatLng());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = i;
            }
        }
        LatLng projected = project(van, routePoints.get(nearest).getGoogleLatLng(),
                routePoints.get(nearest + 1).getGoogleLatLng());

        // Example: with points A, B, C and D and segment B–C nearest, the result is projected, C,
        // D. B is dropped even when the projection lands on it.
        List<RoutePoint> stops = new ArrayList<>();
        // The projected point is no stop, so it carries stop point id 0.
        stops.add(new RoutePoint(GeoUtils.fromGoogleLatLng(projected), 0));
        stops.addAll(routePoints.subList(nearest + 1, routePoints.size()));
        return new SnappedStops(stops);
    }

    /**
     * Projects the point onto the segment in plain latitude/longitude space, clamped to the
     * segment's ends. With geodesic set, the point at that fraction is taken on the great circle
     * between the ends instead of on the straight line.
     */
    private LatLng project(LatLng point, LatLng start, LatLng end) {
        double dLat = end.latitude - start.latitude;
        double dLng = end.longitude - start.longitude;
        double lengthSquared = dLat * dLat + dLng * dLng;
        // Two equal ends would divide by zero, and the start is the only point there.
        if (lengthSquared == 0) {
            return start;
        }
        // Example: start (0, 0), end (0, 2) and point (1, 1) give 2 / 4 = 0.5, so the point is (0,
        // 1) on the flat path.
        double fraction = ((point.latitude - start.latitude) * dLat
                + (point.longitude - start.longitude) * dLng) / lengthSquared;
        // Clamping keeps the result on the segment, so a fraction of 1.5 becomes 1, the end.
        fraction = Math.max(0, Math.min(1, fraction));
        if (geodesic) {
            return SphericalUtil.interpolate(start, end, fraction);
        }
        return new LatLng(start.latitude + fraction * dLat, start.longitude + fraction * dLng);
    }
}
