/*
 * Draws dashed walking routes on the map, one to the pickup and one for the walk after drop-off,
 * from Google Directions data held in RideDetails2. Each show call builds a one-off
 * WalkingRouteDrawer with a RouteCondition; the drawer decodes the first route leg, measures it,
 * clears the previous route, and adds a polyline only when the condition's flag, length range and
 * the heartbeat ride status all agree. The listeners built in setRouteCallbacks write the polyline
 * and model back into this controller's fields, which isRouteStale later reads.
 * DistanceLocationListener separately filters location updates down to significant moves.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.callbacks.walking.PolylineListener;
import via.rider.callbacks.walking.ProgressCallback;
import via.rider.frontend.entity.directions.Step;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.model.RideDetails2;
import via.rider.repository.RideRepository;

public class WalkingDirectionsController extends BaseMapController {

    /**
     * Set only through pickupCallback; null when no pickup route is on the map.
     */
    private Polyline pickupRoute;
    private RideDetails2 pickupModel;
    /**
     * Set together with dropoffModel after a successful draw and cleared together, which
     * isRouteStale relies on.
     */
    private Polyline dropoffRoute;
    private RideDetails2 dropoffModel;
    private PolylineListener pickupCallback;
    private PolylineListener dropoffCallback;
    private ProgressCallback routeCallback;

    WalkingDirectionsController(Activity activity, GoogleMap map) {
        super(activity, map);
    }

    /**
     * Needs setRouteCallbacks to have run, since routeCallback is dereferenced unconditionally;
     * onStop fires on every call, even when nothing was drawn.
     */
    private void clearDropoffRoute() {
        if (dropoffRoute != null) {
            logger.debug("Dropoff Walking Route Cleared");
            dropoffRoute.remove();
        }
        dropoffRoute = null;
        dropoffModel = null;
        routeCallback.onStop();
    }

    /**
     * Unlike the drop-off path, pickupModel is kept and no progress callback fires.
     */
    private void clearPickupRoute() {
        if (pickupRoute != null) {
            logger.debug("Pickup Walking Route Cleared");
            pickupRoute.remove();
        }
        pickupRoute = null;
    }

    /**
     * Must run before any show call, because the drawers and clear methods use the listeners and
     * routeCallback built here. Both listeners report onRouteStart at load start, but only the
     * drop-off one reports progress start, after its polyline is stored.
     */
    void setRouteCallbacks(WalkingRouteDrawer.RouteStartCallback callback, ProgressCallback progressCallback) {
        this.routeCallback = progressCallback;
        this.pickupCallback = new PolylineListener() {
            @Override
            public void onLoadStarted() {
                callback.onRouteStart();
            }

            @Override
            public void onLoadFinished() {
            }

            @Override
            public void onPolylineAdded(Polyline polyline) {
                pickupRoute = polyline;
            }

            @Override
            public void onRouteUpdated(RideDetails2 rideDetails) {
                pickupModel = rideDetails;
            }

            @Override
            public void onRouteCleared() {
                clearPickupRoute();
            }
        };
        this.dropoffCallback = new PolylineListener() {
            @Override
            public void onLoadStarted() {
                callback.onRouteStart();
            }

            @Override
            public void onPolylineAdded(Polyline polyline) {
                dropoffRoute = polyline;
            }

            @Override
            public void onLoadFinished() {
                routeCallback.onStart();
            }

            @Override
            public void onRouteUpdated(RideDetails2 rideDetails) {
                dropoffModel = rideDetails;
            }

            @Override
            public void onRouteCleared() {
                clearDropoffRoute();
            }
        };
    }

    /**
     * Exact LatLng equality: no drop-off route, or any difference from the stored origin, counts
     * as stale; true ^ x is the negation of x.
     */
    public boolean isRouteStale(LatLng location) {
        boolean noRoute = dropoffRoute == null || dropoffModel == null;
        if (noRoute) {
            return true;
        }
        return true ^ dropoffModel.getOrigin().equals(location);
    }

    void showDestinationRoute(final RideDetails2 rideDetails, final boolean boardedRideStatus) {
        // A null detail clears the drop-off route, which also stops the progress callback.
        if (rideDetails == null) {
            clearDropoffRoute();
        } else {
            // The flag only enables the condition; the heartbeat status must still be BOARDED and
            // the path longer than 30 m.
            new WalkingRouteDrawer(activity, map, new BoardedRideCondition(boardedRideStatus)) {
                @Override
                public void onRouteDrawn(RideDetails2 walkingDirectionsModel, List<LatLng> path) {
                    // This local map shadows the GoogleMap field; the logged threshold equals the
                    // 30 m used by BoardedRideCondition.
                    Map<String, String> map = new HashMap<String, String>(){{
                        put("distance_meters", String.valueOf(routeLength));
                        put("threshold_distance", String.valueOf(30.0));
                    }};
                    AnalyticsLogger.logCustomProperty("walk_to_destination_impression", MParticle.EventType.Other, map);
                }
            }.draw(rideDetails, dropoffCallback);
        }
    }

    void showPickupRoute(final RideDetails2 rideDetails) {
        if (rideDetails == null) {
            clearPickupRoute();
        } else {
            new WalkingRouteDrawer(activity, map, new AcceptedRideCondition()) {
                @Override
                public void onRouteDrawn(RideDetails2 walkingDirectionsModel, List<LatLng> path) {
                    Map<String, String> map = new HashMap<String, String>() {{
                        put("walking_map_distance_in_meters", String.valueOf(routeLength));
                        // Straight-line origin-to-pickup distance in metres, logged beside the
                        // walked path length.
                        put("origin_to_pickup_distance_in_meters", String.valueOf(SphericalUtil.computeDistanceBetween(walkingDirectionsModel.getOrigin(), walkingDirectionsModel.getDestination())));
                        Optional<Long> rideIdOptional = new RideRepository(context).getRideId();
                        // The ride id is added only when the repository reports one.
                        if (rideIdOptional != null && rideIdOptional.isPresent()) {
                            put("ride_id", rideIdOptional.toString());
                        }
                    }};
                    AnalyticsLogger.logCustomProperty("walking_map_impression", MParticle.EventType.Other, map);
                }
            }.draw(rideDetails, pickupCallback);
        }
    }

    /**
     * Fires onSignificantMove only after the device has moved clearly beyond the reported accuracy
     * from the last accepted fix; smaller moves never replace that anchor, so slow drift adds up
     * until it crosses the threshold.
     */
    public static abstract class DistanceLocationListener implements LocationListener {

        private static final ViaLogger logger = ViaLogger.getLogger(DistanceLocationListener.class);

        private Location lastLocation;

        public abstract void onSignificantMove(Location location);

        private boolean hasMovedSignificantly(@NonNull Location location) {
            double distance = SphericalUtil.computeDistanceBetween(toLatLng(location), toLatLng(lastLocation));
            logger.debug("Walking map: location updates: distance = " + distance + "; accuracy = " + location.getAccuracy());
            // Subtracting accuracy discounts GPS jitter: 80 m away with 20 m accuracy gives 60, at
            // least 50, so it fires; 60 m with 15 m accuracy gives 45 and does not.
            return distance - location.getAccuracy() >= 50;
        }

        protected LatLng toLatLng(@NonNull Location location) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onLocationChanged(Location location) {
            logger.debug("Walking map: location updates: onLocationChanged(" + location + ")");
            if (location != null) {
                // The first non-null fix only becomes the anchor; no callback fires for it.
                if (lastLocation == null) {
                    lastLocation = location;
                } else {
                    if (hasMovedSignificantly(location)) {
                        logger.debug("Walking map: update new location = " + location);
                        onSignificantMove(location);
                        // The anchor moves only after a reported move, so each check measures from
                        // the previous reported location.
                        lastLocation = location;
                    }
                }
            }
        }
    }

    public interface RouteCondition {
        RideStatus getRideStatus();
        boolean isActive();
        boolean isWithinRange(double distance);
    }

    /**
     * Active only when the caller's flag is set; its range accepts paths strictly longer than 30
     * m, so a shorter walk gets no route.
     */
    public static final class BoardedRideCondition implements RouteCondition {
        private final boolean enabled;

        public BoardedRideCondition(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public RideStatus getRideStatus() {
            return RideStatus.BOARDED;
        }

        @Override
        public boolean isActive() {
            return enabled;
        }

        @Override
        public boolean isWithinRange(double distance) {
            return distance > WalkingRouteDrawer.BOARDED_THRESHOLD_DISTANCE;
        }
    }

    public static final class AcceptedRideCondition implements RouteCondition {
        @Override
        public RideStatus getRideStatus() {
            return RideStatus.ACCEPTED;
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public boolean isWithinRange(double distance) {
            // Inclusive range: a path of exactly 10 m or 1000 m is drawn, while 9 m or 1001 m is
            // not.
            return distance <= WalkingRouteDrawer.ACCEPTED_MAX_THRESHOLD_DISTANCE && distance >= WalkingRouteDrawer.ACCEPTED_MIN_THRESHOLD_DISTANCE;
        }
    }

    public static abstract class WalkingRouteDrawer {

        protected static final ViaLogger logger = ViaLogger.getLogger(WalkingRouteDrawer.class);
        /**
         * Dot-and-gap stroke shared by each drawn walking route; the gap length is in pixels.
         */
        private static final List<PatternItem> dashedPattern = Arrays.asList(new Dot(), new Gap(16));

        private static final double BOARDED_THRESHOLD_DISTANCE = 30.0d;
        private static final double ACCEPTED_MAX_THRESHOLD_DISTANCE = 1000.0d;
        private static final double ACCEPTED_MIN_THRESHOLD_DISTANCE = 10.0d;

        /**
         * Set by draw before onRouteDrawn runs, so subclasses read the length of the path just
         * drawn.
         */
        protected double routeLength;

        @NonNull
        private final GoogleMap map;
        @NonNull
        private final RouteCondition condition;
        @NonNull
        protected final Context context;

        WalkingRouteDrawer(@NonNull Context context, @NonNull GoogleMap map, @NonNull RouteCondition condition) {
            this.context = context;
            this.map = map;
            this.condition = condition;
        }

        /**
         * Reads only the first route's first leg, joining the decoded polyline of each step in
         * order; a missing route, leg or step list yields an empty list, and steps without points
         * are skipped.
         */
        private static List<LatLng> extractPath(@NonNull GoogleDirectionsResponse response) {
            List<LatLng> path = new ArrayList<>();
            if (!ListUtils.isEmpty(response.getRoutes())
                    && response.getRoutes().get(0) != null
                    && !ListUtils.isEmpty(response.getRoutes().get(0).getLegs())
                    && response.getRoutes().get(0).getLegs().get(0) != null
                    && !ListUtils.isEmpty(response.getRoutes().get(0).getLegs().get(0).getSteps())) {

                for (Step step : response.getRoutes().get(0).getLegs().get(0).getSteps()) {
                    if (step != null
                            && step.getEncodedPolyline() != null
                            && !TextUtils.isEmpty(step.getEncodedPolyline().getPoints())) {
                        path.addAll(PolyUtil.decode(step.getEncodedPolyline().getPoints()));
                    }
                }
            }
            return path;
        }

        private static Polyline buildPolyline(Context context, GoogleMap map, List<LatLng> path) {
            return map.addPolyline(new PolylineOptions()
                    .pattern(dashedPattern)
                    .addAll(path)
                    .visible(true)
                    .color(ContextCompat.getColor(context, R.color.proposal_main_text_color))
                    .width(context.getResources().getDimension(R.dimen.dotted_polyline_width)));
        }

        public abstract void onRouteDrawn(RideDetails2 walkingDirectionsModel, List<LatLng> path);

        /**
         * All three must hold: condition enabled, length within its range, and the heartbeat ride
         * status equal to the condition's status.
         */
        private boolean meetsCondition(double routeLength) {
            return condition.isActive()
                    && condition.isWithinRange(routeLength)
                    && HeartBeatManager.getInstance().getRideStatus() == condition.getRideStatus();
        }

        void draw(@NonNull RideDetails2 rideDetails, @NonNull PolylineListener callback) {
            List<LatLng> path = extractPath(rideDetails.getDirectionsResponse());
            // An empty path measures 0 m, which falls outside both conditions' ranges.
            routeLength = SphericalUtil.computeLength(path);
            logger.debug("Walking path: length = " + routeLength);

            callback.onLoadStarted();
            // The old route is cleared before the condition is checked, so a draw that fails still
            // removes any existing polyline of this kind.
            callback.onRouteCleared();
            if (meetsCondition(routeLength) && !path.isEmpty()) {
                // The model and polyline are stored before onLoadFinished, so for the drop-off
                // listener they are set by the time progress starts.
                callback.onRouteUpdated(rideDetails);
                callback.onPolylineAdded(buildPolyline(context, map, path));
                callback.onLoadFinished();
                onRouteDrawn(rideDetails, path);
            } else {
                logger.debug("Clear walking path polyline");
            }
        }

        public interface RouteStartCallback {
            void onRouteStart();
        }
    }

}
