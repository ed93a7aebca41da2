/*
 * Coordinates a Google map with several sub-controllers: a camera controller, a marker controller,
 * a service-polygon controller, a proposal-route controller, a POI-marker controller and a
 * walking-directions controller, and forwards most calls to one of them. Touch gestures go to the
 * camera, marker and polygon controllers, in that order, and also update two "map moved" flags.
 * Those flags, the two location buttons and the last tracked location decide whether automatic van
 * refreshes may reframe the camera. Phone-location tracking is a my-location listener on the map
 * that startCurrentLocationTracking installs and stopLocationTracking removes. The centering
 * methods use the buttons without null checks, so setCurrentLocationButton and
 * setInRideLocationButton must be called first.
 */
package via.rider.controllers.googlemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import hall.georgia.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.FavoritePickupDropoffActivity;
import via.rider.activities.MapActivity;
import via.rider.callbacks.BooleanResultCallback;
import via.rider.callbacks.CameraMoveListener;
import via.rider.callbacks.CompletionListener;
import via.rider.callbacks.ServiceAreaChecker;
import via.rider.callbacks.TouchListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.callbacks.walking.PositionListener;
import via.rider.callbacks.walking.ProgressCallback;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.SingleClickListener;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.ExpenseCodePresenter;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.PoiSelectionDialog2;
import via.rider.eventbus.event.CenterMapRequestEvent;
import via.rider.eventbus.event.PickupDropoffFlagsEvent;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.AppSettings;
import via.rider.managers.WalkingRouteManager;
import via.rider.model.AddressType;
import via.rider.model.CenteringButtonType;
import via.rider.model.HeadingLocation;
import via.rider.model.InRideButtonType;
import via.rider.model.LocationSelectionState;
import via.rider.model.RideDetails2;
import via.rider.refactoring.activity.AddressSelectionCallbacks;
import via.rider.repository.RideRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.locator.RepositoryProvider;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;
import via.rider.util.LocationTracker;
import via.rider.util.PermissionUtils;

/**
 * Coordinates the camera, marker, polygon, route, POI and walking directions controllers of the map.
 */
public class RideMapController extends BaseMapController implements TouchListener, MapRouteListener, MapCameraController.CameraInitListener {

    /**
     * External listeners of location events
     */
    private MapRouteListener eventListener;

    /** Camera and Van Tracking **/
    private MapCameraController vanController;
    /**
     * Source of the pickup, dropoff, destination, van and busy-zone markers that the getters near
     * the end of this class return; most marker calls here only forward to it.
     */
    private MarkerController markerController;

    /**
     * Map service areas
     */
    public ServicePolygonController polygonController;
    /**
     * Receives markerController on each proposal request, so proposal routes work on the same
     * markers this class exposes.
     */
    private ProposalMapController routeController;
    /**
     * Its POI markers are filtered again on every camera change with a service-area check chosen
     * in onCameraPositionChanged.
     */
    private PoiMarkersController poiController;

    /**
     * Walking Directions
     */
    private WalkingDirectionsController walkingDirections;

    /**
     * Current location and last map location
     */
    private Location lastLocation;
    /**
     * Camera target captured on ACTION_DOWN and compared on ACTION_UP to tell whether a drag moved
     * the map more than 100 m; it is cleared only when that happens.
     */
    private LatLng lastCameraTarget = null;

    /**
     * Current location button
     */
    private CurrentLocationButton currentLocationButton;
    /**
     * Null until setInRideLocationButton is called; its type alternates between CAR_DROPOFF and
     * CURRENT_CAR_LOCATION and names the framing that the next click will show.
     */
    private InRideLocationButton inRideLocationButton;
    /**
     * Used by the current-location click to request location permissions and to check whether they
     * are permanently denied.
     */
    private PermissionUtils permissionHelper = new PermissionUtils();
    /**
     * Records the name of the centering mode last chosen, LOCATION or CAR.
     */
    private ZoomTrackingRepository zoomTracking;
    /**
     * A present ride id switches the analytics label to "wfr" and is required before the
     * wait-for-ride moved flag can change.
     */
    private RideRepository rideRepository;

    /**
     * Boolean flag to check if the in-ride location button type was flipped after the map was moved.
     */
    private boolean mapMovedInRideMode = false;

    /**
     * Set on a touch while a ride exists and the current-location button is visible; while true,
     * showVanInWaitForRideOnMap leaves the camera alone. Cleared by a centering click and by
     * resetRideMode.
     */
    private boolean mapMovedInWaitForRideMode = false;

    /**
     * Debounce flag for the in-ride button: false for one second after each accepted click.
     */
    private boolean clickEnabled = true;

    /**
     * Route state reported with the zoom click analytics
     */
    private RideRouteVisualizer routeState;

    /**
     * Optional; receives the raw screen coordinates of each touch-down after the sub-controllers
     * have handled it.
     */
    @Nullable
    private final PositionListener cameraListener;

    /**
     * Lets startWalkingDirections read the pickup position when the walking route starts rather
     * than when the callbacks are registered.
     */
    public interface LatLngSupplier {
        LatLng getLatLng();
    }

    /**
     * Same as the four-argument constructor with no position listener.
     */
    public RideMapController(Activity activity, GoogleMap map, MapCameraListener listener) {
        this(activity, map, listener, null);
    }

