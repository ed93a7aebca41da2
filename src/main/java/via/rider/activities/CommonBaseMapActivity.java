/*
 * Hosts a Google map inside a fragment and connects it to a RideMapController that does the map
 * work: camera moves, polygons, the location buttons and routes. onCreate connects a
 * GoogleApiClient and adds the map fragment; onStart then asks that fragment for the map, and
 * onMapReady builds or rewires the controller, applies styles, requests service-area bounds and
 * hands off to the subclass hooks initMapContent and loadMapData. A map LocationSource is attached
 * only after both the API client has connected and the map is ready, so whichever of those happens
 * last does the attaching. Camera moves are turned into address text through setAddressByLocation,
 * and service-area responses reach listeners queued in pendingServiceBoundsListeners.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.CompletionListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapGestureLayout;
import via.rider.components.MapWrapperLayout;
import via.rider.controllers.ControllerDispatcher;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.SafeLocationCallback;
import via.rider.controllers.googlemap.ServicePolygonController;
import via.rider.locator.RepositoryProvider;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.OnInternetConnectedEvent;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.eventbus.event.TextEvent;
import via.rider.fragments.InteractiveMapFragment;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.ServiceAreaRequest2;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.model.CenteringButtonType;
import via.rider.model.MapZoomChange;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.ActivityUtils;
import via.rider.util.LocationTracker;
import via.rider.util.PermissionUtils;
import via.rider.util.SessionUtil;
import via.rider.util.StringUtils2;

/**
 * Basic activity with google map.
 */

public abstract class CommonBaseMapActivity extends BasePaymentActivity implements MapGestureLayout.MapZoomListener, MapCameraListener,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleApiClient.ConnectionCallbacks {

    /**
     * Callback for code that needs the service polygons. It is either queued until a service-area
     * response arrives or called at once with the polygons the controller already holds.
     */
    public interface ServiceBoundsListener {
        void onServiceBoundsReceived(List<ServicePolygon> servicePolygonList);
    }
    private static final ViaLogger logger = ViaLogger.getLogger(CommonBaseMapActivity.class);
    /**
     * Set elsewhere; while it is non-null, onCameraPositionChanged leaves the address text alone.
     */
    @Nullable
    protected ProposalDeeplink proposalDeeplink = null;
    /**
     * Becomes true in onMapReady and in onMapLoaded; attachLocationSource checks it together with
     * googleApiConnected.
     */
    protected boolean mapLoaded = false;
    protected RideSupplier rideSupplier = RideSupplier.VIA;
    protected AddressHistoryRepository addressHistoryRepository;
    protected FavoritesAddressRepository favoritesAddressRepository;
    protected SupportMapFragment supportMapFragment;
    protected GoogleMap googleMap;
    protected InteractiveMapFragment mapFragment;
    protected MapWrapperLayout mapWrapperLayout;
    protected Location location;
    protected CurrentLocationButton currentLocationButton;
    protected ControllerDispatcher activityController;
    /**
     * Created lazily by getGoogleMapController once googleMap is set, or directly in onMapReady.
     * Most callers null-check it because it is absent until the map arrives.
     */
    private RideMapController googleMapController;
    /**
     * Base style JSON and the same style with business POIs turned on; both are built in
     * onMapReady and chosen by setMapStyleType.
     */
    private String mBaseMapStyle;
    private String mPoiMapStyle;
    protected GoogleApiClient googleApiClient;
    /**
     * Null until the first requestServiceBounds call. It is cleared after every service-area
     * response and every failure, so a queued listener is notified at most once per request.
     */
    private List<ServiceBoundsListener> pendingServiceBoundsListeners;
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    /**
     * Set by onConnected and cleared by onConnectionSuspended; attachLocationSource requires it.
     */
    private boolean googleApiConnected;
    private LocationCallback locationCallback;
    private BaseRequest serviceBoundsRequest;
    /**
     * -1 means no style has been applied yet, so the first setMapStyleType(0) call is never
     * skipped by the equality check.
     */
    private int mapStyleType = -1;
    /**
     * Receives updates started by the LocationSource. Each fix is forwarded to the map's own
     * listener (the my-location dot) when one is active and stored in the controller. When the
     * controller reports the user is far from the van, onCameraChanged runs so subclasses can
     * react.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onLocationChangedListener != null) {
                onLocationChangedListener.onLocationChanged(location);
            }
            getGoogleMapController().setLastKnownLocation(location);
            if (getGoogleMapController().isFarFromVan()) {
                onCameraChanged();
            }
        }
    };

    /**
     * Ignores null fixes, and also ignores fixes while no controller exists. In that case the
     * location field keeps its previous value.
     */
    private void updateLocation(@Nullable Location location) {
        if (location != null && getGoogleMapController() != null) {
            this.location = location;
            getGoogleMapController().setLastKnownLocation(this.location);
        }
    }

