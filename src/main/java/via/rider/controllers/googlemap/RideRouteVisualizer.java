/*
 * Draws the current ride's route and its stop markers on a Google map, driven by heartbeat
 * responses. Each heartbeat records the ride, its status and the van position; a new route
 * identifier or a changed status sends a route request, and an empty identifier clears the
 * drawing. A received route stores its points and notify distance, creates the polyline, rebuilds
 * the stop markers and starts a projection that snaps the van position onto the route on a
 * background thread. When the projection finishes, the polyline is redrawn from the snapped points
 * and markers off that path are removed. The first stop within the notify distance of the van gets
 * an info bubble icon and, on API 23 and later, a fade-in with a growing pulse marker.
 */
package via.rider.controllers.googlemap;

import android.animation.ValueAnimator;
import via.rider.frontend.entity.ride.RideDetails;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.mparticle.MParticle;

import hall.georgia.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import via.rider.ViaRiderApplication;
import via.rider.components.map.StopPointInfoWindowView;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RouteStop;
import via.rider.frontend.error.CouldNotGetRiderCurrentRideRouteError;
import via.rider.frontend.request.RouteRequest;
import via.rider.frontend.response.GetRouteResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.walking.HeartBeatListener;
import via.rider.callbacks.walking.DoneCallback;
import via.rider.frontend.entity.ride.RoutePoint;
import via.rider.model.HeadingLocation;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.util.GeoUtils;
import via.rider.util.ClientInfoFactory;
import via.rider.util.RouteSnapper;
import via.rider.util.SessionUtil;

public class RideRouteVisualizer extends BaseMapController implements HeartBeatListener{
    private final ViaLogger logger;

    @Nullable
    private Polyline routePolyline;
    /**
     * Points from the last projection; the polyline shows these, not the raw route points.
     */
    private List<RoutePoint> rideTasks;
    /**
     * Raw points of the last received route; each projection starts from them, and their last
     * point becomes the end marker.
     */
    private List<RoutePoint> routePoints;
    /**
     * Pending projection subscription, kept so a new route or a reset can dispose it.
     */
    private Disposable routeDisposable;
    /**
     * Identifier of the route last requested; each heartbeat's identifier is compared with it, and
     * it is cleared on reset or when the server reports no current route.
     */
    private String routeId;
    /**
     * Status from the previous heartbeat; the comparisons in onHeartBeatResponse rely on it still
     * holding the old value.
     */
    private RideStatus rideStatus;

    /**
     * Stops of the last route keyed by map position; two stops at the same position keep only the
     * later one.
     */
    private Map<LatLng, RouteStop> stopPointsByLatLng;
    /**
     * Marker shown with the bubble; once set, the fade-in does not repeat for that marker.
     */
    private Marker selectedMarker;

    private List<Marker> stopMarkers;
    /**
     * Position of the first stop found within the notify distance; it stays until
     * updateStopMarkers clears it for the next route.
     */
    @Nullable
    private LatLng closestStopLatLng;

    /**
     * Last known van position; while null, no stop counts as close.
     */
    @Nullable
    private HeadingLocation vanLocation;
    /**
     * Comes from the route response and is zero until one arrives, so before that only a stop at
     * the exact van position counts as close.
     */
    private int notifyDistance;
    private HeartBeatResponse heartBeatResponse;
    private Bitmap blueDotBitmap;

    /**
     * Screen areas applied to each bubble view; null skips that step.
     */
    private Rect[] stopPointBounds;
    @Nullable
    private DoneCallback routeCallback;
    private boolean shouldRefreshRoute;
    private CityRepository cityRepository;

    /**
     * The blue dot bitmap is decoded once here; it is reused for every plain marker and scaled for
     * the pulse.
     */
    public RideRouteVisualizer(Activity activity, GoogleMap googleMap) {
        super(activity, googleMap);
        logger = ViaLogger.getLogger(RideRouteVisualizer.class);
        rideTasks = new ArrayList<>();
        stopPointsByLatLng = new HashMap<>();
        stopMarkers = new ArrayList<>();
        cityRepository = new CityRepository(activity);
        resetRoute();
        blueDotBitmap = SessionUtil.getBitmap(activity, R.drawable.blue_dot);
    }

