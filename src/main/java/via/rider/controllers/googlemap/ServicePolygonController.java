/*
 * Draws and queries the rider app's service area on a Google map. A server ServiceAreaResponse is
 * turned into Google LatLng lists, a per-id polygon map and permission rules, and the polygons
 * allowed from a location become the active service area. Each area change and camera move
 * rebuilds, on a computation thread, a world-sized dim polygon with holes cut for the service
 * polygons near the screen, plus outline polylines. The result is then applied on the main thread.
 * The same state answers whether a point is in service, which polygon holds it, whether a supplier
 * serves it, and where to move the camera. Visibility, excluded-zone drawing and the
 * camera-reliability flag are re-applied after every load, whether it succeeds or fails.
 */
package via.rider.controllers.googlemap;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import hall.georgia.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.BooleanResultCallback;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.PolygonPermission;
import via.rider.frontend.entity.location.PolygonRestrictions;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.ServicePolyline;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.PaymentManager;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.PolygonData;
import via.rider.repository.CityRepository;
import via.rider.util.GeoUtils;
import via.rider.util.PolygonsInfoDebugUtil;

/**
 * Owns every polygon and polyline it adds to the map, and the lists of them kept in its fields.
 * Methods that redraw remove the old shapes before or right after adding new ones.
 */
public class ServicePolygonController extends BaseMapController {
	protected static final ViaLogger LOG = ViaLogger.getLogger(ServicePolygonController.class);

	/**
	 * Last projected screen rectangle. Set on each camera change, or lazily the first time a
	 * service area is set. It limits which service polygons get holes and outlines.
	 */
	private LatLngBounds screenBounds;

	/**
	 * Almost the whole Mercator world at ±84.999 latitude, just inside the roughly ±85.05 map
	 * limit. The vertices near longitude 0 keep each horizontal edge under 180 degrees wide
	 * (-179.3 to -0.1 is 179.2), so the shape cannot be drawn the short way around the globe.
	 */
	private final static List<LatLng> WORLD_RECTANGLE = new ArrayList<LatLng>() {
		{
			add(new LatLng(84.999, -179.3));
			add(new LatLng(84.999, -0.1));
			add(new LatLng(84.999, 0.1));
			add(new LatLng(84.999, 179.3));
			add(new LatLng(-84.999, 179.3));
			add(new LatLng(-84.999, 0.1));
			add(new LatLng(-84.999, -0.1));
			add(new LatLng(-84.999, -179.3));
		}
	};

	/**
	 * Searches rings of growing size around target for a point inside the service area. It returns
	 * target itself if that is already inside, and null if nothing is found.
	 */
	@Nullable
	private LatLng findLatLngInService(LatLng target) {
		// Radius runs 200, 300, 450, 675, 1012 and so on, about 12 rings, until it passes 17286
		// and reaches 25929, which ends the loop. Units are those GeoUtils.createCircle takes.
		int radius = 200;
		LatLng latLng = new LatLng(target.latitude, target.longitude);
		search:
		while (!isInServiceArea(latLng) && radius < 20000) {
			List<LatLng> circle = GeoUtils.createCircle(latLng, radius);
			for (LatLng positionOnCircumference : circle) {
				// latLng holds each circle point in turn, so a labelled break leaves the matching
				// point in it for the final check.
				latLng = positionOnCircumference;
				if (isInServiceArea(latLng)) {
					break search;
				}
			}
			radius = (int) (1.5 * radius);
			// Reset so the next loop test, and the final check after the last ring fails, look at
			// target rather than the last circle point.
			latLng = new LatLng(target.latitude, target.longitude);
		}
		return isInServiceArea(latLng) ? latLng : null;
	}

	/**
	 * Returns the first polygon in mergedPolygons whose converted outline contains latLng, using
	 * flat rather than geodesic edges. Polygons not yet converted to Google coordinates are
	 * skipped.
	 */
	@Nullable
	public ServicePolygon findPolygonContaining(LatLng latLng) {
		if (ListUtils.isEmpty(mergedPolygons)) {
			return null;
		}
		for (ServicePolygon servicePolygon : mergedPolygons) {
			if (ListUtils.isEmpty(servicePolygon.getGoogleTypLatLngList())) {
				continue;
			}
			boolean containsLocation = PolyUtil.containsLocation(latLng, servicePolygon.getGoogleTypLatLngList(), false /* geodesic */);
			if (containsLocation) {
				return servicePolygon;
			}
		}
		return null;
	}