    public abstract void initMapContent();

    public void onCameraChanged() {

    }

    public abstract void loadMapData();

    /**
     * Retrieves current address text string
     *
     * @return {@link String} with address text
     */
    protected abstract String getAddressText();

    public abstract InRideLocationButton getInRideLocationButton();

    /**
     * Method will set address text
     *
     * @param addressText text string to be set
     */
    public abstract void setAddressText(String addressText);

    protected abstract void setAddressByLatLng(LatLng latLng);

    public abstract void showServiceArea(ServiceAreaResponse serviceAreas);

    public abstract int getMapContainerId();

    protected void onServiceAreaLoaded() {
        //Do nothing
    }

    /**
     * Applies only once van tracking is on. Passing null makes setAddressAndLocation fall back to
     * the controller's camera target.
     */
    private void setAddressForFirstTime() {
        if (getGoogleMapController() != null && getGoogleMapController().isVanTrackingEnabled()) {
            logger.debug("ADDRESS_ISSUES, setAddressForFirstTime()");
            setAddressAndLocation(null);
        }
    }

    /**
     * Called from onConnected and onMapReady, so the source is attached by whichever of the two
     * comes second; an earlier call only logs a warning. When the map activates the source,
     * location updates start with the arguments 3000L and true, and the returned callback is kept
     * so that deactivate can stop those same updates.
     */
    private void attachLocationSource() {
        if (googleApiConnected && mapLoaded) {
            getGoogleMapController().getMap().setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    CommonBaseMapActivity.this.onLocationChangedListener = onLocationChangedListener;
                    // The tracker's result is cast to SafeLocationCallback and stored for the
                    // later stopLocationUpdates call in deactivate.
                    CommonBaseMapActivity.this.locationCallback = (SafeLocationCallback) LocationTracker.getInstance()
                            .startLocationUpdates(CommonBaseMapActivity.this.locationListener, 3000L, true);
                    logger.debug("LocationSource activated");
                }

                @Override
                public void deactivate() {
                    LocationTracker.getInstance().stopLocationUpdates(locationCallback);
                    logger.debug("LocationSource deactivated");
                }
            });
        } else {
            logger.warning("LocationSource was not attached to map");
        }
    }

    protected void onBeforeMarkerClick() {
        logger.debug("onBeforeMarkerClick");
    }

    @Override
    @CallSuper
    public void onMultiTouchPan() {
        // Unlike the other gesture handlers this one does not null-check the controller, so it
        // relies on the map already being ready.
        getGoogleMapController().onMultiTouchPan();
    }

    /**
     * Used as the completion callback of route updates so that polygon visibility follows the
     * camera state once a route refresh ends.
     */
    private void updateMapInteraction() {
        setMapInteractionEnabled(isCameraStable());
    }

    protected void onMarkerClicked(LatLng latLng, String id, String title) {
        //Do nothing
    }

    @Override
    protected void onInternetConnected() {
        super.onInternetConnected();
        logger.debug("ADDRESS_ISSUES, onInternetConnected()");
        setAddressForFirstTime();
    }

    /**
     * Interaction here means polygon visibility: the flag is passed to the controller's
     * setPolygonVisible. Nothing happens before the controller exists.
     */
    protected void setMapInteractionEnabled(boolean enabled) {
        if (getGoogleMapController() != null) {
            getGoogleMapController()
                    .setPolygonVisible(enabled);
        }
    }

    /**
     * Success path of the service-area request. It draws the area through the subclass first, then
     * gives each non-null queued listener the response's polygon list, and finally empties the
     * queue.
     */
    private void applyServiceArea(@NonNull ServiceAreaResponse response) {
        showServiceArea(response);

        if (pendingServiceBoundsListeners != null) {
            for (ServiceBoundsListener listener : pendingServiceBoundsListeners) {
                if (listener != null) {
                    listener.onServiceBoundsReceived(response.getPolygonList());
                }
            }
            pendingServiceBoundsListeners.clear();
        }
    }

    @Override
    @CallSuper
    public void onTouchIntercepted(MotionEvent event) {
        //Do nothing;
    }

    protected void onCameraChangeFinished() {
        logger.debug("onCameraChangeFinished");
    }

    protected void onCameraChangeStarted() {
        logger.debug("onCameraChangeStarted");
    }

    @Override
    public void onZoomChange(MapZoomChange zoomChange) {
    }

    @Override
    @CallSuper
    public void onPinchScale(double scale) {
        getGoogleMapController().onPinchScale(scale);
    }

    @Override
    @CallSuper
    public void onPan(float dx, float dy) {
        getGoogleMapController().onPan(dx, dy);
    }

    @Override
    @CallSuper
    public void onScrollEnd() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().onScrollEnd();
        }
    }

    @Override
    @CallSuper
    public void onDoubleTap() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().onDoubleTap();
            // After the controller handles the double tap, its current camera position is pushed
            // back through updateCameraPosition so that derived state matches the new zoom.
            updateCameraPosition(getGoogleMapController().getCameraPosition());
        }
    }

    @Override
    public void onCameraMoveStarted() {
        mapWrapperLayout.updateTalkBack();
    }

    /**
     * Style 0 selects the base style and any other value selects the POI style. mapStyleType is
     * recorded only when a map exists, so a call made before the map is ready is not remembered
     * and a later call with the same value will still apply it.
     */
    protected void setMapStyleType(int styleType) {
        if (styleType == this.mapStyleType) {
            return;
        }
        if (googleMap != null) {
            googleMap.setMapStyle(new MapStyleOptions(styleType == 0
                    ? mBaseMapStyle
                    : mPoiMapStyle));
            mapStyleType = styleType;
        }
    }

    /**
     * Returns quietly while the controller is missing or location permissions are not granted.
     * onResume calls this again, so the my-location layer appears once permission is granted and
     * the user comes back.
     */
    @SuppressLint("MissingPermission")
    public void enableMyLocation() {
        if (getGoogleMapController() == null || !PermissionUtils.hasPermissions(this, PermissionUtils.LOCATION_PERMISSIONS)) {
            return;
        }
        getGoogleMapController().setMyLocationVisible(true);
    }

    /**
     * Once googleMap is set this does nothing, which keeps getMapAsync from being requested again
     * on every onStart. It finds the fragment that onCreate added to the map container and
     * registers this activity for onMapReady.
     */
    protected void initMapFragment() {
        if (googleMap != null) {
            return;
        }
        mapFragment = (InteractiveMapFragment) getSupportFragmentManager()
                .findFragmentById(getMapContainerId());
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Both buttons go to the controller. The in-ride button is optional and comes from the
     * subclass, which may return null.
     */
    protected void applyLocationButtons() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setCurrentLocationButton(currentLocationButton);
            if (getInRideLocationButton() != null) {
                getGoogleMapController().setInRideLocationButton(getInRideLocationButton());
            }
        }
    }

    protected void refreshRideState() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearPoiOverlay();
        }
    }

    protected void refreshMapMarkers() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().refreshPolygon();
        }
    }

    protected void requestCurrentLocation() {
        if (!ActivityUtils.isGooglePlayAvailable(this)) {
            return;
        }
        // The fix is handled by updateLocation, which drops null results.
        LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location -> {
            updateLocation(location);
        });
    }

    /**
     * Recomputes polygon visibility, updates the controller with the camera, then notifies the
     * subclass hook, in that order.
     */
    protected void onCameraPositionUpdated(CameraPosition cameraPosition) {
        setMapInteractionEnabled(isCameraStable());
        updateCameraPosition(cameraPosition);
        onCameraChanged();
    }

    protected void updateCameraPosition(CameraPosition cameraPosition) {
        getGoogleMapController().onCameraPositionChanged(cameraPosition);
    }

    @Override
    @CallSuper
    public void onTouchEnd(boolean claimed) {
        getGoogleMapController().onTouchEnd(claimed);
    }

    @Override
    @CallSuper
    public void onTouchDown(float x, float y) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().onTouchDown(x, y);
        }
    }

    /**
     * Asks for a fresh location first, then for a route update. When the route update completes,
     * updateMapInteraction brings polygon visibility in line with camera stability.
     */
    protected void loadNearbyDrivers(boolean b, int frequency) {
        if (!ActivityUtils.isGooglePlayAvailable(this)) {
            return;
        }
        requestCurrentLocation();
        if (getGoogleMapController() != null) {
            getGoogleMapController().requestRouteUpdate(b, frequency, () -> updateMapInteraction());
        }
    }

    /**
     * initMapFragment runs first so that a map request is pending even when this is called early.
     * If the controller exists, the shown area is reset to UNKNOWN, onCameraChangeStarted fires
     * and the route is requested with the given address and completion listener.
     */
    protected void applyLocationSelection(LatLng latLng, String address, boolean forceExport,
                                          int frequencySeconds, @Nullable CompletionListener completionListener) {
        initMapFragment();
        if (getGoogleMapController() != null) {
            getGoogleMapController().setShownArea(ServicePolygonController.ShownArea.UNKNOWN);
            onCameraChangeStarted();
            getGoogleMapController().requestRoute(latLng, address, forceExport,
                    frequencySeconds, completionListener);
        }
    }

    /**
     * Shortcut for a selection with no address text and no completion listener.
     */
    protected void applyLocation(LatLng location, boolean forceExport, int frequencySeconds) {
        applyLocationSelection(location, null, forceExport, frequencySeconds, null);
    }

    /**
     * Camera moves update the address only while van tracking is on, and only when no proposal
     * deep link is pending. During a ride the custom address is null, so the text comes from a
     * whitelist polygon label or a coordinate lookup. Otherwise the current text is passed as the
     * custom address, so it stays unless a whitelist polygon overrides it.
     */
    @Override
    public void onCameraPositionChanged(@NonNull CameraPosition cameraPosition) {
        if (getGoogleMapController() != null && getGoogleMapController().isVanTrackingEnabled()) {
            logger.debug("GEOCODER_CHECK, onCameraMoved(): address = " + getAddressText()
                    + ", " + cameraPosition);
            if (proposalDeeplink == null) {
                if (getGoogleMapController().isRideInProgress()) {
                    setAddressByLocation(cameraPosition.target, null);
                } else {
                    setAddressByLocation(cameraPosition.target, getAddressText());
                }
            }
            onCameraPositionUpdated(cameraPosition);
        } else {
            logger.debug("GEOCODER_CHECK, FIRST default onCameraMoved: " + cameraPosition);
        }
    }

    /**
     * Chooses in priority order. For example, a point inside a polygon marked for manual whitelist
     * selection shows that polygon's label even when customAddress is "Main St". With no such
     * polygon, "Main St" is kept. With no polygon and empty text, the subclass's
     * setAddressByLatLng resolves the coordinates.
     */
    protected void setAddressByLocation(LatLng latLng, String customAddress) {
        ServicePolygon location = findLocation(latLng);
        if (location != null && location.isManualWhitelistSelection()) {
            setAddressText(location.getLabel());
        } else if (!TextUtils.isEmpty(customAddress)) {
            setAddressText(customAddress);
        } else {
            logger.debug("setAddressByLocation() latLng: " + latLng);
            setAddressByLatLng(latLng);
        }
    }

    /**
     * Returns true when an address step ran, whether for the given point or for the controller's
     * camera target. It returns false only when latLng is null and there is no controller or
     * camera target. The map request is started first in case the map has not arrived.
     */
    public boolean setAddressAndLocation(LatLng latLng) {
        if (googleMap == null) {
            initMapFragment();
        }
        setMapInteractionEnabled(isCameraStable());
        if (latLng != null) {
            setAddressByLocation(latLng, getAddressText());
            return true;
        } else if (getGoogleMapController() != null && getGoogleMapController().getCameraTarget() != null) {
            logger.debug("setAddressAndLocation() latLng: "
                    + getGoogleMapController().getCameraTarget().latitude
                    + "," + getGoogleMapController().getCameraTarget().longitude);
            setAddressByLocation(getGoogleMapController().getCameraTarget(), getAddressText());
            return true;
        }
        return false;
    }

    /**
     * Sets the address for the current coordinates before moving the camera there.
     */
    public void centerOnStartLocation() {
        LatLng latLng = getCurrentLatLng();

        logger.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() setAddressForFirstTime: " + latLng);
        setAddressAndLocation(latLng);
        if (getGoogleMapController() != null) {
            getGoogleMapController().moveCameraTo(latLng);
        }
    }

    /**
     * Enables or disables input on both the fragment's container and the map's own gesture
     * settings. The cast assumes supportMapFragment is the InteractiveMapFragment created in
     * onCreate.
     */
    protected void setGesturesEnabled(boolean enabled) {
        ((InteractiveMapFragment) supportMapFragment).setContainerEnabled(enabled);
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    /**
     * Reads the controller's polygon visibility as the stability flag; with no controller the
     * camera counts as unstable.
     */
    protected boolean isCameraStable() {
        return getGoogleMapController() != null && getGoogleMapController().isPolygonVisible();
    }

    /**
     * Calls the controller without a null check, so this needs the map to be ready.
     */
    protected boolean isLocationInService(LatLng location) {
        return getGoogleMapController()
                .isInServiceAreaForPickup(location);
    }

    /**
     * Lazy creation needs googleMap, which onMapReady assigns only after building the controller
     * itself.
     */
    public RideMapController getGoogleMapController() {
        if (googleMapController == null && googleMap != null) {
            googleMapController = new RideMapController(this, googleMap, this);
        }
        return googleMapController;
    }

    public List<ServiceBoundsListener> getPendingServiceBoundsListeners() {
        return pendingServiceBoundsListeners;
    }

    /**
     * Looks up the service polygon with needCenter set to true. Before the controller exists, the
     * lookups return null, which setAddressByLocation treats as "no polygon".
     */
    protected ServicePolygon findLocation(LatLng latLng) {
        return findLocationByFlag(latLng, true);
    }

    protected ServicePolygon findLocationByFlag(LatLng latLng, boolean needCenter) {
        return getGoogleMapController() != null ?
                getGoogleMapController().getServiceLocation(latLng, needCenter) : null;
    }

    protected ServicePolygon findPointLocation(LatLng latLng) {
        return getGoogleMapController() != null ?
                getGoogleMapController().getLocationForLatLng(latLng, true) : null;
    }

    /**
     * Delivered on the main thread, so the camera hooks may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChanged(CameraStateEvent cameraStateEvent) {

        switch (cameraStateEvent) {
            case CHANGE_STARTED:
                onCameraChangeStarted();
                break;
            case CHANGE_FINISHED:
                onCameraChangeFinished();
                break;
            case MARKER_CLICKED:
                onBeforeMarkerClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        googleApiConnected = true;
        attachLocationSource();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        googleApiConnected = false;
    }

    /**
     * The API client connects asynchronously and reports back through onConnected. The event-bus
     * registration here is paired with the unregister in onDestroy. The map fragment is added
     * under the subclass's container id, and initMapFragment later finds it by that same id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();

        addressHistoryRepository = new AddressHistoryRepository(this);
        mapWrapperLayout = findViewById(R.id.map_relative_layout);

        ViaRiderApplication.getInstance2().getEventBus().register(this);
        favoritesAddressRepository = RepositoryProvider.getInstance().getFavoritesAddressRepository();

        //Preparing map fragment
        supportMapFragment = InteractiveMapFragment.createInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.add(getMapContainerId(), supportMapFragment, "map");
        fragmentTransaction.commit();

        currentLocationButton = findViewById(R.id.ivCurrentLocation);
        // Needs the subclass layout to contain ivCurrentLocation, or this call fails on a null
        // view.
        currentLocationButton.setButtonType(CenteringButtonType.LOCATION);

    }

    /**
     * Unregisters from the event bus, cancels any service-area request still in flight and
     * disconnects the API client opened in onCreate, before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance2().getEventBus().unregister(this);

        if (serviceBoundsRequest != null) {
            serviceBoundsRequest.cancel();
        }

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        super.onDestroy();
    }

    /**
     * Acts only when the activity is not visible. In that case it retries the first address lookup
     * from the camera target.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnected(OnInternetConnectedEvent event) {
        if (!isVisible) {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is not visible, setAddressForFirstTime()");
            setAddressForFirstTime();
        } else {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is visible");
        }
    }

    /**
     * The map has finished rendering. Polygon visibility and the subclass camera hook are
     * refreshed, and favorite markers are drawn.
     */
    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        logger.debug("CHECK_FAV_ADDRESS, MAP_LOADED");

        logger.debug("1CLICK_STEP2, CommonBaseMapActivity, onMapLoaded()");
        setMapInteractionEnabled(isCameraStable());
        onCameraChanged();
        getGoogleMapController().showFavoriteMarkers();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        logger.debug("onMapReady");

        // The controller may already exist if getGoogleMapController created it earlier from a
        // previously assigned map. In that case it is pointed at the new map rather than replaced.
        if (getGoogleMapController() == null) {
            logger.debug("onMapReady creating getGoogleMapController() instance");
            googleMapController = new RideMapController(this, googleMap, this);
        } else {
            getGoogleMapController().setMap(googleMap);
        }

        // These steps run before the map field is assigned and before the null check below, so
        // they use the controller created or rewired just above.
        enableMyLocation();
        applyLocationButtons();
        mapFragment.setInteractionListener(getGoogleMapController());

        // googleMap is assigned only after the controller is built, so getGoogleMapController
        // cannot create a second controller with a stale map.
        this.googleMap = googleMap;
        mapLoaded = true;

        if (googleMap == null) {
            return;
        }

        // The pickup marker bitmap's height is passed as the offset for the wrapper layout, which
        // takes the map together with it.
        BitmapDrawable imageBitmap = (BitmapDrawable) ResourcesCompat
                .getDrawable(getResources(), R.drawable.pickup_marker, null);

        int markerHeight = imageBitmap.getBitmap().getHeight();
        mapWrapperLayout.setMapAndOffset(this.googleMap, markerHeight);

        // A seasonal style is preferred; the bundled raw map_style resource is the fallback when
        // it is empty.
        mBaseMapStyle = SeasonalConfigRepository.getInstance().getMapStyle(this);
        if (TextUtils.isEmpty(mBaseMapStyle)) {
            mBaseMapStyle = StringUtils2.readRawResource(R.raw.map_style);
        }

        // Drops the base style's last character, which closes a JSON style array, and appends one
        // more rule that turns business POIs on. For example, "[{A}]" becomes "[{A},{poi.business
        // on}]".
        mPoiMapStyle = mBaseMapStyle.substring(0, mBaseMapStyle.length() - 1)
                + ",{\n" +
                "    \"featureType\": \"poi.business\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"visibility\": \"on\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }]";
        setMapStyleType(0);
        logger.debug("CHECK_FAV_ADDRESS, getmapasync");

        // Forced request with no listener, so the area is always fetched and drawn once the map is
        // ready.
        requestServiceBounds(null, true, new RequestFailureInvestigation(getClass(), "onMapReady"));

        googleMap.setOnMapLoadedCallback(this);

        //Loading map data
        initMapContent();

        loadMapData();

        logger.debug("CHECK_CURRENT_LOCATION, onMapReady");
        // The camera is centered and the location source attached only after the subclass has set
        // up its content and data.
        centerOnStartLocation();
        attachLocationSource();
    }

    /**
     * Marker events arrive through the event bus on the main thread and are reduced to position,
     * id and title for the subclass hook.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkerSelected(Marker marker) {
        onMarkerClicked(marker.getPosition(), marker.getId(), marker.getTitle());
    }

    /**
     * Forwards pause to the map fragment explicitly and resets the controller's centering button.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (supportMapFragment != null) {
            supportMapFragment.onPause();
        }

        if (getGoogleMapController() != null) {
            getGoogleMapController().resetCenterButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (supportMapFragment != null) {
            supportMapFragment.onResume();
        }

        enableMyLocation();
    }

    /**
     * This subscription has no thread mode, so under EventBus defaults it runs on the thread that
     * posted the event. After any event type, polygon visibility is recomputed.
     */
    @Subscribe
    public void onServiceAreaEvent(ServiceAreaEvent serviceAreaEvent) {
        switch (serviceAreaEvent.getType()) {
            case SERVICE_AREA_LOADED:
                onServiceAreaLoaded();
                break;
            default:
                break;
        }
        setMapInteractionEnabled(isCameraStable());
    }

    /**
     * FavoritePickupDropoffActivity ignores these events, and so does any activity that is not
     * visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetAddress(TextEvent event) {
        if (!(this instanceof FavoritePickupDropoffActivity) && isVisible) {
            setAddressText(event.getText());
        }
    }

    /**
     * The dispatcher is marked foreground here and background in onStop. The map is requested only
     * when Play services are available.
     */
    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("onStart()");

        if (getActivityController() != null) {
            getActivityController().setAppInForeground(true);
        }

        if (ActivityUtils.isGooglePlayAvailable(this)) {
            initMapFragment();
        }
    }

    @Override
    protected void onStop() {
        logger.debug("onStop()");

        if (getActivityController() != null) {
            getActivityController().setAppInForeground(false);
        }

        super.onStop();
    }

    /**
     * With a resolution available, the resolving activity is launched with request code 9000; a
     * failure to send it is only logged.
     */
    @Override
    public void onConnectionFailed2(@NonNull ConnectionResult result) {
        super.onConnectionFailed2(result);
        logger.warning("onConnectionFailed()");

        if (result.hasResolution()) {
            try {
                /* Calling startResolutionForResult to open an activity that can resolve the error */
                result.startResolutionForResult(this, 9000);

            } catch (IntentSender.SendIntentException e) {
                logger.warning("connection failed: " + e);
            }
        } else {
            // With no resolution, isGooglePlayAvailable is called for its side effect of handling the
            // missing services.
            ActivityUtils.isGooglePlayAvailable(this);
        }
    }

    /**
     * Created on first use and kept for the life of the activity.
     */
    public ControllerDispatcher getActivityController() {
        if (activityController == null) {
            activityController = new ControllerDispatcher();
        }
        return activityController;
    }

    /**
     * A request runs when forced, or when the area is visible (or there is no controller yet) and
     * no listeners are waiting. For example, forceRequest false with a hidden service area gives
     * isExecuteRequest false, and the listener receives the controller's current polygons at once.
     * A listener is queued only when a request actually runs.
     */
    public void requestServiceBounds(@Nullable ServiceBoundsListener listener, boolean forceRequest,
                                     @NonNull RequestFailureInvestigation failureInvestigation) {
        boolean isExecuteRequest = forceRequest
                || ((getGoogleMapController() == null
                    || getGoogleMapController().isServiceAreaVisible())
                    && (pendingServiceBoundsListeners == null
                        || pendingServiceBoundsListeners.isEmpty()));

        if (pendingServiceBoundsListeners == null) {
            pendingServiceBoundsListeners = new ArrayList<>();
        }
        if (listener != null && isExecuteRequest) {
            pendingServiceBoundsListeners.add(listener);
        }
        logger.debug("getServiceBounds isExecuteRequest=" + isExecuteRequest
                + " forceRequest=" + forceRequest
                + " getGoogleMapController() == null: " + (getGoogleMapController() == null)
                + " mPendingServiceBoundsListeners=" + pendingServiceBoundsListeners);
        if (isExecuteRequest) {
            // Without credentials the session is ended through logout instead of sending a
            // request. A failed request empties the listener queue, and a successful one goes to
            // applyServiceArea.
            Optional<WhoAmI> user = credentialsRepository.getCredentials();
            if (user.isPresent()) {
                serviceBoundsRequest = new ServiceAreaRequest2(user.get(),
                        getCityId(), getClientInfo(),
                        this::applyServiceArea, error -> pendingServiceBoundsListeners.clear())
                        .setFailureInvestigation(failureInvestigation);

                serviceBoundsRequest.send();
            } else {
                SessionUtil.logout(this);
            }
        } else if (getGoogleMapController() != null && !getGoogleMapController().isServiceAreaVisible()
                && listener != null) {
            listener.onServiceBoundsReceived(getGoogleMapController().getServicePolygons());
        }
    }
}