    /**
     * Changes the icon of each stop marker without recreating it. The closest stop is also picked
     * here if none is set yet, so a van that moves into range after the route arrived still
     * selects a stop. A marker gets the bubble if it is at the closest stop or is the selected
     * marker.
     */
    private void updateMarkers() {
        if (stopMarkers != null) {
            for (Marker stopMarker : stopMarkers) {
                // The first marker in list order that is within range wins; this can be the route
                // end marker.
                if (closestStopLatLng == null && isWithinNotifyDistance(stopMarker.getPosition())) {
                    closestStopLatLng = stopMarker.getPosition();
                }
				
                boolean hasBeenClosest = stopMarker.getPosition().equals(closestStopLatLng);
                boolean isMarkerShowingBubble = selectedMarker != null && stopMarker.getPosition().equals(selectedMarker.getPosition());

                logger.info("MARKER " + stopMarker.getPosition().toString() + " is " + (isMarkerShowingBubble ? "showing bubble" : " not showing bubble")
                        + " and it " + (isWithinNotifyDistance(stopMarker.getPosition()) ? "should" : "shouldn't"));

                stopMarker.setIcon(getStopMarkerIcon(stopMarker.getPosition(), (hasBeenClosest || isMarkerShowingBubble)));

                // SDK_INT above LOLLIPOP_MR1 means API 23 or later; older versions get the bubble
                // icon without the fade and pulse.
                boolean isMarshmallowOrLater = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
                // Making the marker selected here means the next call sees it as already showing
                // the bubble and skips the animation.
                if (hasBeenClosest && !isMarkerShowingBubble && isMarshmallowOrLater) {
                    stopMarker.setAlpha(0);
                    selectedMarker = stopMarker;
                    showBubbleAnimation(stopMarker);
                }
            }
        }
    }

