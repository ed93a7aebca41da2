package via.rider.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import via.rider.callbacks.RideLocationCallback;
import via.rider.model.ProposalRoute;

/**
 * Builds the straight (geodesic) route lines of the proposal map between two points, cut into
 * segments; a dashed route leaves a gap between every two segments.
 */
public final class RoutePathBuilder {

    private static final int SEGMENT_COUNT = 20;

    private RoutePathBuilder() {
    }

    /**
     * The route from one point to the other, or null when a point is missing.
     */
    public static ProposalRoute computeRoute(LatLng from, LatLng to, boolean dashed) {
        if (from == null || to == null) {
            return null;
        }
        List<List<LatLng>> segments = new ArrayList<>();
        // Dashed takes every other twentieth, e.g. 0–0.05, 0.1–0.15, up to 0.9–0.95: 10 segments
        // with gaps. Solid gives 20 touching segments.
        int step = dashed ? 2 : 1;
        for (int i = 0; i < SEGMENT_COUNT; i += step) {
            List<LatLng> segment = new ArrayList<>();
            // Points lie on the great circle between the ends, so long routes curve on the flat
            // map.
            segment.add(SphericalUtil.interpolate(from, to, (double) i / SEGMENT_COUNT));
            segment.add(SphericalUtil.interpolate(from, to, (double) (i + 1) / SEGMENT_COUNT));
            segments.add(segment);
        }
        // The heading is from the start to the end, in degrees clockwise from north.
        return new ProposalRoute(segments, to, SphericalUtil.computeHeading(from, to));
    }

    /**
     * Computes the route off the main thread and hands it to the callback on the main thread.
     */
    public static void computeRouteAsync(LatLng from, LatLng to, boolean dashed,
                                         RideLocationCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ProposalRoute route = computeRoute(from, to, dashed);
            // The callback runs on the main thread and may receive null when a point is missing.
            mainHandler.post(() -> callback.onRideLocationChanged(route));
        }).start();
    }
}
