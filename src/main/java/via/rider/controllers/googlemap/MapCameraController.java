/*
 * Moves and animates the Google Map camera for the rider screens: framing the pickup, the van, the
 * origin and the destination, centering on the user's location, resetting the drop-off view and
 * reacting to marker clicks and touch gestures. The map's camera and marker callbacks are attached
 * in registerMapListeners and pass through the handle methods. Those methods feed the
 * MapCameraListener, the CameraMoveListener map and the app event bus. Shared flags tie the steps
 * together: isAnimating keeps framing animations from overlapping, suppressCameraUpdate skips one
 * position report after a programmatic move, and pendingProgrammaticMove marks the next move as
 * user-initiated. lastCameraPosition stores the position that multi-touch gestures snap back to.
 */
package via.rider.controllers.googlemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import hall.georgia.R;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivity;
import via.rider.callbacks.CameraMoveListener;
import via.rider.callbacks.CompletionListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.eventbus.event.CameraAnimationFinishedEvent;
import via.rider.eventbus.event.CameraRefreshEvent;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.AddressBarClickEvent;
import via.rider.eventbus.event.StartSetDropoffCameraChangeEvent;
import via.rider.eventbus.event.TextEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocationUtils;
import via.rider.managers.AppSettings;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.MapZoomChange;
import via.rider.model.SerializableFavorite;
import via.rider.refactoring.activity.AddressSelectionCallbacks;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.FavoriteMarkersDataRepository;
import via.rider.repository.PoiDataRepository;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.map.ClickMapMarkerEvent;
import via.rider.statemachine.payload.MapMarkerType;
import via.rider.statemachine.payload.MarkerClickPayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.util.ActivityUtils;
import via.rider.util.GeoUtils;
import via.statemachine.Event;

public class MapCameraController extends BaseMapController {

    protected static final ViaLogger LOG = ViaLogger.getLogger(MapCameraController.class);

    /**
     * Set from outside through setLastKnownLocation and may stay null; centerOnLastKnownLocation
     * then falls back to the city center, and isFarFromLastKnownLocation reports true.
     */
    protected Location lastKnownLocation;

    protected CityRepository cityRepository;
    private MapCameraListener mapEventListener;
    /**
     * Extra top padding in pixels for framing the ride view; it is added to the bounds padding in
     * showMyLocationAndPickup and is the default offset for showVanAndPickup.
     */
    private int pickupOffset = 0;

    /**
     * Position that multi-touch gestures snap back to; it is updated by postCameraChange (unless
     * it reverts) and by the finish and cancel callbacks of the framing animations.
     */
    protected CameraPosition lastCameraPosition;
    /**
     * Shared by showMyLocationAndPickup and showVanAndLocation: while either one's animation runs,
     * a new framing request from either skips its animation, and the flag clears in onFinish,
     * onCancel or when starting the animation throws.
     */
    private boolean isAnimating;

    /**
     * Starts as NONE, so the first camera move always reports a zoom change to mapEventListener.
     */
    private MapZoomChange lastZoomChange = MapZoomChange.NONE;
    /**
     * Keyed by the listener's class name, so only one listener per class can be registered; it is
     * created lazily on the first addCameraListener call.
     */
    private ConcurrentHashMap<String, CameraMoveListener> cameraListeners;
    private boolean startPositionSet = false;

    /**
     * When true, the next idle or move-cancel event skips onCameraPositionChanged and clears the
     * flag, so one suppression covers exactly one such event.
     */
    private boolean suppressCameraUpdate = false;

    // whether the last camera move counts as user-initiated
    private boolean movedByUser = false;

    // makes the next camera move count as user-initiated
    private boolean pendingProgrammaticMove = false;

    /********************
     * Map listeners   *
     ********************/

    private boolean rideCameraShown;