    /**
     * Does nothing without route points. Snapping runs on the computation scheduler and the result
     * is handled on the main thread, where map objects are changed.
     */
    private void updateRouteProjection(HeadingLocation location) {
        if (routePoints != null && !ListUtils.isEmpty(routePoints)) {
            routeDisposable = new RouteSnapper(
                    location,
                    false,
                    routePoints
            )
                    .observeRoute()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onProjectionReady, this::onProjectionError);
        }
    }

    /**
     * Built from rideTasks, which is empty right after a reset, so the line stays empty until a
     * projection sets its points.
     */
    private void createPolyline() {
        routePolyline = map.addPolyline(
                new PolylineOptions()
                        .addAll(toLatLngs(rideTasks))
                        .width(activity.getResources().getDimension(R.dimen.polyline_width))
                        .color(ContextCompat.getColor(activity, R.color.ride_visualization_polyline))
        );
    }

    /**
     * Places each RouteStop at the route point whose stopPointId equals the stop's id; stops with
     * no matching point are skipped, and id 0 marks a point that is not a stop. Example: points
     * with ids 0, 7, 0, 9 and stops 9, 7, 4 give markers for 9 then 7, plus one at the last route
     * point.
     */
    private void updateStopMarkers(List<RoutePoint> routePoints, List<RouteStop> routeStopPoints) {
        final Map<Integer, LatLng> latLngsById = new HashMap<>();
        List<LatLng> stopPoints = new ArrayList<>();

        if (ListUtils.safeSize(routePoints) > 0) {
            for (RoutePoint point : routePoints) {
                if (point.getStopPointId() != 0) {
                    latLngsById.put(point.getStopPointId(), point.getGoogleLatLng());
                }
            }
        }

        closestStopLatLng = null;
        stopPointsByLatLng = new HashMap<>();
        if (ListUtils.safeSize(routeStopPoints) > 0) {
            for (RouteStop stop : routeStopPoints) {
                final LatLng stopLatLng = latLngsById.get(stop.getId());

                if (stopLatLng == null) {
                    continue;
                }

                if (closestStopLatLng == null && isWithinNotifyDistance(stopLatLng)) {
                    closestStopLatLng = stopLatLng;
                }

                stopPoints.add(stopLatLng);
                stopPointsByLatLng.put(stopLatLng, stop);
            }
        }
		
        // A selection that is not the new closest stop is dropped; with no closest stop the
        // selection stays.
        if (selectedMarker != null && closestStopLatLng != null && !selectedMarker.getPosition().equals(closestStopLatLng)) {
            selectedMarker = null;
        }

        // The last route point gets a marker too, but only when the route has at least two points.
        if (ListUtils.safeSize(routePoints) > 1) {
            stopPoints.add(routePoints.get(routePoints.size() - 1).getGoogleLatLng());
        }

        // Old markers are removed before new ones are added so the same position is not drawn
        // twice.
        removeStopMarkers();
        for (LatLng stopPoint : stopPoints) {
            boolean isMarkerShowingBubble = selectedMarker != null && stopPoint.equals(selectedMarker.getPosition());
            stopMarkers.add(
                    map.addMarker(
                            new MarkerOptions()
                                    .icon(isMarkerShowingBubble ? getStopMarkerIcon(stopPoint, true) : BitmapDescriptorFactory.fromBitmap(blueDotBitmap))
                                    .anchor(0.5f, 0.5f)
                                    .zIndex(-1)
                                    .position(stopPoint)
                    )
            );
        }
        updateMarkers();
    }

    /**
     * Fades the stop marker from alpha 0 to 1 over 1000 ms after a 500 ms delay. Meanwhile a
     * separate temporary marker at the same position shows the blue dot growing from 1x to 1.6x
     * over 1500 ms.
     */
    private void showBubbleAnimation(Marker stopMarker) {
        ValueAnimator fadeInAnimator = new ValueAnimator();
        fadeInAnimator.addUpdateListener(animation -> stopMarker.setAlpha(animation.getAnimatedFraction()));
        fadeInAnimator.setFloatValues(0, 1);
        fadeInAnimator.setStartDelay(500);
        fadeInAnimator.setDuration(1000);
        fadeInAnimator.start();
        Marker marker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(stopMarker.getPosition()));
        createAnimator(1, 1.6f, animation -> scaleBubbleIcon(marker, animation)).start();
    }

    /**
     * Clears markers from the map and the list; the stop lookup map is left unchanged.
     */
    private void removeStopMarkers() {
        if (stopMarkers != null) {
            for (Marker marker : stopMarkers) {
                marker.remove();
            }
            stopMarkers.clear();
        }
    }

    @Nullable
    private HeadingLocation toVanLocation(UserVisibleLocation location) {
        HeadingLocation vanLocation = new HeadingLocation(GeoUtils.toGoogleLatLngFromLatLng(location.getLatlng()));
        vanLocation.setBearing(location.getBearing());
        return vanLocation;
    }

    private Long getCityId() {
        return getCityRepository()
                .getCity()
                .getCityId();
    }

    /**
     * Creates the repository again if the field is null.
     */
    private CityRepository getCityRepository() {
        if (cityRepository == null) {
            cityRepository = new CityRepository(activity);
        }
        return cityRepository;
    }

    /**
     * Points with no position are skipped; null input gives an empty list.
     */
    private List<LatLng> toLatLngs(List<RoutePoint> points) {
        List<LatLng> latLngs = new ArrayList<>();
        if (points == null) {
            return latLngs;
        }
        for (RoutePoint point: points) {
            if (point.getLatLng() != null) {
                latLngs.add(GeoUtils.toGoogleLatLngFromLatLng(point.getLatLng()));
            }
        }
        return latLngs;
    }

    /**
     * The caller must start the returned animator.
     */
    private ValueAnimator createAnimator(float minValue, float mexValue, ValueAnimator.AnimatorUpdateListener user) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(minValue, mexValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(user);
        return valueAnimator;
    }

    /**
     * A bubble rendered by StopPointInfoWindowView is returned only when the position belongs to a
     * known stop and the flag is set. Anything else, such as an end marker that is not a stop,
     * gets the blue dot. A new view and bitmap are built on each bubble call.
     */
    private BitmapDescriptor getStopMarkerIcon(LatLng stopLatLng, boolean hasBeenClosest) {
        RouteStop stopPoint = null;
        if (stopPointsByLatLng.containsKey(stopLatLng)) {
            stopPoint = stopPointsByLatLng.get(stopLatLng);
        }

        if (stopPoint != null && hasBeenClosest) {
            StopPointInfoWindowView stopPointInfoWindowView = new StopPointInfoWindowView(ViaRiderApplication.getInstance(), stopPoint, true);
            if (stopPointBounds != null) {
                stopPointInfoWindowView.applyBounds(stopPointBounds, map);
            }
            return BitmapDescriptorFactory.fromBitmap(stopPointInfoWindowView.getBitmap());
        }

        return BitmapDescriptorFactory.fromBitmap(blueDotBitmap);
    }

    /**
     * Scales the dot by the animated value, so a 40 by 40 dot at value 1.3 becomes 52 by 52, and
     * removes the temporary marker when the value equals 1.6f.
     */
    private void scaleBubbleIcon(Marker marker, ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        int scaledW = (int) (blueDotBitmap.getWidth() * fraction);
        int scaledH = (int) (blueDotBitmap.getHeight() * fraction);

        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(blueDotBitmap, scaledW, scaledH, false)));
        if (fraction == 1.6f) {
            marker.remove();
        }
    }

    /**
     * Walks the heartbeat down to the van's location; a missing link throws, which is why callers
     * wrap it in resolveOrNull.
     */
    private HeadingLocation getVanLocation(HeartBeatResponse heartBeatResponse) {
        return toVanLocation(heartBeatResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation());
    }

    /**
     * The pending projection is disposed first so a result computed for the old points cannot
     * overwrite the new route. The polyline is created once and reused until reset. The projection
     * runs only if the van position is known; otherwise the line keeps its points until
     * onVanLocationChanged. notifyDistance is stored before the markers are rebuilt because the
     * closest-stop test reads it.
     */
    private void onRouteReceived(GetRouteResponse response) {
        if (routeDisposable != null) {
            routeDisposable.dispose();
        }

        routePoints = response.getRoutePoints();
        notifyDistance = response.getNotifyDistance();

        if (routePolyline == null) {
            createPolyline();
        }
        if (vanLocation != null) {
            updateRouteProjection(vanLocation);
        }

        shouldRefreshRoute = shouldRefreshRoute || ListUtils.safeSize(response.getStopPoints()) != stopPointsByLatLng.size();

        updateStopMarkers(response.getRoutePoints(), response.getStopPoints());

        // The callback runs before analytics; onHeartBeatResponse also calls it when the route is
        // cleared and the status changed.
        if (routeCallback != null) {
            routeCallback.onDone();
        }
        trackRouteAnalytics(true);
    }

    /**
     * Rethrows the error only to branch on its type. With the no-current-route error, routeId is
     * cleared so the next heartbeat carrying that identifier requests it again. Other errors only
     * print their stack trace, and both cases report a failed refresh.
     */
    private void onRouteError(APIError error) {
        try {
            throw error;
        } catch (CouldNotGetRiderCurrentRideRouteError ex) {
            routeId = null;
        } catch (APIError ex) {
            ex.printStackTrace();
        }

        trackRouteAnalytics(false);
        logger.error("GetRouteRequest failed", error);
    }

    /**
     * Replaces the drawn line with the snapped points, then drops markers that are not on it.
     */
    private void onProjectionReady(RouteSnapper.SnappedStops snappedStops) throws Exception {
        rideTasks = snappedStops.getStops();
        if (routePolyline != null) {
            routePolyline.setPoints(toLatLngs(rideTasks));
        }
        removeMarkersOffRoute();
    }

    private void onProjectionError(Throwable throwable) throws Exception {
        logger.error("Projection for IRV failed", throwable);
    }

    /**
     * Ride and rider ids are added only after a heartbeat with ride details. The flags describe
     * the current state, so after an error they show the route drawn before. Phase is wfr only for
     * ACCEPTED; any other or null status counts as in-ride.
     */
    private void trackRouteAnalytics(boolean isSuccessful) {
        Map<String, String> properties = new HashMap<>();

        if (heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null) {
            properties.put("ride_id", String.valueOf(heartBeatResponse.getCurrentRideDetails().getRideId()));
            properties.put("rider_id", String.valueOf(heartBeatResponse.getCurrentRideDetails().getRideInfo().getRiderId()));
        }

        properties.put("route_id", routeId);
        properties.put("is_route_shown", (routePoints != null && routePoints.size() > 0) ? "Yes" : "No");
        properties.put("is_route_tasks_shown", (stopPointsByLatLng != null && stopPointsByLatLng.size() > 0) ? "Yes" : "No");
        properties.put("get_route_successful", isSuccessful ? "Yes" : "No");
        properties.put("phase", RideStatus.ACCEPTED.equals(rideStatus) ? "wfr" : "in-ride");

        AnalyticsLogger.logCustomProperty("route_refresh_impression", MParticle.EventType.Other, properties);
    }

    /**
     * Without credentials this only logs a warning, and the caller still stores routeId.
     */
    private void requestRoute(String routeId) {
        final Optional<WhoAmI> whoAmIOptional = new CredentialsRepository(activity).getCredentials();
        if (whoAmIOptional.isPresent()) {
            new RouteRequest(
                    whoAmIOptional.get(),
                    getCityId(),
                    routeId,
                    new ClientInfoFactory(activity).buildClientInfo(),
                    RideRouteVisualizer.this::onRouteReceived,
                    RideRouteVisualizer.this::onRouteError
            ).send();
        } else {
            logger.warning("Get Route was called while user is not logged in");
        }
    }

    /**
     * The test is inclusive: with notifyDistance 300, a stop at distance 300 counts and one at 301
     * does not.
     */
    private boolean isWithinNotifyDistance(LatLng pickupLocation) {
        if (vanLocation == null) {
            return false;
        }
        double distance = GeoUtils.distance(vanLocation.getLatLng(), pickupLocation);
        return distance <= notifyDistance;
    }

    /**
     * Markers are collected first and removed afterwards so the list is not changed while it is
     * indexed. A marker stays only if it lies on the non-geodesic segments of the current
     * polyline, within the library's default tolerance.
     */
    private void removeMarkersOffRoute() {
        List<Marker> removeList = new ArrayList<>();
        for (int i = 0; i < stopMarkers.size(); i++) {
            if (!PolyUtil.isLocationOnPath(stopMarkers.get(i).getPosition(), routePolyline.getPoints(), false)) {
                removeList.add(stopMarkers.get(i));
            }
        }
        for (Marker marker : removeList) {
            marker.remove();
            stopMarkers.remove(marker);
        }
    }

    /**
     * Only the projection is refreshed here; marker icons are updated on the next heartbeat.
     */
    public void onVanLocationChanged(HeadingLocation vanLocation) {
        logger.debug("CHECK_ZOOM_MODES, updateRouteOnVanLocationChange");
        this.vanLocation = vanLocation;

        updateRouteProjection(vanLocation);
    }

    /**
     * Clears the line, markers, pending projection, route points and routeId; stopPointsByLatLng,
     * the selection and rideStatus are kept. With routeId cleared, the next non-empty identifier
     * triggers a request.
     */
    public void resetRoute() {
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        removeStopMarkers();
        if (routeDisposable != null && !routeDisposable.isDisposed()) {
            routeDisposable.dispose();
        }
        rideTasks = new ArrayList<>();
        routePoints = new ArrayList<>();
        routeId = null;
    }

    /**
     * Returns the midpoint between the given point and the last route point that has a position,
     * or the point unchanged when there is none.
     */
    @NonNull
    public LatLng adjustToRouteEnd(@NonNull LatLng latLng) {
        List<LatLng> polylinePoints = toLatLngs(routePoints);
        if (polylinePoints != null && polylinePoints.size() > 0) {
            LatLng polylineEnd = polylinePoints.get(polylinePoints.size() - 1);
            return GeoUtils.computeMidpoint(latLng, polylineEnd);
        }
        return latLng;
    }

    public boolean isRouteDrawn() {
        return routePolyline != null;
    }

    /**
     * The end marker counts, so one stop plus the end gives true.
     */
    public boolean hasMultipleStopMarkers() {
        return stopMarkers != null && stopMarkers.size() > 1;
    }

    @Override
    public void onHeartBeatResponse(HeartBeatResponse heartBeatResponse, boolean isColdStart) {
        this.heartBeatResponse = heartBeatResponse;
        final String receivedRouteId = heartBeatResponse.getRouteIdentifier();

        RideStatus newRideStatus = (heartBeatResponse.getCurrentRideDetails() != null) ? heartBeatResponse.getCurrentRideDetails().getRideStatus() : null;

        if (ObjectUtils.resolveOrNull(() -> heartBeatResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getLatlng()) != null) {
            vanLocation = ObjectUtils.resolveOrNull(() -> getVanLocation(heartBeatResponse));
        }

        if (TextUtils.isEmpty(receivedRouteId)) {
            resetRoute();
            // The callback is signalled after a reset only when the status changed, so repeated
            // empty heartbeats with the same status do not signal again.
            if (routeCallback != null && !Objects.equals(newRideStatus, rideStatus)) {
                routeCallback.onDone();
            }
        } else {
            if (!TextUtils.equals(receivedRouteId, routeId) || (newRideStatus != null && !newRideStatus.equals(rideStatus))) {
                shouldRefreshRoute = newRideStatus != null && !newRideStatus.equals(rideStatus);
                requestRoute(receivedRouteId);
                routeId = receivedRouteId;
            }
        }

        // Marker icons are refreshed on every heartbeat with a route, using the van position just
        // stored.
        if (!TextUtils.isEmpty(receivedRouteId)) {
            updateMarkers();
        }

        rideStatus = newRideStatus;
        logger.info("RIDE VISUALIZATION ROUTE " + TextUtils.join(";", rideTasks));
    }

    public void setRouteCallback(@Nullable DoneCallback routeCallback) {
        this.routeCallback = routeCallback;
    }

    /**
     * Marker icons are refreshed at once so a visible bubble is rebuilt with the new bounds.
     */
    public void setStopPointBounds(Rect[] stopPointBounds) {
        this.stopPointBounds = stopPointBounds;
        updateMarkers();
    }

    @Override
    public void onHeartBeatError(APIError error) {
        // Errors are ignored here
    }

    /**
     * Null before any heartbeat or when the last one carries no ride.
     */
    public RideDetails getActiveRide() {
        return heartBeatResponse != null ? heartBeatResponse.getCurrentRideDetails() : null;
    }
}