    public RideMapController(Activity activity, GoogleMap map, MapCameraListener listener, @Nullable PositionListener cameraListener) {
        super(activity, map);
        this.cameraListener = cameraListener;

        // Top padding shifts the map's effective center and built-in controls down by the marker
        // padding dimension; the other sides stay at zero.
        map.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top), 0, 0);
        map.setIndoorEnabled(false);

        // Configure map UI
        logger.debug("BOOK_FLOW, enableGestures 5");
        // UI settings are applied before any sub-controller exists, so they start from a map with
        // gestures limited as configureUiSettings decides.
        configureUiSettings();

        // Controllers
        if (listener != null) {
            // The camera controller exists only when a MapCameraListener is passed; the camera,
            // tracking and gesture methods below call it without a null check, so callers using
            // them must pass a listener.
            vanController = new MapCameraController(activity, map, listener, this);
        }
        // This instance, which implements TouchListener and MapRouteListener, is handed to the
        // marker controller at creation.
        markerController = new MarkerController(activity, map, this);
        polygonController = new ServicePolygonController(activity, map);
        routeController = new ProposalMapController(activity, map);
        poiController = new PoiMarkersController(activity, map);

        // Walking Directions
        walkingDirections = new WalkingDirectionsController(activity, map);

        // Both repositories are built per activity and read later for the ride id and zoom-mode
        // tracking.
        zoomTracking = new ZoomTrackingRepository(activity);
        rideRepository = new RideRepository(activity);
    }

    /**
     * Disables every gesture and then turns zoom and scroll back on only when voice-over is off.
     * Example: voice-over on leaves the map with no gestures at all; voice-over off allows zoom
     * and scroll while rotate and tilt stay disabled.
     */
    public void configureUiSettings() {
        if (map != null) {
            boolean voiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            // This blanket call must come after the individual settings and before zoom and
            // scroll, or it would wipe out the two gestures re-enabled below.
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setZoomGesturesEnabled(!voiceOverEnabled);
            uiSettings.setScrollGesturesEnabled(!voiceOverEnabled);
            uiSettings.setMapToolbarEnabled(false);
        } else {
            logger.debug("BOOK_FLOW, mGoogleMap == null");
        }
    }


    /**
     * Methods related to centering button
     **/
    public void onCenterButtonClick() {
        // The button type names the framing this click shows: LOCATION frames pickup plus the
        // rider, any other type frames pickup plus the van, and that branch needs the camera
        // controller.
        if (currentLocationButton.getButtonType().equals(CenteringButtonType.LOCATION)) {
            logger.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Current Location");

            // The button stays visible only when a van marker exists, since without a van there is
            // no other framing to switch to.
            if (getVanMarker() != null) {
                currentLocationButton.setVisibility(View.VISIBLE);
                currentLocationButton.refreshAppearance();
            } else {
                currentLocationButton.setVisibility(View.GONE);
                currentLocationButton.refreshAppearance();
            }

            if (activity instanceof AddressSelectionCallbacks) {
                // Label is "set_pu" while picking a pickup and "set_do" otherwise, replaced by
                // "wfr" whenever a ride id exists. Example: PICKUP state with no ride gives
                // "set_pu"; any state with a ride gives "wfr".
                String selectionType = ((AddressSelectionCallbacks) activity).getLocationSelectionState() == LocationSelectionState.PICKUP
                        ? "set_pu" : "set_do";
                String label = !rideRepository.getRideId().isPresent() ? selectionType : "wfr";
                trackZoomClick("mylocation", label);
            }

            // Clearing the flag lets later van updates in showVanInWaitForRideOnMap reframe the
            // camera again.
            mapMovedInWaitForRideMode = false;

            showPickupAndCurrentLocation();
        } else if (vanController != null) {
            logger.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Van");

            mapMovedInWaitForRideMode = false;
            // The rider is included only when a pickup marker exists and lies near the last known
            // location; with no pickup marker the result is false.
            boolean showCurrentLocation = getPickupMarker() != null && !vanController.isFarFromLastKnownLocation(getPickupMarker().getPosition());
            trackZoomClick("carlocation", "wfr");
            showPickupAndVanInWaitForRide(showCurrentLocation, null);
        }
    }

    @SuppressLint("CheckResult")
    public void onCenteringButtonRequested(BookRideFlowController.ButtonType type) {
        // ACCEPTING_PROPOSAL hides the button outright; every other type, and ACCEPTING_PROPOSAL
        // with no button yet, fetches the current location and refreshes the button once it
        // arrives.
        if (BookRideFlowController.ButtonType.ACCEPTING_PROPOSAL.equals(type) && currentLocationButton != null) {
            currentLocationButton.setVisibility(View.GONE);
        } else {
            LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location -> refreshCenteringButton(type, location));
        }
    }

    @SuppressWarnings("unchecked")
    private void refreshCenteringButton(@NonNull BookRideFlowController.ButtonType type, @Nullable Location currLocation) {
        // Wraps the possibly null location in an Optional so the stream never carries null, emits
        // it on a new thread and handles it on the main thread, where view changes belong. Errors
        // are only logged.
        Observable.<Optional<Location>>create(emitter -> emitter.onNext(Optional.ofNullable(currLocation)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(currentLocationOptional -> handleCenteringLocation(type, currentLocationOptional),
                        error -> logger.debug(error.getMessage()));

    }

    /**
     * Adapts the raw Optional from the stream to updateCenteringButton.
     */
    private void handleCenteringLocation(BookRideFlowController.ButtonType type, Optional currLocation) throws Exception {
        updateCenteringButton(type, currLocation);
    }

    private void updateCenteringButton(@NonNull BookRideFlowController.ButtonType type, Optional<Location> currentLocation) {
        // Without a button there is nothing to update.
        if (currentLocationButton == null) {
            return;
        }
        // When the button is hidden, a van is shown and location services are off, the van is the
        // only target available, so the button switches to CAR and is shown by the next check.
        if (currentLocationButton.getVisibility() == View.GONE && getVanMarker() != null && !LocationUtils.isLocationServicesEnabled(ViaRiderApplication.getInstance())) {
            currentLocationButton.setButtonType(CenteringButtonType.CAR);
        }

        // A CAR button is always visible and skips the distance and bounds checks below.
        if (currentLocationButton.getButtonType().equals(CenteringButtonType.CAR)) {
            currentLocationButton.refreshAppearance();
            currentLocationButton.setVisibility(View.VISIBLE);
            return;
        }

        if (map == null) {
            return;
        }

        // Compares the rider's location with the camera center in metres via Location.distanceTo.
        LatLng currentCenter = getCameraTarget();
        Location cameraTarget = new Location("");
        cameraTarget.setLatitude(currentCenter.latitude);
        cameraTarget.setLongitude(currentCenter.longitude);

        // A missing location counts as exactly 5 m, which fails the "< 5" test, so the button
        // stays visible. Example: 3 m away with no van hides it; 3 m away with a van keeps it.
        float distance = currentLocation.isPresent() ? currentLocation.get().distanceTo(cameraTarget) : 5.0f;
        logger.debug("CHECK_CURRENT_LOCATION, currLocation = " + currentLocation + ", cameraTarget = " + currentCenter + ", distance = " + distance);
        // Hide the button if the camera center is at the current location and the van is not shown
        if (distance < 5.0f && getVanMarker() == null) {
            // Scale is reset to 1 before hiding so the button reappears at normal size.
            currentLocationButton.setScaleX(1);
            currentLocationButton.setScaleY(1);
            currentLocationButton.setVisibility(View.GONE);
            currentLocationButton.refreshAppearance();
        } else {
            if (currentLocationButton.getVisibility() == View.GONE) {
                currentLocationButton.setVisibility(View.VISIBLE);
            }
        }

        // Mark the button if the current location is out of visible bounds
        LatLngBounds bounds = getVisibleBounds();
        // The out-of-bounds mark is skipped for the DROPOFF type and when no location is known;
        // otherwise a location outside the visible region marks the button.
        if (currentLocation.isPresent() && type != BookRideFlowController.ButtonType.DROPOFF
                && !bounds.contains(new LatLng(currentLocation.get().getLatitude(), currentLocation.get().getLongitude()))) {
            currentLocationButton.showOutOfBounds();
        } else {
            currentLocationButton.refreshAppearance();
        }
    }

    /**
     * Redraws the button's appearance, dropping any out-of-bounds mark; does nothing before a
     * button is set.
     */
    public void resetCenterButton() {
        if (currentLocationButton != null) {
            currentLocationButton.refreshAppearance();
        }
    }

    /**
     * Methods for handling the location of the van, pickup and current location
     **/

    private void showPickupAndCurrentLocation() {

        // Setting CAR means the next centering click takes the van branch, so repeated clicks
        // alternate between the two framings.
        currentLocationButton.setButtonType(CenteringButtonType.CAR);
        zoomTracking.setZoomMode(CenteringButtonType.LOCATION.name());

        Marker pickupMarker = getPickupMarker();
        // When the pickup is far from the last known location or location services are off, rider
        // and pickup can't be framed together, so my-location tracking stops and the camera
        // animates to the pickup alone. A null pickup marker takes the other branch.
        if (pickupMarker != null && (vanController.isFarFromLastKnownLocation(pickupMarker.getPosition()) || !LocationUtils.isLocationServicesEnabled(activity))) {
            logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide (location far)");
            stopLocationTracking();
            moveCameraToLatLng(pickupMarker.getPosition());
        } else {
            // The location arrives asynchronously; the pickup marker captured here may be null.
            LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location -> showPickupAndLocation(pickupMarker, location));
        }
    }

    /**
     * shows pickup marker and location marker
     */
    private void showPickupAndLocation(Marker pickupMarker, Location location) {
        logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide show rider + pickup, currentLoc = " + location + ", pu = " + getPickupMarker());
        // With a pickup, both points are framed and my-location tracking starts; with only a
        // location, the camera moves there; with neither, nothing happens.
        if (pickupMarker != null && pickupMarker.getPosition() != null) {
            vanController.showMyLocationAndPickup(pickupMarker.getPosition(), location, null, getMarkerIndex());
            startCurrentLocationTracking();
        } else if (location != null) {
            moveCameraToLocation(location);
        }
    }



    /**
     * Records CAR as the zoom mode and sets the button to LOCATION so the next click returns to
     * the rider view. The camera moves only when both van and pickup markers exist, and the
     * callback is passed on only in that case.
     */
    public void showPickupAndVanInWaitForRide(boolean shouldShowLocation, final MapActivity.SimpleCallback callback) {

        logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndVanInWaitForRide, includeCurrentLocation = " + shouldShowLocation
                + ", pu = " + getPickupMarker() + ", van = " + getVanMarker());

        zoomTracking.setZoomMode(CenteringButtonType.CAR.name());

        currentLocationButton.setButtonType(CenteringButtonType.LOCATION);

        if(getVanMarker() != null && getPickupMarker() != null){
            vanController.showVanAndLocationWithCallback(getVanMarker().getPosition(),
                    getPickupMarker().getPosition(), shouldShowLocation, vanController.getPickupOffset(), callback, false, getMarkerIndex());
            // Van tracking replaces my-location tracking.
            startVanTracking();
        }
    }

    /**
     * Chooses the first wait-for-ride framing: van and pickup when both exist and the pickup is
     * far from the last known location, otherwise pickup and the rider.
     */
    public void showWaitForRideInitialLocation() {
        logger.debug("TRACKING_WAIT_FOR_RIDE: showWaitForRideInitialLocation");

        currentLocationButton.setVisibility(View.VISIBLE);
        if (getVanMarker() != null && getPickupMarker() != null && vanController.isFarFromLastKnownLocation(getPickupMarker().getPosition())) {
            showPickupAndVanInWaitForRide(false, null);
        } else {
            showPickupAndCurrentLocation();
        }
    }

    /**
     * Starts Tracking phone location
     */
    public void startCurrentLocationTracking() {
        logger.debug("LOC_TRACKING: stopLocationTracking() 5");
        // Clears any previous my-location listener so only the one set below is active.
        stopLocationTracking();
        if (map != null) {
            logger.debug("LOC_TRACKING: startCurrentLocationTracking()");
            map.setOnMyLocationChangeListener(this::onMyLocationChanged);
        }
    }

    /**
     * onLocationChanged handler we set on instance when we start tracking user location.
     **/
    private void onMyLocationChanged(Location location) {
        logger.debug("LOC_TRACKING: onMyLocationChange");

        // Reframes only on the first fix or after moving more than 10 m from the last accepted
        // fix, and only with a pickup marker. Example: three 4 m steps in a line are ignored until
        // the third, at 12 m, because lastLocation updates only when a reframe happens.
        if ((lastLocation == null || lastLocation != null && location.distanceTo(lastLocation) > 10.0) && getPickupMarker() != null) {
            vanController.showMyLocationAndPickup(getPickupMarker().getPosition(), location, null, getMarkerIndex());
            lastLocation = location;
        }
    }

    /**
     * Stops my-location tracking and makes this controller the marker listener; setEventListener
     * sets the same slot, so the later of the two calls wins.
     */
    private void startVanTracking() {
        logger.debug("LOC_TRACKING: startVanTracking() 4");
        stopLocationTracking();
        logger.debug("LOC_TRACKING: startVanTracking()");
        markerController.setMarkerListener(this);
    }

    /**
     * Removes the my-location listener but keeps lastLocation, so after a restart the 10 m
     * threshold is measured from the old fix.
     */
    public void stopLocationTracking() {
        if (map != null) {
            map.setOnMyLocationChangeListener(null);
        }
    }

    /**
     * True once the camera controller has a start position; isTrackingUser returns the opposite.
     */
    public boolean isVanTrackingEnabled() {
        return vanController.isStartPositionSet();
    }

    public boolean isRideInProgress() {
        return  vanController.isRideInProgress();
    }

    /**
     * Stops both the marker controller's tracking and the my-location listener.
     */
    public void stopTrackingOnPause() {
        markerController.stopTracking();
        logger.debug("LOC_TRACKING: stopLocationTracking() 1");
        stopLocationTracking();
    }

    public void onLocationEvent(PickupDropoffFlagsEvent event) {
        markerController.onLocationEvent(event);
    }

    /**
     * Methods for camera movements and zoom
     **/

    @Override
    public void onMultiTouchPan() {
        // Each gesture callback below forwards to the camera, marker and polygon controllers in
        // this same order.
        vanController.onMultiTouchPan();
        markerController.onMultiTouchPan();
        polygonController.onMultiTouchPan();
    }

    @Override
    public void onPan(float x, float y) {
        vanController.onPan(x, y);
        markerController.onPan(x, y);
        polygonController.onPan(x, y);
    }

    @Override
    public void onPinchScale(double scale) {
        vanController.onPinchScale(scale);
        markerController.onPinchScale(scale);
        polygonController.onPinchScale(scale);
    }

    @Override
    public void onTouchDown(float x, float y) {
        // After forwarding, a touch-down updates both moved flags and then reports the raw
        // coordinates to the optional position listener.
        vanController.onTouchDown(x, y);
        markerController.onTouchDown(x, y);
        polygonController.onTouchDown(x, y);
        checkMapMovedInRideMode();
        checkMapMovedInWaitForRideMode();
        if (cameraListener != null) {
            cameraListener.onPositionChanged(x, y);
        }
    }

    @Override
    public void onTouchEnd(boolean isScrolling) {
        vanController.onTouchEnd(isScrolling);
        markerController.onTouchEnd(isScrolling);
        polygonController.onTouchEnd(isScrolling);
    }

    @Override
    public void onMotionEvent(MotionEvent ev)  {
        // Guards against a null event; only ACTION_DOWN and ACTION_UP are handled, and moves and
        // cancels are ignored.
        if (ev == null) {
            return;
        }

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                logger.debug("USER INTERACTION WITH MAP: ACTION_DOWN");
                if (map != null) {
                    // The camera target before the drag, kept as the baseline for the distance
                    // check on ACTION_UP.
                    lastCameraTarget = map.getCameraPosition().target;
                }
                break;
            case MotionEvent.ACTION_UP:
                logger.debug("USER INTERACTION WITH MAP: ACTION_UP");
                if (lastCameraTarget != null && map != null) {
                    // A drag that moved the camera more than 100 m stops my-location tracking so
                    // it stops pulling the camera back. Example: a 150 m drag stops tracking; an
                    // 80 m drag leaves it running and keeps the old baseline until the next
                    // ACTION_DOWN.
                    if (SphericalUtil.computeDistanceBetween(map.getCameraPosition().target, lastCameraTarget) > 100.0) {
                        logger.debug("USER INTERACTION WITH MAP: ACTION_UP. Stopping tracking van/user location");
                        lastCameraTarget = null;
                        logger.debug("LOC_TRACKING: stopLocationTracking() 2");
                        stopLocationTracking();
                    }
                }
                break;
        }
    }

    @Override
    public void onScrollEnd() {
        logger.debug("IN_RIDE_SCROLL, onScrolled()");
        vanController.onScrollEnd();
        markerController.onScrollEnd();
        polygonController.onScrollEnd();
    }

    @Override
    public void onDoubleTap() {
        logger.debug("IN_RIDE_SCROLL, onDoubleTap()");
        vanController.onDoubleTap();
        markerController.onDoubleTap();
        polygonController.onDoubleTap();
    }

    public void onCameraPositionChanged(CameraPosition position) {
        // Polygons update first; then POI and favourite markers are filtered by an area check.
        polygonController.onCameraChanged(position);

        // With the trip state machine off, POIs use the walk check and favourites the ride check,
        // and both call the same polygon test. With it on, both use GeoUtils.isInPermittedArea
        // against the repository provider.
        if (!AppSettings.getInstance(activity).isTripStateMachineEnabled()) {
            poiController.updatePoiMarkersOnCameraChange(this::isInServiceAreaForWalk);
            markerController.updateFavoriteMarkersOnCameraChange(this::isInServiceAreaForRide);
        } else {
            ServiceAreaChecker areaChecker = latLng -> GeoUtils.isInPermittedArea(RepositoryProvider.getInstance(),  latLng);

            poiController.updatePoiMarkersOnCameraChange(areaChecker);
            markerController.updateFavoriteMarkersOnCameraChange(areaChecker);
        }
    }


    /**
     * This and the three checks below all delegate to the same polygon test, so they give the same
     * answer for any point.
     */
    private boolean isInServiceAreaForRide(LatLng latLng) {
        return polygonController.isInServiceArea(latLng);
    }

    private boolean isInServiceAreaForCar(LatLng latLng) {
        return polygonController.isInServiceArea(latLng);
    }

    private boolean isInServiceAreaForWalk(LatLng latLng) {
        return polygonController.isInServiceArea(latLng);
    }

    private boolean isInServiceAreaForTaxi(LatLng latLng) {
        return polygonController.isInServiceArea(latLng);
    }

    /**
     * Tests the current camera target against the service areas.
     */
    public boolean isCenteredInArea() {
        return polygonController.isInServiceArea(getCameraTarget());
    }

    public void setMarkersVisible(boolean visible) {
        markerController.setPickupInfoWindowVisible(visible);
    }

    public WalkingDirectionsController getWalkingDirections() {
        return walkingDirections;
    }

    public void updateDirections(RideDetails2 ride, WalkingRouteManager walkingRouteInfo) {

            // Passes along whether the walking route manager reports its route as shown.
            walkingDirections.showDestinationRoute(ride, walkingRouteInfo.getWalkingRouteShown());
    }

    public void updateDirectionsState(RideDetails2 ride) {
        walkingDirections.showPickupRoute(ride);
    }

    /**
     * Methods for displaying markers
     **/

    public void setAddressType(@NonNull AddressType type) {
        // Passes a null position to the marker controller.
        markerController.setAddressType(type, null);
    }

    /**
     * Displays the icon of the selected marker
     *
     * @param addressType       The type of the selected address.
     * @param showAddressToggle Whether the address toggle is shown.
     */
    public void setAddressTypeAndShow(@NonNull AddressType addressType, boolean showAddressToggle) {
        markerController.setAddressTypeAndShow(addressType, null, showAddressToggle);
    }

    public void setMarkerIcon(Drawable marker) {
        markerController.setMarkerIcon(marker);
    }

    public void setPickupIcon(Drawable marker) {
        markerController.setPickupIcon(marker);
    }

    public void setVanIcon(Drawable marker) {
        markerController.setVanIcon(marker);
    }

    public int getMarkerCountForDropoff() {
        // Marker counts and indexes in this class fall back to 0 when there is no marker
        // controller.
        return markerController != null ? markerController.getMarkerCountForDropoff() : 0;
    }

    public int getMarkerCountForRoute() {
        return markerController != null ? markerController.getMarkerCountForRoute() : 0;
    }

    public void resetMarkersAndZoom() {
        markerController.resetMarkers();
        // setZoomLevel sets the camera controller's pickup offset, so this also resets that offset
        // to 0.
        setZoomLevel(0);
    }

    public void clearMarkerSelection() {
        markerController.clearMarkerSelection();
    }

    public void refreshMarkers() {
        markerController.refreshMarkers();
    }

    public void clearTrackingMarkers() {
        markerController.clearTrackingMarkers();
    }

    public void showTrackingMarkers() {
        markerController.showTrackingMarkers();
    }

    public void refreshPickupMarker() {
        markerController.refreshPickupMarker();
    }

    public void showFavoriteMarkers() {
        // Favourite markers are filtered by the same polygon service-area test as the other
        // checks.
        markerController.showFavoriteMarkers(latLng -> isInServiceAreaForTaxi(latLng));
    }

    public void refreshPolygon() {
        if (polygonController != null) {
            polygonController.showServiceArea();
        }
    }

    public void resetPolygon() {
        // Switches the polygon controller into proposal mode.
        polygonController.enableProposalMode();
    }

    public void clearServicePolygon() {
        if (polygonController != null) {
            polygonController.clearProposal();
        }
    }

    public void requestRouteForSupplier(LatLng location, RideSupplier supplier, int tag, SuggestedProposalPresenter presenter) {
        // The marker controller is passed in so the route controller can place the supplier's
        // origin and proposal markers.
        routeController.setProposalModeOriginPickup(location, supplier, tag, presenter, markerController);
    }

    public void updatePolygonState() {
        polygonController.resetIfChanged();
    }

    public boolean isSupportedSupplierArea(LatLng location) {
        // Checks six fixed supplier types at once; isSupportedSupplierArea waits for the answer,
        // while checkSupplierArea reports it through the callback.
        return polygonController.isSupplierAvailable(location, RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE, RideSupplier.AUTONOMOUS_VEHICLE);
    }

    public void checkSupplierArea(LatLng location, BooleanResultCallback callback, RideSupplier supplier, RideSupplier... suppliers) {
        polygonController.checkSupplierAvailabilityAsync(location, callback, supplier, suppliers);
    }

    public boolean isInServiceAreaForPickup(LatLng location) {
        return polygonController.isInServiceArea(location);
    }

    /**
     * Methods for changing markers
     **/

    /**
     * Change translate location of pickup marker.
     **/
    public void onPickupLocationChanged(LatLng location) {
        // The pickup marker moves together with a flag telling whether the new spot is inside a
        // service area.
        markerController.onPickupLocationChanged(location, isInServiceAreaForPickup(location));
    }

    public void updateVanPosition(LatLng location) {
        markerController.updateVanPosition(location);
    }

    public void updateVanRoute(LatLng location) {
        markerController.updateVanRoute(location);
    }

    public void updateSupplierRoute(LatLng location, RideSupplier van, boolean isDriverApp) {
        markerController.updateSupplierRoute(location, van, isDriverApp);
    }

    public void showDropoffMarker() {
        markerController.showDropoffMarker();
    }

    public void hideMarkers() {
        markerController.hideMarkers();
    }

    public void hideRouteMarkers() {
        markerController.hideRouteMarkers();
    }

    public void clearRouteMarkers() {
        markerController.clearRouteMarkers();
    }

    public void resetRouteMarkers() {
        markerController.resetRouteMarkers();
    }

    public void clearPickupMarker() {
        markerController.clearPickupMarker();
    }

    public void clearDropoffMarker() {
        markerController.clearDropoffMarker();
        // Clearing the dropoff or van marker also resets the camera controller's pickup offset to
        // 0.
        setZoomLevel(0);
    }

    public void clearVanMarker() {
        markerController.clearVanMarker();
        setZoomLevel(0);
    }

    public void resetVanMarkers() {
        markerController.resetVanMarkers();
    }

    public void hideVanRoute() {
        markerController.hideVanRoute();
    }

    /**
     * Methods for displaying and managing polygons
     **/

    public void setServiceArea(@Nullable ServiceAreaResponse response) {
        // A null response is ignored, leaving the areas already applied in place.
        if (response != null) {
            polygonController.applyServiceAreaResponse(response);
        }
    }

    public void setRouteDetails(@NonNull CameraMoveListener listener) {
        // Adds the listener to the camera controller; setRouteData removes it again.
        vanController.addCameraListener(listener);
    }

    /**
     * Handle the map zoom tracking
     *
     * @param zoomMode the current zoom mode
     */
    public void trackZoomClick(@NonNull String zoomMode, @NonNull String rideScreen) {
        // Builds the zoom_click analytics attributes: zoom_mode and ride_screen always, ride_id
        // only while a ride exists, and the two route flags only after setRouteState. Example:
        // with no ride and no route state only the first two are sent; a drawn route with a single
        // stop adds is_route_shown "Yes" and is_route_tasks_shown "No".
        Map<String, String> attributes = new HashMap<>();
        attributes.put("zoom_mode", zoomMode);
        attributes.put("ride_screen", rideScreen);
        RideRepository rideRepo = this.rideRepository;

        if (rideRepo != null && rideRepo.getRideId().isPresent()) {
            attributes.put("ride_id", String.valueOf(this.rideRepository.getRideId().orElse(null)));
        }

        RideRouteVisualizer routeVisualizer = this.routeState;
        if (routeVisualizer != null) {
            attributes.put("is_route_shown", routeVisualizer.isRouteDrawn() ? "Yes" : "No");
            attributes.put("is_route_tasks_shown", this.routeState.hasMultipleStopMarkers() ? "Yes" : "No");
        }

        logAnalytics("zoom_click", MParticle.EventType.Other, attributes);
    }

    public void setShownArea(ServicePolygonController.ShownArea area) {
        polygonController.setShownArea(area);
    }

    public void setRouteState(RideRouteVisualizer routeState) {
        // Null means trackZoomClick omits the route attributes.
        this.routeState = routeState;
    }

    public ServicePolygon getServiceLocation(LatLng location, boolean arrival) {
        return polygonController.getServiceAreaPolygon(location, arrival);
    }

    public ServicePolygon getLocationForLatLng(LatLng location, boolean arrival) {
        return polygonController.getPolygonByLocation(location, arrival);
    }

    public ServicePolygon getPolygonLocation(LatLng location) {
        // Returns null when there is no polygon controller.
        return polygonController != null ? polygonController.findPolygonContaining(location) : null;
    }

    @Nullable
    public ServicePolygon getServiceAreaLocation(LatLng location) {
        return polygonController.getServiceAreaPolygon(location, false);
    }

    @Nullable
    public List<ServicePolygon> getServicePolygons() {
        return polygonController.getVisiblePolygons();
    }

    public boolean isServiceAreaVisible() {
        return polygonController.isServiceAreaVisible();
    }

    public boolean isPolygonVisible() {
        return polygonController.isPolygonVisible();
    }

    public void setPolygonShown(boolean isShown) {
        polygonController.setPolygonShown(isShown);
    }

    public void resetServicePolygon() {
        polygonController.resetIfChanged();
    }

    public void setPolygonVisible(boolean visible) {
        // Visibility maps to the polygon controller's dimming update.
        polygonController.updateDimming(visible);
    }

    public boolean isInPolygon(LatLng location) {
        return polygonController.isInAnyPolygon(location);
    }

    @Nullable
    public String getRouteTitle() {
        return polygonController.getRouteTitle();
    }

    /**
     * Methods for displaying routes
     **/
    public void enableRouteMode() {
        // Route mode only toggles POI marker visibility; both methods do nothing without a POI
        // controller.
        if (poiController != null) {
            poiController.setPoiMarkersVisible(true);
        }
    }

    public void disableRouteMode() {
        if (poiController != null) {
            poiController.setPoiMarkersVisible(false);
        }
    }

    public boolean isInRoute(LatLng latLng) {
        // True only when the POI controller exists and the point is one of its POI markers.
        return poiController != null && poiController.isMarkerPoi(latLng);
    }

    public void clearPoiOverlay() {
        routeController.clearProposalOverlays();
    }

    public void setEventListener(MapRouteListener listener) {
        // The listener receives forwarded route changes and also replaces this controller as the
        // marker listener, the slot startVanTracking sets.
        eventListener = listener;
        if (markerController != null) {
            markerController.setMarkerListener(listener);
        }
    }

    public void onError2(APIError e) {
        if (markerController != null) {
            markerController.onError(e);
        }
    }

    @Override
    public void onRouteChanged(@NonNull HeadingLocation headingLocation, @Nullable LatLng pickup, @Nullable LatLng dest) {
        // My-location tracking stops before the change is forwarded; without an event listener the
        // change is only absorbed here.
        stopLocationTracking();
        if (eventListener != null) {
            eventListener.onRouteChanged(headingLocation, pickup, dest);
        }
    }

    /**
     * Callers must hold a location permission; the lint suppression relies on this annotation
     * moving the check to them.
     */
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    @SuppressLint("MissingPermission")
    public void setMyLocationVisible(boolean visible) {
        logger.debug("Change my location dot visibility = " + visible);
        if (map != null) {
            map.setMyLocationEnabled(visible);
        }
    }

    public void requestRouteUpdate(boolean locationChanged, int delay, CompletionListener listener) {
        // Centers on the last known location after the given delay; refreshRoute calls this with
        // no location change, zero delay and no listener.
        vanController.centerOnLastKnownLocation(locationChanged, delay, listener);
    }

    public void requestRoute(LatLng destinationLatLng,
                             String destinationId,
                             boolean isRouteVisibility, int tag,
                             CompletionListener listener) {
        vanController.animateToLocationWithCallback(destinationLatLng, destinationId, isRouteVisibility, tag, listener);
    }

    public void startRideRequest(SuggestedProposalPresenter request, RideSupplier supplier) {
        routeController.updateProposalMarkers(request, markerController, supplier);
    }

    public void requestRide(boolean shouldShowRequestedRoute, RideSupplier rideSupplier, int pollingDelay, SuggestedProposalPresenter presenter, ExpenseCodePresenter expenseCodePresenter) {
        // Uses -1 as the multi-address zoom level.
        requestRideWithDelay(shouldShowRequestedRoute, rideSupplier, pollingDelay, presenter, expenseCodePresenter, -1);
    }

    public void requestRideWithDelay(boolean shouldShowRequestedRoute, RideSupplier rideSupplier, int pollingDelay, SuggestedProposalPresenter presenter, ExpenseCodePresenter expenseCodePresenter, int zoomLevelMultiAddress) {
        routeController.setProposalModePickupDropoff(shouldShowRequestedRoute, rideSupplier, pollingDelay, presenter, markerController, expenseCodePresenter, zoomLevelMultiAddress);
    }

    public void requestVanLocation(@NonNull LatLng latLng, MapCameraController.LocationFocusListener focusListener) {
        vanController.focusOnLocation(latLng, focusListener);
    }

    public void requestCurrentLocation() {
        // Fetches the current location asynchronously and then updates the button.
        LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) this::updateCenteringButtonState);
    }

    private void updateCenteringButtonState(Location loc) {
        // Unlike updateCenteringButton, this ignores the van and the button type and returns when
        // the location is missing.
        if (currentLocationButton == null || map == null || loc == null) {
            return;
        }

        LatLng currentCenter = getCameraTarget();
        Location cameraTarget = new Location("");
        cameraTarget.setLatitude(currentCenter.latitude);
        cameraTarget.setLongitude(currentCenter.longitude);

        float distance = loc.distanceTo(cameraTarget);
        // Within 5 m of the camera center the button is hidden even when a van is shown; farther
        // away it is made visible again.
        if (distance < 5.0f) {
            currentLocationButton.setScaleX(1);
            currentLocationButton.setScaleY(1);
            currentLocationButton.setVisibility(View.GONE);
            currentLocationButton.refreshAppearance();
        } else {
            if (currentLocationButton.getVisibility() == View.GONE) {
                currentLocationButton.setVisibility(View.VISIBLE);
            }
        }

        LatLngBounds bounds = getVisibleBounds();
        // A location outside the visible region marks the button as out of bounds; inside, its
        // normal look is restored.
        if (!bounds.contains(new LatLng(loc.getLatitude(), loc.getLongitude()))) {
            currentLocationButton.showOutOfBounds();
        } else {
            currentLocationButton.refreshAppearance();
        }
    }

    private boolean hasPickupAndVan() {
        // Needs all three markers: pickup, destination and van.
        return getPickupMarker() != null && getDestinationMarker() != null && getVanMarker() != null;
    }

    public void setLastKnownLocation(Location lastKnownLocation) {
        vanController.setLastKnownLocation(lastKnownLocation);
    }

    public void showVanInRideOnMap(@NonNull LatLng vanLocation, @Nullable LatLng destLocation) {
        // If the map is in the movedInRide mode, we do not display van and dropoff
        if (mapMovedInRideMode) {
            return;
        }
        logger.debug("IN_RIDE, showVanInRideOnMap; " + vanLocation);
        // An existing van marker's position is used in place of the reported one.
        vanLocation = getVanMarker() != null ? getVanMarker().getPosition() : vanLocation;

        // The button names the next click's target, so CAR_DROPOFF means the van-only view is
        // showing and is refreshed as such; otherwise van and destination are framed.
        if (inRideLocationButton != null && inRideLocationButton.getButtonType().equals(InRideButtonType.CAR_DROPOFF)) {
            vanController.showVanLocation(vanLocation, null);
        } else {
            vanController.showVanAndPickup(vanLocation, destLocation, true);
        }
    }

    private void checkMapMovedInRideMode() {
        // Only the first touch while the in-ride button is visible flips its type, so the next
        // click restores the framing that was on screen. Example: CAR_DROPOFF (van-only view)
        // becomes CURRENT_CAR_LOCATION, and that click shows the van alone again. A hidden button
        // resets the flag.
        if (inRideLocationButton != null && inRideLocationButton.getVisibility() == View.VISIBLE && !mapMovedInRideMode) {
            logger.debug("IN_RIDE, checkMapMovedInRideMode, change button type");
            mapMovedInRideMode = true;
            InRideButtonType type = inRideLocationButton.getButtonType() == InRideButtonType.CAR_DROPOFF
                    ? InRideButtonType.CURRENT_CAR_LOCATION
                    : InRideButtonType.CAR_DROPOFF;
            inRideLocationButton.setButtonType(type);
        } else if (inRideLocationButton != null && inRideLocationButton.getVisibility() == View.GONE) {
            mapMovedInRideMode = false;
        }
    }

    private void checkMapMovedInWaitForRideMode() {
        // The flag changes only while a ride id exists; it is set on the first touch with the
        // button visible and cleared when the button is gone.
        if (rideRepository.getRideId() != null && rideRepository.getRideId().isPresent()) {
            if (currentLocationButton != null && currentLocationButton.getVisibility() == View.VISIBLE && !mapMovedInWaitForRideMode) {
                logger.debug("TRACKING_WAIT_FOR_RIDE, checkMapMovedInWaitForRideMode = true");
                mapMovedInWaitForRideMode = true;
            } else if (currentLocationButton != null && currentLocationButton.getVisibility() == View.GONE) {
                logger.debug("TRACKING_WAIT_FOR_RIDE, checkMapMovedInWaitForRideMode = false");
                mapMovedInWaitForRideMode = false;
            }
        }
    }

    public void setRouteData(@NonNull CameraMoveListener eventsListener) {
        // Removes the listener that setRouteDetails added.
        vanController.removeCameraListener(eventsListener);
    }

    public void showVanInWaitForRideOnMap() {
        logger.debug("TRACKING_WAIT_FOR_RIDE, showVanInWaitForRideOnMap: mIsMapMovedInWaitForRideMode = " + mapMovedInWaitForRideMode);
        // Reframes only when the map hasn't been moved and the button type is LOCATION, which
        // means the van view is the one on screen.
        if (!mapMovedInWaitForRideMode  && currentLocationButton != null && currentLocationButton.getButtonType().equals(CenteringButtonType.LOCATION)) {

            final Marker pickupMarker = getPickupMarker();

            if (getPickupMarker() != null && getVanMarker() != null) {

                boolean includeCurrentLocation = true;

                // The rider's location is left out when the pickup is far from the last known
                // location.
                if ((pickupMarker != null
                        && vanController.isFarFromLastKnownLocation(pickupMarker.getPosition()))) {
                    includeCurrentLocation = false;
                }

                vanController.showVanAndLocationWithCallback(getVanMarker().getPosition(),
                        getPickupMarker().getPosition(), includeCurrentLocation, vanController.getPickupOffset(), null, false, getMarkerIndex());
            }
        }
    }

    @Override
    public void setMap(@NonNull GoogleMap googleMap) {
        // The new map reaches the base class and the camera, marker and polygon controllers; the
        // route, POI and walking controllers are not given it here.
        super.setMap(googleMap);
        vanController.setMap(googleMap);
        markerController.setMap(googleMap);
        polygonController.setMap(googleMap);
    }

    public void startWalkingDirections(WalkingDirectionsController.WalkingRouteDrawer.RouteStartCallback callback, LatLngSupplier latLngSupplier) {
        // When a walking route starts, the pickup marker moves to the supplier's current position,
        // with its area check; when it stops, all markers are hidden.
        walkingDirections.setRouteCallbacks(callback, new ProgressCallback() {
            @Override
            public void onStart() {
                onPickupLocationChanged(latLngSupplier.getLatLng());
            }

            @Override
            public void onStop() {
                hideMarkers();
            }
        });
    }

    public void resetRideMode() {
        // Clears both moved flags so automatic van framing resumes in both ride phases.
        logger.debug("TRACKING_WAIT_FOR_RIDE, resetRideMode");
        mapMovedInWaitForRideMode = false;
        mapMovedInRideMode = false;
    }

    public CameraUpdate createCameraUpdate(Marker busyZoneMarker, boolean isBookingRide, CameraPosition centeredPosition, double radius) {
        return polygonController.getMarkerCameraUpdate(busyZoneMarker, isBookingRide, centeredPosition, radius);
    }

    public void animateCamera(@NonNull LatLng target, @NonNull LatLng oldPickup, int delay, GoogleMap.CancelableCallback callback) {
        vanController.animateCamera(target, oldPickup, delay, callback);
    }

    public void moveCameraToCity(boolean isChanged, Context ctx) {
        // Needs a busy-zone marker. Gestures are switched off, and the area of the service polygon
        // under that marker is passed in as the radius of the camera update.
        CameraPosition position = getCameraPosition(ctx);
        logger.debug("BOOK_FLOW, disableGestures 3, moveCameraToCity: " + isChanged);
        disableGestures();

        ServicePolygon currentArea = getServiceAreaLocation(getBusyZoneMarker().getPosition());

        CameraUpdate update = createCameraUpdate(getBusyZoneMarker(), isChanged, position, GeoUtils.computeArea(currentArea));
        moveCamera(update, isChanged);
    }

    public void moveCamera(CameraUpdate update, boolean isDropOff) {
        // The change flag from moveCameraToCity arrives here as isDropOff and is passed to the
        // animation.
        vanController.animateCameraWithDuration(update, isDropOff);
    }

    public CameraPosition getCameraPosition(Context ctx) {
        return polygonController.getCityCameraPosition(ctx);
    }

    public float getZoomLevel() {
        // Defaults to zoom 17 when no map is attached.
        return map != null ? map.getCameraPosition().zoom : 17.0f;
    }

    public void setZoomLevel(int zoomLevel) {
        // The value becomes the camera controller's pickup offset; the camera zoom itself is not
        // set here.
        vanController.setPickupOffset(zoomLevel);
    }

    public void moveToVanPosition() {
        polygonController.centerOnPosition(getBusyZoneMarker().getPosition());
    }

    public boolean isFarFromVan() {
        // True when the camera target is 30 m or more from the last known location. Example:
        // exactly 30 m returns true.
        return SphericalUtil.computeDistanceBetween(GeoUtils.toGoogleLatLng(vanController.getLastKnownLocation()), vanController.getCameraTarget())
                >= 30.0;
    }

    public boolean isMarkerNearby(LatLng location) {
        return markerController.isMarkerNearby(location);
    }

    public void onHeartBeat(HeartBeatResponse response, boolean isDriver) {
        markerController.onHeartBeat(response, isDriver);
    }

    public Marker getPickupMarker() {
        return markerController.getPickupMarker();
    }

    public Marker getVanMarker() {
        return markerController.getVanMarker();
    }

    public Marker getBusyZoneMarker() {
        return markerController.getBusyZoneMarker();
    }

    public Marker getDropoffMarker() {
        return markerController.getDropoffMarker();
    }

    public Marker getDestinationMarker() {
        return markerController.getDestinationMarker();
    }

    public int getDirectionsMarkerIndex() {
        return markerController != null ? markerController.getDirectionsMarkerIndex() : 0;
    }

    public int getRouteMarkerIndex() {
        return markerController != null ? markerController.getRouteMarkerIndex() : 0;
    }

    public int getMarkerIndex() {
        return markerController != null ? markerController.getMarkerIndex() : 0;
    }

    public int getMarkerIndexByName(@NonNull String addressName) {
        return markerController.getMarkerIndexByName(addressName);
    }

    public boolean isPoiAvailable(LatLng position) {
        // Uses the exact-position POI lookup; getPoiAtLatLng uses the nearby lookup instead.
        return poiController.getPoiEntity(position) != null;
    }

    @Nullable
    public PoiEntity getPoiAt(LatLng position) {
        return poiController.getPoiEntity(position);
    }

    @Nullable
    public PoiEntity getPoiAtLatLng(LatLng position) {
        return poiController.getNearbyPoiEntity(position);
    }

    public void searchPoiAt(LatLng latLng, LocationSelectionState locationState, PoiSelectionDialog2.PoiSelectionCallback poiSelectionCallback) {
        // The POI selection uses the same polygon service-area test as the other checks.
        poiController.onMarkerSelected(latLng, locationState, location -> isInServiceAreaForCar(location), poiSelectionCallback);
    }

    public Point getScreenPoint(Marker marker) {
        // Returns null for a null marker; otherwise converts the marker's position to screen
        // pixels with the map projection.
        return marker != null ? map.getProjection().toScreenLocation(marker.getPosition()) : null;
    }

    /**
     * Returns the visible region (bounds) of the map.
     * If the projection throws IllegalArgumentException, bounds containing only (0, 0) are returned.
     *
     * @return The visible region (bounds) of the map.
     */
    public LatLngBounds getVisibleBounds() {
        try {
            return map.getProjection().getVisibleRegion().latLngBounds;
        } catch (IllegalArgumentException e) {
            // With this fallback, the contains checks in the centering methods are false for any
            // real location, so the button is marked out of bounds.
            return LatLngBounds.builder().include(new LatLng(0,0)).build();
        }

    }

    public void disableGestures() {
        if (map != null) {
            // configureUiSettings turns zoom and scroll back on again.
            map.getUiSettings().setAllGesturesEnabled(false);
        } else {
            logger.debug("BOOK_FLOW, googleMap == null");
        }
    }

    public void setCurrentLocationButton(@NonNull CurrentLocationButton button) {
        currentLocationButton = button;
        currentLocationButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (activity == null) {
                    return;
                }

                // The favourite-address screen, or any screen missing the pickup, destination or
                // van marker, takes the address-selection path: analytics, then a permission
                // request with request code 1 or, when location services are off, the settings
                // dialog.
                if (activity instanceof FavoritePickupDropoffActivity || !hasPickupAndVan()) {
                    if (activity instanceof AddressSelectionCallbacks) {
                        String setType = ((AddressSelectionCallbacks) activity).getLocationSelectionState() == LocationSelectionState.PICKUP
                                ? "set_pu" : "set_do";
                        trackZoomClick("mylocation", setType);
                    }

                    if (LocationUtils.isLocationServicesEnabled(activity)) {
                        permissionHelper.requestPermissionsWithCallback(activity, 1,
                                result -> onLocationPermissionResult(result), PermissionUtils.LOCATION_PERMISSIONS);
                    } else {
                        showLocationSettingsDialog();
                    }

                } else if (activity instanceof AddressSelectionCallbacks) {
                    // With all three markers present, centering is requested through the event bus
                    // instead.
                    registerEventBus(new CenterMapRequestEvent());
                }
            }

            private void onLocationPermissionResult(Boolean result) {
                // Granted permission moves the camera to the current location; permanent denial
                // offers the app settings; any other denial does nothing.
                if (result) {
                    LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location -> moveToLocation(location));
                } else if (permissionHelper.areAllPermissionsPermanentlyDenied(PermissionUtils.LOCATION_PERMISSIONS)) {
                    PermissionUtils.askToGrantPermissionsThroughSettings(activity, activity.getString(R.string.permission_location_prompt),
                            openSettings -> openPermissionSettings(openSettings));
                }
            }

            private void openPermissionSettings(Boolean openSettings) {
                logger.debug("Permissions: open permissions settings = " + openSettings);
                // Opens the app settings only when the user agreed.
                if (openSettings) PermissionUtils.openAppSettings(activity);
            }

            private void moveToLocation(Location location) {
                // A null location leaves the camera where it is.
                if (location != null) {
                    moveCameraToLocation(location);
                }
            }
        });
    }

    public void setInRideLocationButton(@NonNull InRideLocationButton button) {
        inRideLocationButton = button;
        inRideLocationButton.setOnClickListener(new SingleClickListener() {
            private void enableClick() {
                clickEnabled = true;
            }

            @Override
            public void onSingleClick(View v) {
                // Clicks are ignored without an activity or while the one-second debounce is
                // running.
                if (activity == null || !clickEnabled) {
                    return;
                }
                // Ignore further clicks for a second
                clickEnabled = false;
                // Re-enables clicks on the main thread after 1000 ms.
                ActivityUtil.scheduleOnMainThread(() -> enableClick(), 1000L);

                // Only address-selection activities act on the click, which also clears the
                // in-ride moved flag.
                if (activity instanceof AddressSelectionCallbacks) {
                    mapMovedInRideMode = false;
                    if (getVanMarker() != null) {
                        inRideLocationButton.setVisibility(View.VISIBLE);
                        InRideButtonType carDropoff = InRideButtonType.CAR_DROPOFF;
                        // CAR_DROPOFF with a destination frames the van and destination and
                        // switches to CURRENT_CAR_LOCATION; without a destination nothing else
                        // changes. Any other type frames the van alone and switches back to
                        // CAR_DROPOFF.
                        if (inRideLocationButton.getButtonType().equals(carDropoff)) {
                            if (getDestinationMarker() != null) {
                                logger.debug("IN_RIDE, center on car-dropoff, type = " + inRideLocationButton.getButtonType().name());
                                inRideLocationButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);
                                vanController.showVanAndPickup(getVanMarker().getPosition(), getDestinationMarker().getPosition(), true);
                                trackZoomClick("routelocation", "in-ride");
                            }
                        } else {
                            logger.debug("IN_RIDE, center on car, type = " + inRideLocationButton.getButtonType().name());
                            inRideLocationButton.setButtonType(carDropoff);
                            vanController.showVanLocation(getVanMarker().getPosition(), null);
                            trackZoomClick("mylocation", "in-ride");
                        }
                    } else {
                        // With no van marker the button hides, which also lets
                        // checkMapMovedInRideMode clear its flag.
                        inRideLocationButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void moveCameraTo(@NonNull LatLng targetLocation) {
        // Jumps to the start position; moveCameraToLatLng animates, and moveCameraToLocation
        // ignores a null location.
        vanController.moveCameraToStartPosition(targetLocation);
    }

    public void moveCameraToLatLng(@NonNull LatLng target) {
        vanController.animateCameraToLatLng(target);
    }

    public void moveCameraToLocation(@NonNull Location location) {
        if (location != null) {
            vanController.moveCameraToLocation(location);
        }
    }

    protected void showLocationSettingsDialog() {
        // Not cancelable; the confirm button opens the system location settings and cancel has no
        // action.
        DialogUtils.showAlertWithTwoButtons(activity, getResources().getString(R.string.please_enable_location), getResources().getString(R.string.open_location_settings), this::openLocationSettings, getResources().getString(R.string.cancel), null, false);
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        // The dialog and button arguments are not needed to open the location source settings
        // screen.
        Intent goToSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(goToSettings);
    }

    public boolean isTrackingUser() {
        // Tracking the user means the camera controller has no van start position yet.
        return !isVanTrackingEnabled();
    }

    public void setDropoffPosition(LatLng location) {
        markerController.setAddressType(AddressType.DROPOFF, location);
    }

    public void setPickupPosition(LatLng location, RideSupplier rideSupplier, boolean isRouteMode) {
        // Places the pickup at the given position and, in route mode, also shows POI markers.
        markerController.setAddressType(AddressType.PICKUP, location);
        if (isRouteMode) {
            enableRouteMode();
        }
    }

    public void refreshRoute() {
        // Recenters on the last known location at once, with no location change and no listener.
        requestRouteUpdate(false, 0, null);
    }

    public void resetVanTracking() {
        // Restarts van tracking, which also stops my-location tracking.
        startVanTracking();
    }
}