    /**
     * The listener objects are created once per controller, so registerMapListeners can attach the
     * same instances again when setMap swaps in a new map.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = marker -> onMarkerClick(marker);

    private GoogleMap.OnCameraMoveCanceledListener cameraMoveCanceledListener = () -> handleCameraMoveCanceled();

    private GoogleMap.OnCameraIdleListener cameraIdleListener = () -> handleCameraIdle();

    private GoogleMap.OnCameraMoveListener cameraMoveListener = () -> handleCameraMove();

    private GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener = reason -> onCameraMoveReason(reason);

    /**
     * The CameraInitListener argument is not stored or used here; the map listeners are attached
     * right away, so the map must be non-null.
     */
    public MapCameraController(Activity activity, GoogleMap mMap, MapCameraListener mapEventListener, @Nullable CameraInitListener listener) {
        super(activity, mMap);

        this.cityRepository = new CityRepository(activity);
        this.mapEventListener = mapEventListener;
        registerMapListeners();
    }

    @Override
    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public void setLastKnownLocation(Location mLastKnownLocation) {
        this.lastKnownLocation = mLastKnownLocation;
    }

    /**
     * Return current camera's target
     *
     * @return camera target
     */
    @Override
    public LatLng getCameraTarget() {
        return map.getCameraPosition().target;
    }

    /**
     * Animate camera to parameter position
     *
     * @param cameraUpdate CameraUpdate
     */
    public void animateCameraWithDuration(CameraUpdate cameraUpdate, boolean setPickupAnimDurationLong) {
        // Pickup animations take 1000 ms when the long flag is set and 400 ms otherwise.
        int durationMs = setPickupAnimDurationLong ? 1000 : 400;
        try {
            LOG.debug("animateCamera durationMs:" + durationMs);
            map.animateCamera(
                cameraUpdate,
                durationMs,
                new GoogleMap.CancelableCallback() {
                    // Both outcomes, and a failure to start the animation, are reported as
                    // StartSetDropoffCameraChangeEvent, so whoever waits for the pickup animation
                    // always gets an answer.
                    @Override
                    public void onFinish() {
                        registerEventBus(
                            new StartSetDropoffCameraChangeEvent(getCameraPosition(),
                                StartSetDropoffCameraChangeEvent.CameraEvent.SET_PICKUP_ANIMATION_FINISHED, true));
                    }

                    @Override
                    public void onCancel() {
                        registerEventBus(new StartSetDropoffCameraChangeEvent(
                            StartSetDropoffCameraChangeEvent.CameraEvent.SET_PICKUP_ANIMATION_CANCELLED));
                    }
                });
        } catch (Exception ex) {
            registerEventBus(
                new StartSetDropoffCameraChangeEvent(
                    StartSetDropoffCameraChangeEvent.CameraEvent.SET_PICKUP_ANIMATION_CANCELLED));
        }
    }