	/**
	 * Lets the conversion be used where no checked exception may be declared. Any exception is
	 * rethrown unchanged, not wrapped.
	 */
	public ServicePolygon attachGoogleLatLngsSafely(ServicePolygon servicePolygon) {
		try {
			attachGoogleLatLngs(servicePolygon);
			return servicePolygon;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable propagates. The method never
		// returns normally, and the return type only lets callers write throw.
		throw (T) thrown;
	}

	/**
	 * Fills the Google-typed vertex list that every containment test and bounds build in this
	 * class reads.
	 */
	private ServicePolygon attachGoogleLatLngs(ServicePolygon servicePolygon) throws Exception {
		servicePolygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(servicePolygon.getLatLngList())));
		return servicePolygon;
	}

	/**
	 * Resolved by resolveShownAreaType. UNKNOWN is only ever assigned in buildShownArea, to force
	 * the next load to redraw.
	 */
	public enum ShownArea {
		WHOLE_WORLD,
		VISIBLE_AREA,
		FAR_AREA,
		UNKNOWN
	}

	/**
	 * World rectangle with holes over the visible service polygons. It is created lazily by
	 * applyShownArea and then reused.
	 */
	private Polygon dimPolygon;
	/**
	 * Excluded zones as data. outOfZonePolygons holds their drawn shapes, and drawExcludedPolygons
	 * draws them only while that list is null.
	 */
	private List<ServicePolygon> outOfZoneAreas;
	private List<Polygon> outOfZonePolygons;
	private List<ServicePolyline> servicePolylines;
	private List<Polyline> extraPolylines;
	private List<ServicePolygon> serviceAreaPolygons;
	private List<ServicePolygon> mergedPolygons;
	/**
	 * Every polygon from the response keyed by id. A null map makes isPolygonsEmpty true.
	 */
	private Map<Integer, ServicePolygon> polygonsById;
	/**
	 * Holes from the last applied PolygonData, compared in buildShownArea to detect a change.
	 */
	private List<List<LatLng>> holes;
	/**
	 * Last submitted supplier check. A new request cancels it.
	 */
	private Future pendingTask;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Location of the last permission lookup. applyServiceAreaResponse replays it so new data
	 * respects it, and resetIfChanged clears it.
	 */
	private LatLng lastLocation;
	/**
	 * While true, the next buildShownArea marks the area UNKNOWN so it is redrawn. It is cleared
	 * after every load.
	 */
	private boolean cameraUnreliable = false;
	/**
	 * Wanted visibility. It is kept even when nothing is drawn yet, so refreshAreaVisibility can
	 * apply it later.
	 */
	private boolean areaVisible = true;

	private Polygon proposalPolygon;
	/**
	 * While set, updateDimming does nothing, so the proposal overlay's look is not animated away.
	 */
	private boolean proposalMode = false;

	@Nullable
	private String destinationBlockedMessage;
	/**
	 * When true, a location may lie in several origin polygons. Exclusions are skipped and each
	 * containing polygon needs its own allowed list.
	 */
	private boolean useMultipleOriginPolygons;

	private Map<Integer, PolygonPermission> polygonPermissions;
	private Map<String, PolylineStyle> polylineStyles;
	private ShownArea shownArea;

	public void setShownArea(ShownArea shownArea) {
		this.shownArea = shownArea;
	}

	private PolygonData shownAreaState;

    private final int dimColor;
	private final int outZoneColor;

	/**
	 * Both colours are resolved once here and used as the end points of the dimming animation.
	 */
	public ServicePolygonController(Activity activity, GoogleMap map) {
		super(activity, map);

        dimColor = ContextCompat.getColor(activity, R.color.colorDimMap);
		outZoneColor = ContextCompat.getColor(activity, R.color.colorOutZoneMap);
	}

	/**
	 * Hides the overlay first, then removes it from the map so enableProposalMode can create a
	 * fresh one.
	 */
	public void clearProposal() {
		hideProposalPolygon();

		proposalMode = false;
		if (proposalPolygon != null) {
			proposalPolygon.remove();
			proposalPolygon = null;
		}
	}

	/**
	 * Sets the flag before the early return so a later refreshAreaVisibility still applies it. If
	 * the dim polygon is already visible, the excluded polygons and polylines are left as they
	 * are.
	 */
	void showServiceArea() {
		areaVisible = true;

		if (dimPolygon == null || dimPolygon.isVisible()) {
			return;
		}

		dimPolygon.setVisible(true);

		if (!ListUtils.isEmpty(outOfZonePolygons)) {
			for (Polygon polygon : outOfZonePolygons) {
				polygon.setVisible(true);
			}
		}

		if (ListUtils.isEmpty(servicePolylines)) {
			return;
		}

		for (ServicePolyline servicePolyline : servicePolylines) {
			servicePolyline.setVisible(true);
		}
	}

	/**
	 * Mirror of showServiceArea. It returns early when nothing is drawn or the dim polygon is
	 * already hidden.
	 */
	void hideServiceArea() {
		areaVisible = false;

		if (dimPolygon == null || !dimPolygon.isVisible()) {
			return;
		}

		dimPolygon.setVisible(false);

		if (!ListUtils.isEmpty(outOfZonePolygons)) {
			for (Polygon polygon : outOfZonePolygons) {
				polygon.setVisible(false);
			}
		}

		if (ListUtils.isEmpty(servicePolylines)) {
			return;
		}

		for (ServicePolyline servicePolyline : servicePolylines) {
			servicePolyline.setVisible(false);
		}
	}

	/**
	 * Covers the whole map with the proposal colour, with no holes. The overlay is created only
	 * once, and it is skipped while the map is null.
	 */
	public void enableProposalMode() {
		proposalMode = true;
		GoogleMap map = this.map;
		if (map != null && proposalPolygon == null) {
			PolygonOptions options = new PolygonOptions()
					.addAll(WORLD_RECTANGLE)
					.geodesic(true)
					.strokeWidth(0)
					.fillColor(getProposalFillColor());

			proposalPolygon = map.addPolygon(options);

			showProposalPolygon();
		}
	}

	private void hideProposalPolygon() {
		if (proposalPolygon != null && proposalPolygon.isVisible()) {
			proposalPolygon.setVisible(false);
		}
	}

	private void showProposalPolygon() {
		if (proposalPolygon != null && !proposalPolygon.isVisible()) {
			proposalPolygon.setVisible(true);
		}
	}

	/**
	 * Tests the current camera target. It needs a non-null map.
	 */
	public boolean isCameraInServiceArea() {
		return isInServiceArea(map.getCameraPosition().target);
	}

	/**
	 * True only when exclusions are loaded and latLng lies inside one of them.
	 */
	private boolean isInExcludedArea(LatLng latLng) {
		return !ListUtils.isEmpty(outOfZoneAreas) && GeoUtils.isInAnyPolygon(outOfZoneAreas, latLng);
	}

	/**
	 * Order matters here: restrictions, then styles, then converted merged polygons, then the
	 * per-id map, then drawing. The drawing step reads all of the earlier state.
	 */
	@SuppressLint("UseSparseArrays")
	public void applyServiceAreaResponse(@NonNull ServiceAreaResponse citiesResponse) {
		PolygonRestrictions polygonRestrictions = citiesResponse.getPolygonGlobalSettings();
		// Without restrictions, the previous permissions, message and flag stay in place.
		if (polygonRestrictions != null) {
			polygonPermissions = polygonRestrictions.getPolygonPermissionsMap();
			destinationBlockedMessage = polygonRestrictions.getDestinationBlockedErrorMessage();
			useMultipleOriginPolygons = polygonRestrictions.isUseMultipleOriginPolygons();
		}

		polylineStyles = citiesResponse.getStyleInfo();

		List<ServicePolygon> polygons = citiesResponse.getMergedPolygons();
		serviceAreaPolygons = new ArrayList<>();

		for (ServicePolygon polygon : polygons) {
		    if (Objects.nonNull(polygon)) {
                polygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(polygon.getLatLngList())));
                serviceAreaPolygons.add(polygon);
            }
		}

		mergedPolygons = serviceAreaPolygons;
		polygonsById = new HashMap<>();
		// With no scheduler this chain runs on the calling thread, so polygonsById is complete
		// before PaymentManager receives it.
		Observable.fromIterable(citiesResponse.getPolygonList())
                .map(new ServicePolygonFunction(this))
                .subscribe(servicePolygon -> putPolygonById((ServicePolygon) servicePolygon));
		PaymentManager.getInstance().setLocationsById(polygonsById);

		// With a remembered location, drawing follows that location's allowed polygons. The full
		// merged area is drawn only when there is none, or when no permitted polygon contains it.
		if (lastLocation == null || !updatePolygonsForLocation(lastLocation)) {
			setServiceArea(polygons);
		}
	}

	/**
	 * A duplicate id replaces the earlier polygon.
	 */
	private void putPolygonById(ServicePolygon servicePolygon) throws Exception {
		polygonsById.put(servicePolygon.getId(), servicePolygon);
	}

	/**
	 * Exclusion wins. A point in both a service polygon and an excluded zone is out of service.
	 */
	public boolean isInServiceArea(LatLng latLng) {
		return !isInExcludedArea(latLng) && GeoUtils.isInAnyPolygon(serviceAreaPolygons, latLng);
	}

    /**
     * With userBounds null, as every call in this class passes, a non-empty visibleAreas gives
     * FAR_AREA and an empty or null one gives WHOLE_WORLD.
     */
    private ShownArea resolveShownAreaType(List<ServicePolygon> visibleAreas, List<LatLng> visibleBounds) {
		if (!ListUtils.isEmpty(visibleAreas) && !ListUtils.isEmpty(visibleBounds)) {
			return ShownArea.VISIBLE_AREA;
		} else if (!ListUtils.isEmpty(visibleAreas) && ListUtils.isEmpty(visibleBounds)) {
			return ShownArea.FAR_AREA;
		} else {
			return ShownArea.WHOLE_WORLD;
		}
	}

    /**
     * Above zoom 16.5 with service polygons, and at any lower zoom, the polygons are passed, which
     * gives FAR_AREA. Above 16.5 with an empty list, null is passed, which gives WHOLE_WORLD.
     * Before any area is set (null list), nothing is loaded. The holes always come from
     * serviceAreaPolygons, whatever list is passed.
     */
    public void onCameraChanged(CameraPosition currentCameraPosition) {
		registerEventBus(new ServiceAreaEvent(ServiceAreaEvent.PolygonEvent.GET_SERVICE_BOUND));
		screenBounds = getScreenBounds();
		if (currentCameraPosition.zoom > 16.5F && !ListUtils.isEmpty(serviceAreaPolygons)) {
			loadShownAreaAsync(map, serviceAreaPolygons, null, screenBounds);
		} else if (currentCameraPosition.zoom > 16.5F && serviceAreaPolygons != null) {
			loadShownAreaAsync(map, null, null, screenBounds);
		} else if (serviceAreaPolygons != null) {
			loadShownAreaAsync(map, serviceAreaPolygons, null, screenBounds);
		}
	}

	/**
	 * Projects the top-right and bottom-left display pixels to map coordinates. The display size
	 * in pixels is used, not the map view's size.
	 */
	private LatLngBounds getScreenBounds() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		Point upperRight = new Point(size.x, 0);
		Point lowerLeft = new Point(0, size.y);

		try {
			LatLng upperRightLatLng = map.getProjection().fromScreenLocation(upperRight);
			LatLng lowerLeftLatLng = map.getProjection().fromScreenLocation(lowerLeft);
			return new LatLngBounds(lowerLeftLatLng, upperRightLatLng);
		} catch (IllegalArgumentException iae) {
			ViaRiderApplication.getInstance().getExceptionHandler().logException(iae);
			return LatLngBounds.builder().include(new LatLng(0.0, 0.0)).build();
		}
	}

	/**
	 * Checks every known polygon, not only the active service area. It needs polygonsById to have
	 * been set.
	 */
	public boolean isInAnyPolygon(LatLng latLng) {
		return GeoUtils.isInAnyPolygon(polygonsById.values(), latLng);
	}

	/**
	 * Returns true whenever some permitted polygon contains location, even if it allows nothing.
	 * In that case the current service area is kept. Lookup errors collapse to empty lists through
	 * onErrorReturnItem.
	 */
	public boolean updatePolygonsForLocation(LatLng location) {
		lastLocation = location;
		if (polygonPermissions != null && !isPolygonsEmpty()) {
			List<ServicePolygon> polygons = findPolygonsContaining(location).onErrorReturnItem(new ArrayList<>()).blockingGet();
			if (!ListUtils.isEmpty(polygons)) {
				List<ServicePolygon> allowedPolygons = getAllowedPolygons(polygons).onErrorReturnItem(new ArrayList<>()).blockingGet();
				// In single-origin mode, the excluded ids of the containing polygons become the
				// out-of-zone areas. In multi-origin mode there are none.
				if (!useMultipleOriginPolygons) {
					outOfZoneAreas = getExcludedPolygons(polygons).onErrorReturnItem(new ArrayList<>()).blockingGet();
				} else {
					outOfZoneAreas = new ArrayList<>();
				}

				if (!allowedPolygons.isEmpty()) {
					setServiceArea(allowedPolygons);

					PolygonsInfoDebugUtil.setAllowedPolygons(allowedPolygons);
					PolygonsInfoDebugUtil.refresh();
				}
				return true;
			} else {
				PolygonsInfoDebugUtil.refresh();
			}
		}

		return false;
	}

	/**
	 * Joins the allowed-id lists of all given polygons and resolves them through polygonsById.
	 * Unknown ids are dropped, and an id allowed by two polygons appears twice.
	 */
	private Single<List<ServicePolygon>> getAllowedPolygons(List<ServicePolygon> servicePolygons) {
		return Observable.fromIterable(servicePolygons)
				.flatMapIterable(servicePolygon -> getAllowedPolygonIdsOf(servicePolygon))
				.filter(polygonsById::containsKey)
				.map(polygonsById::get)
				.toList();
	}

	/**
	 * Same as getAllowedPolygons, but for excluded ids.
	 */
	private Single<List<ServicePolygon>> getExcludedPolygons(List<ServicePolygon> servicePolygons) {
		return Observable.fromIterable(servicePolygons)
				.flatMapIterable(servicePolygon -> getExcludedPolygonIdsOf(servicePolygon))
				.filter(polygonsById::containsKey)
				.map(polygonsById::get)
				.toList();
	}

	/**
	 * Runs synchronously on the caller's thread. Every blockingGet returns at once, since no
	 * scheduler is involved.
	 */
	private Single<List<ServicePolygon>> findPolygonsContaining(LatLng location) {
		List<Integer> polygonsIds = Observable.fromIterable(polygonsById.values())
				.filter(servicePolygon -> PolyUtil.containsLocation(location, servicePolygon.getGoogleTypLatLngList(), false /* geodesic */))
				.map(ServicePolygon::getId)
				.toList()
				.blockingGet();

		if (PolygonsInfoDebugUtil.isDebugEnabled()) {
			PolygonsInfoDebugUtil.setContainingPolygons(Observable.fromIterable(polygonsById.values())
					.filter(servicePolygon -> PolyUtil.containsLocation(location, servicePolygon.getGoogleTypLatLngList(), false /* geodesic */))
					.toList()
					.blockingGet());

			PolygonsInfoDebugUtil.setUseMultipleOriginPolygons(useMultipleOriginPolygons);
		}

		// In multi-origin mode, every containing polygon must have a permission with a non-empty
		// allowed list. For example, with 3 containing and only 2 qualifying, 3 != 2 gives an
		// empty result, and the caller then reports no match.
		if (useMultipleOriginPolygons && polygonsIds.size() != Observable.fromIterable(polygonsIds)
				.filter(polygonPermissions::containsKey)
				.map(polygonPermissions::get)
				.filter(polygonPermission -> !ListUtils.isEmpty(polygonPermission.getAllowedPolygonIds()))
				.toList()
				.blockingGet().size()) {
			return Single.just(new ArrayList<>());
		}

		// Also drops origins whose excluded-origin list names another containing polygon. The
		// final filter keeps every resolved polygon in either mode.
		return Observable.fromIterable(polygonsIds)
				.filter(polygonPermissions::containsKey)
				.filter(originId -> isAllowedOrigin(polygonsIds, originId))
				.map(polygonsById::get)
				.filter(this::isPolygonSelectable)
				.toList();
	}

	/**
	 * Raw List and boxed Integer adapt isOriginAllowed to an Rx Predicate. A null id would fail
	 * when unboxed.
	 */
	private boolean isAllowedOrigin(List list, Integer originId) throws Exception {
		return isOriginAllowed(list, originId);
	}

	private boolean isPolygonSelectable(ServicePolygon polygon) throws Exception {
		return polygon != null;
	}

	/**
	 * The permission lookup cannot return null here, because findPolygonsContaining filters on
	 * containsKey first. In single-origin mode, an origin is rejected if its excluded-origin list
	 * names any other containing polygon.
	 */
	private boolean isOriginAllowed(List<Integer> possibleOriginIds, int originId) {
		return useMultipleOriginPolygons ||
				ListUtils.listDoesNotContainAny(polygonPermissions.get(originId).getExcludedOriginPolygonIds(), possibleOriginIds);
	}

	/**
	 * Records what was applied, so onShownAreaLoaded can skip identical results and buildShownArea
	 * can detect changed holes.
	 */
	private void setShownAreaState(PolygonData shown) {
		if (shown.getHoles() != null) {
			shown.getHoles().size();
			holes = shown.getHoles();
		} else {
			holes = null;
		}

		shownArea = shown.getShownArea();
		shownAreaState = shown;
	}

	/**
	 * Raw Iterable for flatMapIterable. A polygon without a permission throws a
	 * NullPointerException, which Rx turns into an error that onErrorReturnItem absorbs.
	 */
	private Iterable getAllowedPolygonIdsOf(ServicePolygon polygon) throws Exception {
		return polygonPermissions.get(polygon.getId()).getAllowedPolygonIds();
	}

	private Iterable getExcludedPolygonIdsOf(ServicePolygon polygon) throws Exception {
		return polygonPermissions.get(polygon.getId()).getExcludedPolygonIds();
	}

	/**
	 * Bounds take priority and fit the camera with 100 px padding, ignoring zoom and latLng.
	 */
	private CameraUpdate buildCameraUpdate(float zoom, LatLng latLng, LatLngBounds bounds) {
		if (bounds != null) {
			return CameraUpdateFactory.newLatLngBounds(bounds, 100);
		}

		return CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
	}

	/**
	 * Fallback move: the camera shifts by -150 px horizontally and 150 px vertically, keeping its
	 * zoom.
	 */
	private CameraUpdate getDefaultCameraUpdate() {
		return CameraUpdateFactory.scrollBy(-150f, 150f);
	}

	/**
	 * True only for a point inside some known polygon but outside the active area, or inside an
	 * excluded zone. A point outside every polygon, or any point before data loads, gives false.
	 */
	public boolean isOutsideServiceArea(LatLng latLng) {
		if (polygonsById == null) {
			return false;
		}

		boolean inServiceArea = isInServiceArea(latLng);
		boolean inAnyPolygon = isInAnyPolygon(latLng);

		return !inServiceArea && inAnyPolygon;
	}

	/**
	 * Needs latLng in the supplier's area and in none of anotherSups' areas. It is false when no
	 * polygons are loaded.
	 */
	public boolean isSupplierAvailable(LatLng latLng,
									   RideSupplier supplier,
									   RideSupplier... anotherSups) {
		return !isPolygonsEmpty() &&
				GeoUtils.isInSupplierArea(latLng, polygonsById.values(), supplier) &&
				!GeoUtils.isInSupplierArea(latLng, polygonsById.values(), anotherSups);
	}

	public void checkSupplierAvailabilityAsync(LatLng latLng,
											   BooleanResultCallback callback,
											   RideSupplier supplier,
											   RideSupplier... anotherSups) {
		// cancel(true) stops a check that has not started and interrupts a running one. The
		// single-thread executor runs checks one at a time.
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}

		pendingTask = getExecutor().submit(() -> checkSupplierAvailabilityOnMain(latLng, supplier, anotherSups, callback));
	}

	/**
	 * Computes on the executor thread and posts only the result to the main thread. A null
	 * callback drops the result.
	 */
	private void checkSupplierAvailabilityOnMain(LatLng latLng,
												 RideSupplier supplier,
												 RideSupplier[] excluded,
												 BooleanResultCallback callback) {
		boolean available = isSupplierAvailable(latLng, supplier, excluded);

        ActivityUtil.runOnMainThread(() -> {
			if (callback != null) {
				callback.onResult(available);
			}
		});
	}

	/**
	 * Replaces an executor that was shut down, so later checks can still be submitted.
	 */
	private ExecutorService getExecutor() {
		if (executor == null || executor.isShutdown() || executor.isTerminated()) {
			executor = Executors.newSingleThreadExecutor();
		}

		return executor;
	}

	public boolean isServiceAreaEmpty() {
		return ListUtils.isEmpty(serviceAreaPolygons);
	}

	public boolean isPolygonsEmpty() {
		return polygonsById == null || polygonsById.values().isEmpty();
	}

	/**
	 * Zoom stays current unless bigPillBounds exceeds 300000, which sets 15.35. With no marker or
	 * an empty service area, the default scroll is returned. For a marker inside the area, an
	 * overview with a position returns that position's target, and bigPillBounds below 300000
	 * returns the marker itself. Otherwise the target is a 600 m offset inside the polygon under
	 * the marker. For example, 500000 inside gives zoom 15.35 at that offset, and exactly 300000
	 * keeps the current zoom but still takes the offset path.
	 */
	public CameraUpdate getMarkerCameraUpdate(Marker marker, boolean isOverview, @Nullable CameraPosition cameraPosition, double bigPillBounds) {
		CameraPosition currentCameraPosition = getMap().getCameraPosition();
		float zoomTarget = currentCameraPosition.zoom;
		if (bigPillBounds > 300000) {
			zoomTarget = 15.35f;
		}
		LOG.debug("zoomTarget: " + zoomTarget + " polygonSize: " + bigPillBounds);
		if (marker != null && !isServiceAreaEmpty()) {
			LatLng markerPosition = marker.getPosition();
			boolean isInServiceArea = isInServiceArea(markerPosition);
			LatLng target;
			LatLngBounds polygonBounds = null;
			if (!isInServiceArea) {
				// The area is non-empty here, so blockingFirst yields the polygon whose
				// bounding-box centre is nearest.
				ServicePolygon polygon = findNearestPolygon(markerPosition).blockingFirst();
				// Aims halfway between the marker and that polygon's centre. If the midpoint falls
				// outside service, the ring search starts from the centre, and a null result leads
				// to the default update.
				target = GeoUtils.computeMidpoint(markerPosition, buildBounds(polygon.getGoogleTypLatLngList()).getCenter());

				if (!isInServiceArea(target)) {
					target = findLatLngInService(buildBounds(polygon.getGoogleTypLatLngList()).getCenter());
				}
				// The bounds include only the first vertex of each service polygon.
				// buildCameraUpdate then fits them and ignores the target's zoom.
				if (PlatformConfigManager.LocationManagerHelper.isPolygonBlockerBoundsZoom()) {
					LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
					for (ServicePolygon servicePolygon : serviceAreaPolygons) {
						boundsBuilder.include(servicePolygon.getGoogleTypLatLngList().get(0));
					}
					polygonBounds = boundsBuilder.build();
				}
			} else if (isOverview && cameraPosition != null) {
				return buildCameraUpdate(zoomTarget, cameraPosition.target, null);
			} else if (bigPillBounds < 300000) {
				return buildCameraUpdate(zoomTarget, marker.getPosition(), null);
			} else {
				target = findOffsetInsidePolygon(markerPosition, getPolygonByLocation(markerPosition, true));
			}

			if (target != null) {
				return buildCameraUpdate(zoomTarget, target, polygonBounds);
			} else {
				return getDefaultCameraUpdate();
			}
		}

		return getDefaultCameraUpdate();
	}

	/**
	 * Tries points 600 m from origin at headings 240, 300, 360, 60, 120 and 180 (angles above 360
	 * wrap). It returns the first one inside polygon, or null.
	 */
	@Nullable
	private LatLng findOffsetInsidePolygon(LatLng originLatLng, ServicePolygon polygon) {
		for (int angle = 240; angle < 600; angle += 60) {
			LatLng newPoint = SphericalUtil.computeOffset(originLatLng, 600.0, (angle > 360) ? (angle - 360) : angle);

			if (polygon != null) {
				boolean containsLocation = PolyUtil.containsLocation(newPoint, polygon.getGoogleTypLatLngList(), false /* geodesic */);
				if (containsLocation) {
					return newPoint;
				}
			}
		}

		return null;
	}

	/**
	 * Sorts the whole service area by distance to each polygon's bounding-box centre. Callers take
	 * the first element.
	 */
	private Observable<ServicePolygon> findNearestPolygon(LatLng currentLocation) {
		return Observable.fromIterable(serviceAreaPolygons).sorted((first, second) -> compareDistanceToCenters(currentLocation, first, second));
	}

	private int compareDistanceToCenters(LatLng currentLocation, ServicePolygon first, ServicePolygon second) {
        LatLngBounds firstPolygonBounds = buildBounds(first.getGoogleTypLatLngList());
        LatLngBounds secondPolygonBounds = buildBounds(second.getGoogleTypLatLngList());
        return compareDistance(firstPolygonBounds.getCenter(), secondPolygonBounds.getCenter(), currentLocation);
	}

	/**
	 * The metre difference is truncated to int. For example, 1200.7 - 1200.2 = 0.5 becomes 0, so
	 * centres less than a metre apart compare equal.
	 */
	private int compareDistance(LatLng first, LatLng second, LatLng target) {
		return Double.valueOf(SphericalUtil.computeDistanceBetween(first, target)
				- SphericalUtil.computeDistanceBetween(second, target)).intValue();
	}

	/**
	 * LatLngBounds.Builder.build throws IllegalStateException for an empty vertex list.
	 */
	private LatLngBounds buildBounds(List<LatLng> googleTypLatLng) {
		LatLngBounds.Builder polygonBuilder = LatLngBounds.builder();
		for (LatLng polygonLatLng : googleTypLatLng) {
			polygonBuilder.include(polygonLatLng);
		}
		return polygonBuilder.build();
	}

	/**
	 * Returns a zoom-13.35 view of the stored city's centre, but only when a real city id is
	 * stored and the polygon under the camera belongs to that city. Otherwise it returns null.
	 */
	@Nullable
	public CameraPosition getCityCameraPosition(Context context) {
		CityInfo city = new CityRepository(context).getCity();
		if (!CityRepository.EMPTY_CITY_ID.equals(city.getCityId()) && city.getCityId().longValue() != -1L) {
			ServicePolygon polygon = getPolygonByLocation(getCameraTarget(), true);
			if (polygon != null && city.getCityId().longValue() == polygon.getCityId()) {
				return new CameraPosition.Builder().target(city.getCityCenter().getGoogleStyleLatLng()).zoom(13.35f).build();
			}
		}
		return null;
	}

	@Nullable
	public String getDestinationBlockedMessage() {
		return destinationBlockedMessage;
	}

	/**
	 * Uses whitelist-preferring lookup, then accepts the result only if it is itself a
	 * manual-whitelist polygon.
	 */
	@Nullable
	protected ServicePolygon getManualWhitelistPolygon(LatLng dropoffLocation) {
		ServicePolygon manualWhitelistPolygon = getPolygonByLocation(dropoffLocation, true);
		return manualWhitelistPolygon != null && manualWhitelistPolygon.isManualWhitelistSelection() ? manualWhitelistPolygon : null;
	}

	public ServicePolygon getServiceAreaPolygon(LatLng latLng, boolean manualSelectPolygon) {
		return findPolygonByLocation(latLng, manualSelectPolygon, serviceAreaPolygons);
	}

	@Nullable
	public ServicePolygon getPolygonByLocation(LatLng latLng, boolean manualSelectPolygon) {
		Collection<ServicePolygon> servicePolygons = polygonsById == null ? null : polygonsById.values();
		return findPolygonByLocation(latLng, manualSelectPolygon, servicePolygons);
	}

	/**
	 * With manualSelectPolygon, the first containing whitelist polygon wins immediately. Otherwise
	 * the last containing polygon in iteration order is returned. For example, with A, whitelist B
	 * and C all containing latLng, true gives B and false gives C. The emptiness check reads
	 * polygonsById, not the polygons argument.
	 */
	public ServicePolygon findPolygonByLocation(LatLng latLng, boolean manualSelectPolygon, Collection<ServicePolygon> polygons) {
		ServicePolygon retval = null;
		if (!isPolygonsEmpty() && latLng != null) {
			for (ServicePolygon polygon : polygons) {
				if (ListUtils.isEmpty(polygon.getGoogleTypLatLngList())) {
					continue;
				}

				boolean containsLocation = PolyUtil.containsLocation(latLng, polygon.getGoogleTypLatLngList(), false /* geodesic */);
				if (containsLocation) {
					// If it is a manual white-list polygon, return it.
					if (polygon.isManualWhitelistSelection() && manualSelectPolygon) {
						LOG.debug("getPolygonByLocation: return polygon polygon.getId(): " + polygon.getId());
						return polygon;
					} else {
						LOG.debug("getPolygonByLocation: else polygon.getId(): " + polygon.getId());
						retval = polygon;
					}
				}
			}
		}
		LOG.debug("getPolygonByLocation: return polygon retval: " + (retval != null ? retval.getId() : "null"));
		return retval;
	}

	/**
	 * Returns null when no polygons are loaded or location is null. Otherwise it returns every
	 * containing polygon, also passed to the debug view.
	 */
	@Nullable
	public List<ServicePolygon> getPolygonsContaining(LatLng location) {
		List<ServicePolygon> polygons = null;
		Collection<ServicePolygon> mostInnerPolygons = polygonsById == null ? null : polygonsById.values();
		if (!isPolygonsEmpty() && location != null && mostInnerPolygons != null) {
			polygons = Observable.fromIterable(mostInnerPolygons)
					.filter(polygon -> PolyUtil.containsLocation(location, polygon.getGoogleTypLatLngList(), false))
					.toList()
					.blockingGet();

			PolygonsInfoDebugUtil.setContainingPolygons(polygons);
			PolygonsInfoDebugUtil.setUseMultipleOriginPolygons(useMultipleOriginPolygons);
		}
		return polygons;
	}

	/**
	 * Coordinates are converted again on each call. Null entries are dropped from the active list,
	 * but the raw list still decides the shown-area type.
	 */
	public void setServiceArea(@NonNull final List<ServicePolygon> serviceArea) {
		serviceAreaPolygons = new ArrayList<>();
		if (screenBounds == null) {
			screenBounds = getScreenBounds();
		}

		for (ServicePolygon polygon : serviceArea) {
		    if (Objects.nonNull(polygon)) {
                polygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(polygon.getLatLngList())));
                serviceAreaPolygons.add(polygon);
            }
		}
		loadShownAreaAsync(map, serviceArea, null, screenBounds);
		// Posted right away, before the asynchronous draw has finished.
		registerEventBus(new ServiceAreaEvent(ServiceAreaEvent.PolygonEvent.SERVICE_AREA_LOADED));
	}

	/**
	 * Keeps vertex order. It runs synchronously on the calling thread.
	 */
	private List<LatLng> toGoogleLatLngs(List<via.rider.frontend.entity.location.LatLng> latLngList) {
		return Observable
				.fromIterable(latLngList)
				.map(via.rider.frontend.entity.location.LatLng::getGoogleStyleLatLng)
				.toList()
				.blockingGet();
	}

	/**
	 * Builds the shown area on a computation thread and applies it on the main thread, where map
	 * objects may be touched. The source emits one item and never completes.
	 */
	@SuppressLint("CheckResult")
	private void loadShownAreaAsync(GoogleMap map,
									List<ServicePolygon> serviceArea,
									List<LatLng> userBounds,
									LatLngBounds screenBounds) {
		Observable.<PolygonData>create(emitter -> emitShownArea(screenBounds, serviceArea, userBounds, emitter))
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(shown -> onShownAreaLoaded(map, shown),
						this::onShownAreaError);
	}

	/**
	 * Shares the tail of onShownAreaLoaded, so visibility and the unreliable flag are reset even
	 * when the build fails.
	 */
	private void onShownAreaError(Throwable throwable) throws Exception {
		LOG.error("Something went wrong dimming service area", throwable);
		refreshAreaVisibility();
		drawExcludedPolygons();
		cameraUnreliable = false;
	}

	/**
	 * Redraws only if the type or the data (by Objects.equals) changed. Visibility and excluded
	 * zones are re-applied every time.
	 */
	private void onShownAreaLoaded(GoogleMap map, PolygonData shown) throws Exception {
		ShownArea newAreaState = shown.getShownArea();
		if (shownArea != newAreaState || !Objects.equals(shownAreaState, shown)) {
			applyShownArea(shown, map);
		}

		refreshAreaVisibility();
		drawExcludedPolygons();
		cameraUnreliable = false;
	}

	/**
	 * Visible areas fade to the dim colour and hidden ones to the out-of-zone colour. Visible
	 * polylines take their style colours, falling back to the dim border colour. Hidden ones all
	 * take the out-of-zone border colour.
	 */
	public void updateDimming(boolean areaVisible) {
		if (proposalMode) {
			return;
		}

		if (dimPolygon != null) {
			animateDimming(dimPolygon, areaVisible);
		}

		if (outOfZonePolygons != null) {
			for (Polygon polygon : outOfZonePolygons) {
				animateDimming(polygon, areaVisible);
			}
		}

		if (!ListUtils.isEmpty(servicePolylines)) {
			if (areaVisible) {
				updatePolylineColors(R.color.dim_map_border_color, true);
			} else {
				updatePolylineColors(R.color.colorOutOfZoneBorder, false);
			}
		}
	}

	/**
	 * Skips polygons already at the target colour. Otherwise it always starts from the opposite
	 * end colour, whatever the current fill is.
	 */
	private void animateDimming(Polygon polygon, boolean areaVisible) {
		int fromColor = areaVisible ? outZoneColor : dimColor;
		int toColor = areaVisible ? dimColor : outZoneColor;
		if (polygon.getFillColor() != toColor) {
			animateFillColor(fromColor, toColor, polygon);
		}
	}

	/**
	 * Interpolates ARGB over 400 ms, setting the fill on each animation frame.
	 */
	private void animateFillColor(int fromColor, int toColor, Polygon polygon) {
		ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
		animator.setDuration(400L);
		animator.addUpdateListener(valueAnimator -> polygon.setFillColor((Integer) valueAnimator.getAnimatedValue()));
		animator.start();
	}

	/**
	 * A style colour is used only when isServiceOrFarArea is true and the style name is known.
	 * Every other polyline gets the given colour.
	 */
	private void updatePolylineColors(int color, boolean isServiceOrFarArea) {
		for (ServicePolyline servicePolyline : servicePolylines) {
			Polyline resolvedPolyline = servicePolyline.getPolyline();
			String styleName = servicePolyline.getStyle();

			if (resolvedPolyline != null) {
				if (isServiceOrFarArea && !TextUtils.isEmpty(styleName) && polylineStyles != null && polylineStyles.containsKey(styleName)) {
					PolylineStyle style = polylineStyles.get(styleName);
					if (style != null) {
						applyPolylineColor(resolvedPolyline, style, ContextCompat.getColor(activity, color));
					}
				} else {
					resolvedPolyline.setColor(ContextCompat.getColor(activity, color));
				}
			}
		}
	}

	/**
	 * Emits a single item and does not complete. An exception here reaches onShownAreaError.
	 */
	private void emitShownArea(LatLngBounds bounds,
							   List<ServicePolygon> serviceArea,
							   List<LatLng> userBounds,
							   ObservableEmitter<PolygonData> emitter) throws Exception {
		emitter.onNext(buildShownArea(bounds, serviceArea, userBounds));
	}

    /**
     * Works on a copy of serviceAreaPolygons taken on the computation thread. resolveShownAreaType
     * never returns UNKNOWN, so setting shownArea to UNKNOWN when the holes change or the camera
     * is unreliable makes onShownAreaLoaded always redraw.
     */
    private PolygonData buildShownArea(LatLngBounds bounds, List<ServicePolygon> serviceArea, List<LatLng> userBounds) {
		Pair<List<List<LatLng>>, List<ServicePolyline>> shownAreas = findVisibleAreas(new ArrayList<>(serviceAreaPolygons),
																					   bounds);
		List<List<LatLng>> holesBounds = shownAreas.first;
		List<ServicePolyline> polylines = shownAreas.second;
		if (holesBounds != null) {
			if (!ListUtils.safeEquals(holes, holesBounds) || cameraUnreliable) {
				shownArea = ShownArea.UNKNOWN;
				LOG.debug("getShownAreaBounds: holesBounds has changed or camera position unreliable");
			}
		} else {
			holes = null;
		}

		return new PolygonData(holesBounds, polylines, resolveShownAreaType(serviceArea, userBounds));
	}

	/**
	 * Old polylines are collected before new ones are drawn and removed only after, so outlines
	 * are swapped rather than briefly missing. Holes are reset only when they differ.
	 */
	private void applyShownArea(PolygonData shown, GoogleMap map) {
		List<List<LatLng>> visibleAreas = shown.getHoles();
		List<Polyline> polylinesToRemove = new ArrayList<>();
        if (!ListUtils.isEmpty(servicePolylines)) {
			polylinesToRemove = Observable.fromIterable(servicePolylines)
					.filter(servicePolyline -> servicePolyline.getPolyline() != null)
					.map(ServicePolyline::getPolyline)
					.toList()
					.blockingGet();
		}
        // Fill colour depends on whether the camera target is in service, and it is re-applied on
        // every redraw.
        if (dimPolygon == null) {
			dimPolygon = map.addPolygon(new PolygonOptions()
					.addAll(WORLD_RECTANGLE)
					.geodesic(true)
					.strokeWidth(0)
					.fillColor(getFillColor()));
		} else {
			dimPolygon.setFillColor(getFillColor());
		}
		if (!dimPolygon.getHoles().equals(visibleAreas)) {
			LOG.debug("setHoles");
			dimPolygon.setHoles(visibleAreas);
		}

		List<ServicePolyline> polylines = shown.getPolylines();
		if (!ListUtils.isEmpty(polylines)) {
			drawPolylines(polylines);
		}
		removePolylines(polylinesToRemove);
		setShownAreaState(shown);
	}

	/**
	 * Replaces the tracked list with newly drawn polylines. applyPolylineStyle needs dimPolygon to
	 * exist, which applyShownArea ensures.
	 */
	private void drawPolylines(List<ServicePolyline> polylines) {
	    servicePolylines = new ArrayList<>();
        for (ServicePolyline polyline : polylines) {
            servicePolylines.add(applyPolylineStyle(polyline));
        }
    }

    /**
     * Compares each polygon's bounding box with the screen box. A vertex list already added is
     * skipped. Overlay polygons get an outline but no hole, so their area stays dimmed. For
     * example, a box of latitude 10..20 against a screen box of 15..25 (with overlapping
     * longitudes) intersects and is added.
     */
    private Pair<List<List<LatLng>>, List<ServicePolyline>> findVisibleAreas(Collection<ServicePolygon> originalPolygons,
                                                                             LatLngBounds bounds) {
		List<List<LatLng>> holesBounds = new ArrayList<>();
		List<ServicePolyline> polylines = new ArrayList<>();

		if (!ListUtils.isEmpty(originalPolygons)) {
			for (ServicePolygon servicePolygon : originalPolygons) {
				List<LatLng> serviceArea = servicePolygon.getGoogleTypLatLngList();
				LatLngBounds.Builder builder = LatLngBounds.builder();
				for (LatLng latLng : serviceArea) {
					builder.include(latLng);
				}
				LatLngBounds polygonBounds = builder.build();
				boolean shouldAdd = boundsIntersect(polygonBounds, bounds) && !holesBounds.contains(serviceArea);
				if (shouldAdd) {
					if (!servicePolygon.isOverlay()) {
						holesBounds.add(serviceArea);
					}
					polylines.add(new ServicePolyline(servicePolygon.getStyle(), serviceArea));
				}
				LOG.debug(String.format("getVisibleAreasBounds: %1$s with id %2$s is %3$s service zone", servicePolygon.getLabel(), servicePolygon.getId(), shouldAdd ? "in" : "not in"));
			}
		}
		return new Pair<>(holesBounds, polylines);
	}

	/**
	 * Draws only while nothing is drawn yet. resetIfChanged nulls outOfZonePolygons to allow a
	 * redraw.
	 */
	private void drawExcludedPolygons() {
		if (outOfZoneAreas == null || outOfZonePolygons != null) {
			return;
		}

		outOfZonePolygons = new ArrayList<>();
		for (ServicePolygon servicePolygon : outOfZoneAreas) {
            Polygon polygon = map.addPolygon(new PolygonOptions()
                    .fillColor(getFillColor())
                    .strokeWidth(PlatformConfigManager.LocationManagerHelper.getPolygonBorderWidth())
                    .strokeColor(ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder))
                    .addAll(servicePolygon.getGoogleTypLatLngList()));
            outOfZonePolygons.add(polygon);
		}
	}

    /**
     * Accepts null. Removing a polyline takes it off the map.
     */
    private void removePolylines(List<Polyline> polylines) {
		if (polylines != null) {
			for (Polyline polyline : polylines) {
				polyline.remove();
			}
		}
	}

    /**
     * Defaults to the border colour and the config width, visible only if the dim polygon is. A
     * known style overrides colour, width and pattern, and raises zIndex to 1. The first vertex is
     * appended to close the ring, so an empty vertex list fails.
     */
    private ServicePolyline applyPolylineStyle(ServicePolyline servicePolyline) {
		String styleName = servicePolyline.getStyle();

		PolylineOptions options = new PolylineOptions()
				.color(getBorderColor())
				.width(PlatformConfigManager.LocationManagerHelper.getPolygonBorderWidth())
				.visible(dimPolygon.isVisible());

		if (!TextUtils.isEmpty(styleName) && polylineStyles != null && polylineStyles.containsKey(styleName)) {
			PolylineStyle style = polylineStyles.get(styleName);
			if (style != null) {
				applyStyleColor(options, style);
				applyThickness(options, style);
				applyDotPattern(options, style);
				options.zIndex(1);
			}
		}
		List<LatLng> polylineBounds = servicePolyline.getPolylineBounds();
		options.addAll(polylineBounds);
		options.add(polylineBounds.get(0)); //add first element as the last one to close the zone
		Polyline polyline = map.addPolyline(options);
		servicePolyline.setPolyline(polyline);
		return servicePolyline;
	}

    private void applyThickness(PolylineOptions options, PolylineStyle style) {
		// resolveOrNull absorbs a missing thickness anywhere in the chain and keeps the default
		// width.
		Integer thickness = ObjectUtils.resolveOrNull(() -> style.getThickness().getGoogleMaps());
		if (thickness != null) {
			options.width(thickness);
		}
	}

	private void applyStyleColor(PolylineOptions options, PolylineStyle style) {
		String color = style.getColor();
		// The style colour is used only while the camera is in service. Otherwise the out-of-zone
		// border colour set earlier stays.
		if (!TextUtils.isEmpty(color) && isCameraInServiceArea()) {
			try {
				Integer colorInt = Color.parseColor(color);
				options.color(colorInt);
			} catch (Exception e) {
				LOG.error("Failed to parse polyline color: " + color);
			}
		}
	}

    /**
     * An empty style colour gives defaultColor. An unparsable one leaves the polyline's colour
     * unchanged.
     */
    private void applyPolylineColor(Polyline polyline, PolylineStyle style, int defaultColor) {
		String color = style.getColor();
		if (!TextUtils.isEmpty(color)) {
			try {
				Integer colorInt = Color.parseColor(color);
				polyline.setColor(colorInt);
			} catch (Exception e) {
				LOG.error("Failed to parse polyline color: " + color);
			}
		} else {
			polyline.setColor(defaultColor);
		}
	}

	private void applyDotPattern(PolylineOptions options, PolylineStyle style) {
		String pattern = style.getPattern();
		List<PatternItem> patternItems = null;

		// Only DOT maps to a pattern. Any other value keeps a solid line.
		if (PolylineStyle.PolylinePattern.DOT.name().equals(pattern)) {
			patternItems = Collections.singletonList(new Dot());
		}

		if (!ListUtils.isEmpty(patternItems)) {
			options.pattern(patternItems);
		}
	}

	private int getBorderColor() {
		return isCameraInServiceArea() ? ContextCompat.getColor(activity, R.color.dim_map_border_color) : ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder);
	}

	private int getFillColor() {
        return isCameraInServiceArea() ? ContextCompat.getColor(activity, R.color.colorDimMap) : ContextCompat.getColor(activity, R.color.colorOutZoneMap);
	}

	private int getProposalFillColor() {
		return ContextCompat.getColor(activity, R.color.proposal_map_opacity);
	}

	/**
	 * Axis-aligned overlap of two latitude/longitude boxes, with edges touching counting as
	 * overlap.
	 */
	private boolean boundsIntersect(LatLngBounds bounds1, LatLngBounds bounds2) {
		try {
			return bounds1.northeast.latitude >= bounds2.southwest.latitude
					&& bounds1.southwest.latitude <= bounds2.northeast.latitude
					&& bounds1.northeast.longitude >= bounds2.southwest.longitude
					&& bounds1.southwest.longitude <= bounds2.northeast.longitude;
		} catch (IllegalArgumentException e) {
			LOG.error("Error: ", e);
			return false;
		}
	}

	/**
	 * Re-applies the wanted visibility to shapes that may have just been created.
	 */
	private void refreshAreaVisibility() {
		if (areaVisible) {
			showServiceArea();
		} else {
			hideServiceArea();
		}
	}

	@Nullable
	public List<ServicePolygon> getVisiblePolygons() {
		// A new list of every polygon in polygonsById, or null when there are none.
		return isPolygonsEmpty() ? null : new ArrayList<>(polygonsById.values());
	}

	public void resetIfChanged() {
        // Nothing is restored when no excluded zones are drawn and ListUtils.safeEquals finds the
        // active area equal to the merged one.
        if (ListUtils.isEmpty(outOfZonePolygons) && ListUtils.safeEquals(serviceAreaPolygons, mergedPolygons)) {
			// No restore needed
		} else {
			// Clearing both the exclusion data and the drawn shapes lets drawExcludedPolygons
			// start fresh.
			outOfZoneAreas = null;
			if (outOfZonePolygons != null) {
				for (Polygon polygon : outOfZonePolygons) {
					polygon.remove();
				}
				outOfZonePolygons = null;
			}
			if (extraPolylines != null) {
				for (Polyline polyline : extraPolylines) {
					polyline.remove();
				}
				extraPolylines = null;
			}

			if (mergedPolygons != null) {
				setServiceArea(mergedPolygons);
			}
		}

		// Cleared in both cases, so the next response draws the merged area rather than a
		// location's allowed polygons.
		lastLocation = null;
	}

	/**
	 * The wanted visibility of the service area, as last set by showServiceArea/hideServiceArea.
	 */
	public boolean isServiceAreaVisible() {
		return areaVisible;
	}

	/**
	 * True once the dim polygon is drawn and visible.
	 */
	public boolean isPolygonVisible() {
		return dimPolygon != null && dimPolygon.isVisible();
	}

	public void setPolygonShown(boolean isShown) {
		if (isShown) {
			showServiceArea();
		} else {
			hideServiceArea();
		}
	}

	/**
	 * The label of the polygon under the camera, or null outside all polygons.
	 */
	@Nullable
	public String getRouteTitle() {
		// Uses non-whitelist lookup, so with several containing polygons the last in map iteration
		// order supplies the label.
		ServicePolygon polygon = getPolygonByLocation(getCameraTarget(), false);
		return polygon != null ? polygon.getLabel() : null;
	}

	public void centerOnPosition(LatLng position) {
		if (map != null && position != null) {
			// Moves the camera target only, keeping the current zoom.
			map.animateCamera(CameraUpdateFactory.newLatLng(position));
		}
	}

	/**
	 * True forces the next shown-area build to redraw. Each load, successful or failed, resets it
	 * to false.
	 */
	public void setCameraUnreliable(boolean unreliable) {
		cameraUnreliable = unreliable;
	}
}