    /**
     * Fits the camera around origin and destination, with pickupOffset + overrideOffset + the
     * map_offset_top dimension as padding; for example 100 + 20 + 50 gives 170 px on every side.
     */
    public void showMyLocationAndPickup(@NonNull LatLng origin, @NonNull Location destination, @Nullable MapActivity.SimpleCallback callback,
                                        int overrideOffset) {
        LOG.debug("IN_RIDE, showMyLocAndPickup");
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (origin != null) {
            builder.include(origin);
        }

        if (destination != null) {
            builder.include(new LatLng(destination.getLatitude(), destination.getLongitude()));
        }

        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // at least one of the two arguments must be non-null.
        LatLngBounds bounds = builder.build();

        int offset = pickupOffset + overrideOffset;
        LOG.debug("BOARDING_CHECK, showMyLocAndPickup, " + pickupOffset);

        int top = getResources().getDimensionPixelOffset(R.dimen.map_offset_top);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, offset + top);
        try {
            // If another framing animation is still running, this request is skipped, but the
            // callback still runs and the map-loaded hook is still set.
            if (!isAnimating) {
                isAnimating = true;

                map.animateCamera(cameraUpdate, 400,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            lastCameraPosition = map.getCameraPosition();
                            isAnimating = false;
                        }

                        @Override
                        public void onCancel() {
                            lastCameraPosition = map.getCameraPosition();
                            isAnimating = false;
                        }
                    });
            }

        } catch (IllegalStateException ex) {
            isAnimating = false;
            LOG.debug("Can't animatie camera: " + ex.getMessage());
        }

        // Called right after the animation is started, not when it ends.
        if (callback != null) {
            callback.method();
        }

        // When the map finishes loading, onMapLoadedShowPickup repeats this framing once per map,
        // so the pickup is framed correctly even if the map had no size yet on the first call.
        map.setOnMapLoadedCallback(() -> onMapLoadedShowPickup(origin, destination, callback, overrideOffset));
    }

    /**
     * Moves the camera back to the last stored camera position, if any.
     */
    @Override
    public void onMultiTouchPan() {
        // Only the target is restored; zoom, tilt and bearing stay as they are.
        if (lastCameraPosition != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(lastCameraPosition.target));
        }
    }

    /**
     * Show on map origin and destination
     */
    public void showOriginAndDestination(@NonNull LatLng origin, @NonNull LatLng destination, int offset,
                                         final GoogleMap.CancelableCallback callback) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (origin != null) {
            builder.include(origin);
        }

        if (destination != null) {
            builder.include(destination);
        }

        // Same rule as for the other bounds: build throws if both points are null.
        LatLngBounds bounds = builder.build();
        LOG.debug("BOARDING_CHECK, showOriginAndDestination, offset= " + offset);

        // Uses the default animation duration, and the caller's callback gets both finish and
        // cancel.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, offset);
        map.animateCamera(cameraUpdate, callback);
    }

    public void showVanAndPickup(@NonNull LatLng vanLocation, @NonNull LatLng pickup, boolean shouldAnimate) {
        // Frames van and pickup with the stored pickupOffset, without the user's location and with
        // no extra bottom offset.
        showVanAndLocation(vanLocation, pickup, false, pickupOffset, null, shouldAnimate, 0);
    }

    public void showVanAndLocationWithCallback(@NonNull LatLng vanLocation, @NonNull LatLng pickup, boolean includeLastKnownLocation,
                                               int offset, MapActivity.SimpleCallback callback, boolean shouldAnimate, int mapOffsetBottom) {
        showVanAndLocation(vanLocation, pickup, includeLastKnownLocation, offset, callback, shouldAnimate, mapOffsetBottom);
    }

    /**
     * Show van location on map
     *
     * @param location location to show on map
     */
    public void showVanLocation(@NonNull LatLng location, @Nullable MapActivity.SimpleCallback callback) {
        LOG.debug("IN_RIDE, showVanLocation");
        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        // Fixed street-level zoom; the callback runs as soon as the animation starts, not when it
        // finishes.
        float desiredZoom = 17;
        cameraPositionBuilder.zoom(desiredZoom);
        cameraPositionBuilder.target(location);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
        if (callback != null) {
            callback.method();
        }
    }

    @Override
    public void setMap(GoogleMap googleMap) {
        // A new map means the ride camera has not been shown on it yet, and the listeners and zoom
        // limit must be attached to it again.
        this.map = googleMap;
        this.rideCameraShown = false;
        registerMapListeners();
    }

    /**
     * Return flag indicating if start position if set on map or not
     *
     * @return true if start position is set
     */
    public boolean isStartPositionSet() {
        return startPositionSet;
    }

    /**
     * Used for determining if camera position was set by user interaction or programmatically
     *
     * @return true if map is moved by user interaction
     */
    public boolean isMovedByUser() {
        return movedByUser;
    }

    /**
     * Zooms the camera by the given delta around the current target
     *
     * @param zoom zoom delta
     */
    @Override
    public void onPinchScale(double zoom) {
        // The argument is a delta: at zoom 15 a value of 0.5 moves the camera to 15.5 around the
        // same target, without animation.
        double currentZoom = map.getCameraPosition().zoom;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, (float) (currentZoom + zoom)));
    }

    /**
     * Scrolls the camera by the given pixel offsets
     */
    @Override
    public void onPan(float moveX, float moveY) {
        // Pixel offsets are passed to scrollBy unchanged, and the move is immediate.
        map.moveCamera(CameraUpdateFactory.scrollBy(moveX, moveY));
    }

    /******************
     *
     * CAMERA EVENTS *
     *
     ******************/

    public void addCameraListener(@NonNull CameraMoveListener listener) {

        if (cameraListeners == null) {
            cameraListeners = new ConcurrentHashMap<>();
        }

        LOG.debug("CAM_LISTENER: Adding map camera listener: " + listener.getClass().getCanonicalName());

        // A second listener of the same class is ignored even when it is a different instance; the
        // first one stays registered.
        if (!cameraListeners.containsKey(listener.getClass().getName())) {
            cameraListeners.put(listener.getClass().getName(), listener);
        }
    }

    /**
     * Center map on our current location
     *
     * @param completionListener listener that listens when centering is completed
     */
    public void centerOnLastKnownLocation(boolean useSavedZoomLevel, int animationDuration, final CompletionListener completionListener) {
        // Skipped when the activity is no longer valid, and completionListener is then never
        // called.
        if (ActivityUtils.isValid(activity)) {
            LatLng current;
            if (lastKnownLocation == null) {
                // Each coordinate falls back on its own: a city center latitude of 0 takes the
                // default latitude, and the same applies to the longitude.
                double latitude = (cityRepository.getCity().getCityCenter().getLat() != 0) ? cityRepository.getCity()
                    .getCityCenter().getLat()
                    : PlatformConfigManager.LocationManagerHelper.getDefaultLocation().getLatitude();
                double longitude = (cityRepository.getCity().getCityCenter().getLng() != 0) ? cityRepository.getCity()
                    .getCityCenter().getLng()
                    : PlatformConfigManager.LocationManagerHelper.getDefaultLocation().getLongitude();
                current = new LatLng(latitude, longitude);
            } else {
                current = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }

            LOG.debug("GEOCODER_CHECK, centerOnLastKnownLocation: " + current);
            // A null address leaves suppressCameraUpdate false, so the resulting idle event
            // reports the new position as usual.
            animateToLocationWithCallback(current, null, useSavedZoomLevel, animationDuration, completionListener);
        }
    }

    /**
     * Animate map to new location
     *
     * @param targetLatLng       new location
     * @param completionListener listener that listens when centering is completed
     */
    public void animateToLocationWithCallback(final LatLng targetLatLng, String address, boolean useSavedZoomLevel, int animationDuration,
                                              final CompletionListener completionListener) {

        // With no map the call does nothing, and completionListener is not called.
        if (map != null) {
            // A non-empty address suppresses the next position report, because postCameraChange
            // already sends the address with the TextEvent.
            suppressCameraUpdate = !TextUtils.isEmpty(address);
            // The zoom is taken from animationDuration when useSavedZoomLevel is set and from the
            // current camera zoom otherwise; the animation itself always runs for 400 ms.
            float zoom = useSavedZoomLevel ? animationDuration : map.getCameraPosition().zoom;

            final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(targetLatLng).zoom(zoom).build());
            map.animateCamera(cameraUpdate, 400,
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // Stores the reached position as lastCameraPosition and passes the address
                        // on before the caller is told.
                        postCameraChange(false, address);

                        if (completionListener != null) {
                            completionListener.onComplete();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // On cancel the caller is still notified, but no TextEvent is sent and
                        // lastCameraPosition is left as it was.
                        if (completionListener != null) {
                            completionListener.onComplete();
                        }
                    }
                });
        }
    }

    /**
     * True once the ride camera (my location and pickup) has been shown on this map.
     */
    public boolean isRideInProgress() {
        // The flag is reset by setMap and set by onMapLoadedShowPickup; it does not look at any
        // trip state.
        return rideCameraShown;
    }

    public void focusOnLocation(@NonNull LatLng location, @Nullable LocationFocusListener focusListener) {
        // Keeps the current zoom; the listener is told only when the animation finishes, never on
        // cancel.
        map.animateCamera(CameraUpdateFactory.newLatLng(location), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (focusListener != null) {
                    focusListener.onLocationFocused(location);
                }
            }

            @Override
            public void onCancel() {
                // nothing to do
            }
        });
    }

    /**
     * Puts the camera on the old pickup, then animates it to the target after the delay, in
     * milliseconds.
     */
    public void animateCamera(@NonNull LatLng target, @NonNull LatLng oldPickup, int delay, GoogleMap.CancelableCallback callback) {
        // The jump to the old pickup is immediate; the animation to the target is posted to the
        // main thread after the delay, so the caller must keep map valid until then.
        map.moveCamera(CameraUpdateFactory.newLatLng(oldPickup));
        new Handler(Looper.getMainLooper()).postDelayed(() -> map.animateCamera(CameraUpdateFactory.newLatLng(target), callback), delay);
    }

    public int getPickupOffset() {
        return pickupOffset;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    /**
     * Return true if location services are off, a location is missing, or the
     * given location is at least 1000 meters from the last known location.
     */
    public boolean isFarFromLastKnownLocation(@NonNull LatLng currentLocation) {
        // Checks run in order: location services off, no last known location, or no current
        // location each return true before any distance is computed; otherwise, 999 m away returns
        // false and 1000 m returns true.
        return !LocationUtils.isLocationServicesEnabled(activity)
            || lastKnownLocation == null
            || currentLocation == null
            || SphericalUtil.computeDistanceBetween(
            new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), currentLocation) >= 1000;
    }

    @Override
    public void onTouchEnd(boolean isMultiTouch) {

        // A multi-touch gesture snaps the camera back to the last stored target and reports a
        // revert, leaving lastCameraPosition unchanged; without a stored position it is treated
        // like a single touch.
        if (isMultiTouch) {
            if (lastCameraPosition != null) {
                map.moveCamera(CameraUpdateFactory.newLatLng(lastCameraPosition.target));
                postCameraChange(true, null);
                return;
            }
        }

        // After a single-touch gesture, the current position becomes lastCameraPosition.
        postCameraChange(false, null);
    }

    public void moveCameraToStartPosition(@NonNull LatLng position) {
        LOG.debug("moveCameraToStartPosition(" + position.toString() + ")");
        // Immediate jump to zoom 17; postCameraChange then records it as lastCameraPosition before
        // startPositionSet is set.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
            new CameraPosition.Builder().target(position).zoom(17).build()));
        postCameraChange(false, null);

        startPositionSet = true;
    }

    public void moveCameraToLocation(@NonNull Location location) {
        animateCameraToLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * @param partnerLatLng coordinates to center the map at
     */
    public void animateCameraToLatLng(@NonNull LatLng partnerLatLng) {
        // Makes onCameraMoveReason treat the move started below as user-initiated.
        pendingProgrammaticMove = true;
        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        float zoomTo = 17;
        cameraPositionBuilder.zoom(zoomTo);
        cameraPositionBuilder.target(partnerLatLng);
        final CameraPosition cameraPosition = cameraPositionBuilder.build();
        // The AddressBarClickEvent is posted before the animation starts, so listeners hear it
        // even if the animation is cancelled.
        ViaRiderApplication.getInstance().getEventBus().post(new AddressBarClickEvent(true));

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
            new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // On finish, CameraAnimationFinishedEvent is posted and the position is
                    // recorded; a cancel sends nothing.
                    ViaRiderApplication.getInstance().getEventBus().post(new CameraAnimationFinishedEvent());
                    postCameraChange(false, null);
                }

                @Override
                public void onCancel() {
                    // nothing to do
                }
            });
    }

    public void removeCameraListener(@NonNull CameraMoveListener listener) {
        LOG.debug("CAM_LISTENER: Removing map camera listener: " + listener.getClass().getCanonicalName());

        // The match is by class name, so any instance of a registered class removes the stored
        // listener.
        if (cameraListeners != null && cameraListeners.containsKey(listener.getClass().getName())) {
            LOG.debug("CAM_LISTENER: Removing map camera listener. Size before: " + cameraListeners.size());
            cameraListeners.remove(listener.getClass().getName());
            LOG.debug("CAM_LISTENER: Removing map camera listener. Size after: " + cameraListeners.size());
        }
    }

    /*************
     *
     * LISTENERS *
     *
     *************/

    /**
     * Register map listeners
     */
    private void registerMapListeners() {
        map.setOnMarkerClickListener(markerClickListener);
        map.setOnCameraMoveCanceledListener(cameraMoveCanceledListener);
        map.setOnCameraIdleListener(cameraIdleListener);
        map.setOnCameraMoveListener(cameraMoveListener);
        map.setOnCameraMoveStartedListener(cameraMoveStartedListener);

        // Caps zoom at the platform's configured limit for every map this controller uses.
        map.setMaxZoomPreference(PlatformConfigManager.LocationManagerHelper.getMapZoomLimit());
    }

    private boolean onMarkerClick(final Marker marker) {
        AppSettings appSettings = AppSettings.getInstance(activity);

        // Marker clicks go to the trip state machine only when it is enabled and idle; otherwise,
        // or for a favorite with no data, they fall through to the default centering below.
        if (appSettings.isTripStateMachineEnabled() && RiderStateMachine.getInstance().getState() instanceof IdleState) {
            PoiDataRepository poiDataRepository = PoiDataRepository.INSTANCE;

            // The merged-marker check comes first, so a position that is both merged and a POI is
            // dispatched as MERGED_POI.
            if (poiDataRepository.isInMergedMarkersLocation(marker.getPosition())) {
                RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickMapMarkerEvent.class).setPayload(
                    new MarkerClickPayload(MapMarkerType.MERGED_POI, 0, marker,
                        poiDataRepository.getPoiEntity(marker.getPosition()), null)));
                return true;
            } else if (poiDataRepository.isMarkerPoi(marker.getPosition())) {
                RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickMapMarkerEvent.class).setPayload(
                    new MarkerClickPayload(MapMarkerType.POI, 0, marker,
                        poiDataRepository.getPoiEntity(marker.getPosition()), null)));
                return true;
            }

            FavoriteMarkersDataRepository favsRepository = FavoriteMarkersDataRepository.INSTANCE;
            if (favsRepository.isMarkerFavorite(marker.getPosition())) {
                SerializableFavorite serializableFavorite = favsRepository.getFavoriteByMaker(marker);

                if (serializableFavorite != null) {
                    RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickMapMarkerEvent.class).setPayload(
                        new MarkerClickPayload(MapMarkerType.FAVORITE, serializableFavorite.getType(), marker,
                            null, serializableFavorite)));
                    return true;
                }
            }
        }

        // Default handling: the two state events go out before the zoom-17 animation to the marker
        // starts.
        registerEventBus(CameraStateEvent.MARKER_CLICKED);
        registerEventBus(CameraStateEvent.CHANGE_STARTED);

        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
            .target(marker.getPosition())
            .zoom(17)
            .build()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The marker title is sent as the address; the flag is set afterwards, so the next
                // idle event does not report the position again.
                postCameraChange(false, marker.getTitle());
                registerEventBus(CameraStateEvent.CHANGE_FINISHED);
                registerEventBus(marker);
                suppressCameraUpdate = true;
            }

            @Override
            public void onCancel() {
                registerEventBus(CameraStateEvent.CHANGE_FINISHED);
            }
        });
        // Returning true consumes the click, so Google Maps does not run its own centering or info
        // window.
        return true;
    }

    private void onCameraMoveReason(int reason) {
        // Gestures count as user moves, and so does the first move after animateCameraToLatLng;
        // the pending flag is cleared on every move start, whatever its cause.
        movedByUser = (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE || pendingProgrammaticMove);

        pendingProgrammaticMove = false;

        LOG.debug("GEOCODER_CHECK, mMovedByUser = " + movedByUser + ", reason = " + reason);

        notifyCameraMoveStarted(reason);
    }

    /**
     * Called from resetDropoffWithDelay on the main thread; the animation uses a fixed zoom of
     * 13.35 around the requested target.
     */
    private void resetDropoffCamera(LatLng target, CameraTargetListener listener) throws Exception {
        LOG.debug("resetDropoff: current camera target = " + getCameraTarget().toString() + ", requested target = "
            + target.toString());

        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
            .target(target)
            .zoom(13.35f)
            .build()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The computed distance is in meters; when the camera stops farther from the
                // target than RiderConsts.maxDelay, the listener gets both points.
                if (SphericalUtil.computeDistanceBetween(target, getCameraTarget()) > RiderConsts.maxDelay) {
                    if (listener != null) {
                        listener.onTargetMismatch(target, getCameraTarget());
                    }
                }

                LOG.debug("resetDropoff.onFinish: current camera target = " + getCameraTarget().toString()
                    + ", requested target = " + target.toString());

                // Finish and cancel both post RESET_PICKUP_ANIMATION_FINISHED, so waiters are
                // released either way.
                registerEventBus(new StartSetDropoffCameraChangeEvent(
                    StartSetDropoffCameraChangeEvent.CameraEvent.RESET_PICKUP_ANIMATION_FINISHED));
            }

            @Override
            public void onCancel() {
                LOG.debug("resetDropoff.onCancel: current camera target = " + getCameraTarget().toString()
                    + ", requested target = " + target.toString());

                registerEventBus(new StartSetDropoffCameraChangeEvent(
                    StartSetDropoffCameraChangeEvent.CameraEvent.RESET_PICKUP_ANIMATION_FINISHED));
            }
        });
    }

    @SuppressLint("CheckResult")
    public void resetDropoffWithDelay(@NonNull LatLng target, CameraTargetListener listener) {
        ABTestingRepository mABTestingRepo = new ABTestingRepository(ViaRiderApplication.getInstance());

        // The delay comes from the A/B variable delay_reset_dropoff_anim, 300 ms by default; the
        // timer runs on a single background scheduler and the reset runs on the main thread, as
        // the map requires.
        io.reactivex.Completable
            .timer(mABTestingRepo.getABIntegerVariable("delay_reset_dropoff_anim", 300), TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.single())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(() -> resetDropoffCamera(target, listener));
    }

    /**
     * Pickup offset in the main map of Ride View
     *
     * @param pickupOffset offset in top of the map
     */
    public void setPickupOffset(int pickupOffset) {
        this.pickupOffset = pickupOffset;
    }

    private void onMapLoadedShowPickup(final LatLng origin, final Location destination, @Nullable MapActivity.SimpleCallback callback, int overrideOffset) {
        if (activity instanceof AddressSelectionCallbacks) {
            // The guard makes this run once per map; the nested call sets the map-loaded hook
            // again, but by then rideCameraShown is true, so a later load does nothing.
            if (!rideCameraShown) {
                showMyLocationAndPickup(origin, destination, callback, overrideOffset);
                rideCameraShown = true;
            }
        }
    }

    private void notifyCameraMoveCanceled() {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (CameraMoveListener listener : cameraListeners.values()) {
                listener.onCameraMoveCanceled();
            }
        }

        // The CameraRefreshEvent is posted even when no CameraMoveListener is registered.
        ViaRiderApplication.getInstance().getEventBus().post(new CameraRefreshEvent());
    }

    private void notifyCameraIdle() {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (CameraMoveListener listener : cameraListeners.values()) {
                listener.onCameraIdle();
            }
        }

        ViaRiderApplication.getInstance().getEventBus().post(new CameraRefreshEvent());
    }

    private void notifyCameraMoveStarted(int reason) {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (CameraMoveListener listener : cameraListeners.values()) {
                listener.onCameraMoveStarted(reason);
            }
        }
    }

    private void handleCameraMoveCanceled() {
        // If no listener or map is set, the else branch also clears the flag, so the flag never
        // outlasts one event.
        if (mapEventListener != null && map != null && !suppressCameraUpdate) {
            mapEventListener.onCameraPositionChanged(map.getCameraPosition());
        } else {
            suppressCameraUpdate = false;
        }
        notifyCameraMoveCanceled();
    }

    private void handleCameraIdle() {
        if (mapEventListener != null && map != null && !suppressCameraUpdate) {
            mapEventListener.onCameraPositionChanged(map.getCameraPosition());
        } else {
            suppressCameraUpdate = false;
        }
        notifyCameraIdle();
    }

    private void handleCameraMove() {
        if (map != null) {
            // Zoom 16.0 counts as ZOOM_IN and 15.9 as ZOOM_OUT; onZoomChange fires only when the
            // bucket changes, while onCameraPositionChanged fires on every move.
            MapZoomChange newMapZoomChange = (map.getCameraPosition().zoom >= ZOOM_ZONE)
                ? MapZoomChange.ZOOM_IN
                : MapZoomChange.ZOOM_OUT;

            if (!newMapZoomChange.equals(lastZoomChange)) {
                if (mapEventListener != null) {
                    mapEventListener.onZoomChange(newMapZoomChange);
                }
                lastZoomChange = newMapZoomChange;
            }

            if (mapEventListener != null) {
                mapEventListener.onCameraPositionChanged(map.getCameraPosition());
            }
        }
    }

    private void postCameraChange(boolean revertToLastCameraPosition, String address) {
        // A revert keeps the stored position, so repeated multi-touch gestures keep snapping back
        // to the same point.
        if (revertToLastCameraPosition || map == null) {
            // intentionally left blank
        } else {
            lastCameraPosition = map.getCameraPosition();
        }

        // The TextEvent carries the revert flag and the address, which may be null.
        registerEventBus(new TextEvent(revertToLastCameraPosition, address));
    }

    /*************
     *
     * Interface *
     *
     *************/

    public interface CameraInitListener {
    }

    /**
     * Told when the camera has reached the location it was sent to.
     */
    public interface LocationFocusListener {
        /**
         * Called with the location that was asked for, not with the camera's final target.
         */
        void onLocationFocused(LatLng location);
    }

    public interface CameraTargetListener {
        /**
         * Gives the requested target and the camera's actual target after the drop-off reset
         * animation.
         */
        void onTargetMismatch(LatLng requested, LatLng current);
    }

    /************************
     *
     * Private implementation *
     *
     ************************/

    // Camera zoom at or above this level counts as zoomed in.
    private static final int ZOOM_ZONE = 16;

    /**
     * Shared by showVanAndPickup and showVanAndLocationWithCallback; when includeLastKnownLocation
     * is true, lastKnownLocation must be set.
     */
    private void showVanAndLocation(@NonNull LatLng vanLocation, @NonNull LatLng pickup, boolean includeLastKnownLocation,
                                    int offset, final MapActivity.SimpleCallback callback, boolean shouldAnimate, int mapOffsetBottom) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (vanLocation != null) {
            builder.include(vanLocation);
        }

        if (pickup != null) {
            builder.include(pickup);
        }

        if (includeLastKnownLocation) {
            builder.include(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
        }

        LatLngBounds bounds = builder.build();
        CameraUpdate cameraUpdate;

        // With animation, the given bottom offset is replaced by the spacer_20 dimension; without
        // it, map_offset_top is added to the value that was passed in.
        if (shouldAnimate) {
            mapOffsetBottom = getResources().getDimensionPixelOffset(R.dimen.spacer_20);
        } else {
            mapOffsetBottom += getResources().getDimensionPixelOffset(R.dimen.map_offset_top);
        }

        // distance between pickup and destination ponits is very small, zoom is needed
        if (GeoUtils.distance(vanLocation, pickup) < 340) {
            //  we need center point between pickup and destination
            LatLng centerPoint = GeoUtils.computeMidpoint(vanLocation, pickup);

            cameraUpdate = CameraUpdateFactory.newLatLngZoom(centerPoint, 16f);
        } else if (shouldAnimate) {
            LOG.debug("BOARDING_CHECK, inRide, offset = " + (offset + mapOffsetBottom));
            // Bounds padding is offset + mapOffsetBottom; for example 80 + 40 gives 120 px on
            // every side.
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, offset + mapOffsetBottom);
        } else {
            LOG.debug("BOARDING_CHECK, offset = " + (offset + mapOffsetBottom));
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, offset + mapOffsetBottom);
        }

        try {
            LOG.debug("showVanAndLocationOnMap mIsAnimating:" + isAnimating);
            // Shares the isAnimating guard with showMyLocationAndPickup, so this request is
            // dropped while either animation is still running.
            if (!isAnimating) {
                isAnimating = true;
                LOG.debug("showVanAndLocationOnMap animateCamera mGoogleMap:" + map);

                map.animateCamera(cameraUpdate,
                    new GoogleMap.CancelableCallback() {

                        @Override
                        public void onCancel() {
                            lastCameraPosition = map.getCameraPosition();
                            isAnimating = false;
                            LOG.debug("showVanAndLocationOnMap animateCamera onCancel mCameraPosition:"
                                + lastCameraPosition);
                        }

                        @Override
                        public void onFinish() {
                            lastCameraPosition = map.getCameraPosition();
                            isAnimating = false;
                            LOG.debug("showVanAndLocationOnMap animateCamera onFinish mCameraPosition:"
                                + lastCameraPosition);
                        }
                    });
            }
        } catch (Exception e) {
            isAnimating = false;
            LOG.error("showVanAndLocationOnMap Can't animate camera", e);
        }

        // The callback runs whether the animation was started, skipped or failed.
        if (callback != null) {
            callback.method();
        }
    }
}
