/*
 * Hosts a Maps SDK MapView inside a gesture layout and keeps the drawn map in step with the
 * rider's booking state. It draws service-zone polygons, border polylines, excluded areas, trip
 * markers, route lines and a route-end arrow. It also turns camera callbacks into map-move events
 * on the rider state machine. loadMap must run first: onMapReady stores the GoogleMap that nearly
 * every drawing method dereferences. After that, setMarkersViewState drives refreshRouteState,
 * which updates markers and computes routes on a background scheduler. setPolygonUIModel either
 * recolors the existing overlays or redraws them, and each camera idle reloads the holes for the
 * visible viewport. The onMap* methods forward the host's lifecycle to the MapView, and
 * onMapDestroy disposes every subscription still held.
 */
package via.rider.refactoring.components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.BindingMethod;
import androidx.databinding.BindingMethods;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.InverseBindingMethod;
import androidx.databinding.InverseBindingMethods;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import hall.georgia.R;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.CameraMoveListener;
import via.rider.components.MapGestureLayout;
import via.rider.eventbus.event.PointEvent;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.frontend.entity.location.ServicePolyline;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.map.MarkersViewState;
import via.rider.map.PolygonUIModel;
import via.rider.map.viewport.ViewportPolygonFilter;
import via.rider.model.MarkerType;
import via.rider.model.PolygonData;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.map.BaseMapMoveEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.map.MapMoveStartedEvent;
import via.rider.statemachine.payload.CameraAnimationParams;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.util.PermissionUtils;
import via.rider.viewmodel.ProposalMapViewModel;
import via.smvvm.dimensions.Dimension;
import via.smvvm.dimensions.DimensionsProvider;
import via.statemachine.Event;
import via.rider.infra.utils.ObjectUtils;

/**
 * Exposes bookingMarkersViewModel to data binding in both directions, mapping the attribute to
 * setBookingMarkersViewModel and getBookingMarkersViewModel.
 */
@BindingMethods({
        @BindingMethod(
                type = CustomMapView.class,
                attribute = "bookingMarkersViewModel",
                method = "setBookingMarkersViewModel"),
})
@InverseBindingMethods({
        @InverseBindingMethod(
                type = CustomMapView.class,
                attribute = "bookingMarkersViewModel",
                method = "getBookingMarkersViewModel")})
public class CustomMapView extends MapGestureLayout implements Observer<CameraAnimationParams>, CameraMoveListener, DimensionsProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(CustomMapView.class);
    // Duration in milliseconds of the polygon fill color animation run by animatePolygonFill.
    private static final int ANIMATION_DURATION_MAPS_COLOR = 400;
    // The one route computation in flight; setPendingRequest disposes the previous one before
    // storing a new one, so only the latest request can reach its apply method.
    private io.reactivex.disposables.Disposable pendingRequest;
    // Holds the hole-loading subscriptions added by requestPolygonHoles; they build up until
    // onMapDestroy disposes them all together.
    private io.reactivex.disposables.CompositeDisposable disposables;
    // Route lines drawn by drawRoutes; clearRoutes removes them from the map and empties this
    // list.
    private List<Polyline> routePolylines = new ArrayList<>();
    // The options of the last drawn routes, kept so isSamePolylineOptions can skip drawing
    // identical points again.
    private List<PolylineOptions> polylineOptions = new ArrayList<>();

    private GoogleMap googleMap;
    // The live marker for each MarkerType, at most one per type; addMarker throws if a type is
    // already present.
    private Map<MarkerType, Marker> markers = new HashMap<>();

    // Route endpoints set by the apply methods and reset to null by clearRoutes;
    // refreshPickupRoute and refreshDestinationRoute skip their request when both still match the
    // current marker positions.
    private LatLng originLocation = null;
    private LatLng destinationLocation = null;

    // Its current value supplies the route polylines, the line actions, the preschedule flag and
    // the current trip state read by the route and marker methods.
    private MutableLiveData<ProposalMapViewModel> bookingMarkersViewModel;

    // All four paddings are kept because GoogleMap.setPadding takes every side at once;
    // setMapPadding only ever changes top and bottom, so left and right stay at their default 0.
    private int mapPaddingLeft;
    private int mapPaddingTop;
    private int mapPaddingRight;
    private int mapPaddingBottom;

    private InverseBindingListener inverseBindingListener;

    // Source of marker options, icons, visibility and positions for every marker and route method.
    private MarkersViewState markersViewState;
    // State family recorded at the end of refreshRouteState; isMarkerOwnedByState checks the
    // current state against it.
    private Class<? extends BaseRiderTripState> currentStateClass;

    private MapView mapView;
    private PolygonUIModel polygonUIModel;
    // The main service-zone polygon; shouldRedrawOverlays and applyPolygonHoles only act while it
    // is non-null.
    private Polygon polygon;
    // Border polylines drawn from the model; null until clearOverlays first runs, which happens
    // inside drawOverlays.
    private List<Polyline> polylines;
    // One polygon per excluded area, created and cleared together with the border polylines.
    private List<Polygon> holePolygons;

    // Styled border models, each linked to its drawn Polyline, so updatePolylineColors can restyle
    // them in place.
    private List<ServicePolyline> routeLines = new ArrayList<>();
    // One-shot flag set by suppressNextCameraEvent; onCameraIdle and onCameraMoveCanceled read it
    // and then reset it.
    private boolean ignoreCameraEvents = false;
    private Marker arrowMarker;

    // Both shorter constructors chain into the four-argument one, so initMapView runs exactly once
    // per instance.
    public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initMapView(context, attrs, defStyle);
    }

    // The inner MapView gets the same attributes and style, fills this layout and is hidden from
    // accessibility together with its children. The layout starts with gestures disabled.
    private void initMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        disposables = new io.reactivex.disposables.CompositeDisposable();
        mapView = new MapView(context, attrs, defStyle);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mapView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        addView(mapView);
        setGesturesEnabled(false);
    }

    // Does nothing until both the map and a model exist. Otherwise it removes the old overlays and
    // draws three layers in turn: the main polygon, the border polylines and the excluded-area
    // polygons.
    private void drawOverlays() {
        if (googleMap == null || polygonUIModel == null) {
            return;
        }
        // Besides removing the old shapes, this recreates the polylines and holePolygons lists
        // that the loops below append to.
        clearOverlays();
        if (!ListUtils.isEmpty(polygonUIModel.getPolygons())) {
            // Every path is appended to one outline, and the stroke width is 0, so borders appear
            // only through the polylines drawn next.
            PolygonOptions polygonOptions = new PolygonOptions()
                    .fillColor(polygonUIModel.getColorPolygonFill(getContext()))
                    .geodesic(true)
                    .visible(polygonUIModel.isVisible())
                    .strokeWidth(0);

            for (List<LatLng> path : polygonUIModel.getPolygons()) {
                polygonOptions.addAll(path);
            }

            for (List<LatLng> hole : polygonUIModel.getHoles()) {
                polygonOptions.addHole(hole);
            }
            polygon = googleMap.addPolygon(polygonOptions);
        }
        if (!ListUtils.isEmpty(polygonUIModel.getPolylines())) {
            for (ServicePolyline polyline : polygonUIModel.getPolylines()) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .visible(polygonUIModel.isVisible())
                        .color(polygonUIModel.getColorPolyline(getContext()))
                        .width(polygonUIModel.getPolylineWidth());
                // A style applies only when its name is non-empty and present in styleInfo. It
                // then overrides color, width and pattern, and zIndex 1 puts the line above
                // unstyled lines, which keep the default of 0.
                if (!TextUtils.isEmpty(polyline.getStyle()) && polygonUIModel.getStyleInfo().containsKey(polyline.getStyle())) {
                    PolylineStyle polylineStyle = polygonUIModel.getStyleInfo().get(polyline.getStyle());
                    if (polylineStyle != null) {
                        applyStyleColor(polylineOptions, polylineStyle, true);
                        applyStyleThickness(polylineOptions, polylineStyle);
                        applyStylePattern(polylineOptions, polylineStyle);
                        polylineOptions.zIndex(1f);
                    }
                }
                // The bounds must not be empty, since get(0) reads the first point; for example,
                // A, B, C becomes A, B, C, A.
                polylineOptions.addAll(polyline.getPolylineBounds());
                //add the first point once more to close the line
                polylineOptions.add(polyline.getPolylineBounds().get(0));
                Polyline routePolyline = googleMap.addPolyline(polylineOptions);
                polylines.add(routePolyline);
                // Linking the model to the drawn line lets updatePolylineColors recolor it later
                // without a redraw.
                polyline.setPolyline(routePolyline);
                routeLines.add(polyline);
            }
        }

        // Each excluded area becomes a separate polygon with the zone fill and an outline in the
        // excluded-area color.
        if (!ListUtils.isEmpty(polygonUIModel.getExcludedPolygons())) {
            for (List<LatLng> excludedPolygon : polygonUIModel.getExcludedPolygons()) {
                PolygonOptions polygonOptions = new PolygonOptions()
                        .fillColor(polygonUIModel.getColorPolygonFill(getContext()))
                        .strokeColor(polygonUIModel.getColorExcludedPolygons(getContext()))
                        .strokeWidth(polygonUIModel.getPolylineWidth())
                        .visible(polygonUIModel.isVisible())
                        .addAll(excludedPolygon);
                Polygon polygon = googleMap.addPolygon(polygonOptions);
                holePolygons.add(polygon);
            }
        }
    }

    // Skips the work when the new points match the last drawn ones. Otherwise clearRoutes runs
    // first, which also cancels a pending route request and removes the arrow marker, and then
    // each option is drawn. A non-empty list needs googleMap to be set.
    public void drawRoutes(List<PolylineOptions> options) {
        if (isSamePolylineOptions(options)) {
            return;
        }
        clearRoutes();
        this.polylineOptions = options;

        if (!ListUtils.isEmpty(options)) {
            for (PolylineOptions currentOptions : options) {
                Polyline routePolyline = googleMap.addPolyline(currentOptions);
                routePolylines.add(routePolyline);
            }
        }
    }

    // This listener calls dispatchCameraMoveCanceled directly, so it sends the canceled event
    // without checking ignoreCameraEvents, unlike onCameraMoveCanceled.
    private void bindCameraMoveCanceled(@NonNull GoogleMap googleMap) {
        googleMap.setOnCameraMoveCanceledListener(() -> dispatchCameraMoveCanceled(googleMap));
    }

    // Compares only the point lists, pairwise and in order, so a change of color or width alone
    // counts as the same. An empty list on either side counts as different. Example: old [[A,B]]
    // and new [[A,B]] gives true; new [[A,B],[C,D]] fails the size check and gives false.
    private boolean isSamePolylineOptions(List<PolylineOptions> options) {
        if (ListUtils.isEmpty(this.polylineOptions) || ListUtils.isEmpty(options) || (this.polylineOptions.size() != options.size())) {
            return false;
        }
        for (int i = 0; i < this.polylineOptions.size(); ++i) {
            if (!this.polylineOptions.get(i).getPoints().equals(options.get(i).getPoints())) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldShowPickupRipple() {
        // resolveOrElse turns any failure while reading the view model into false, so a missing
        // value never throws here.
        boolean isRouteVisible = (boolean) ObjectUtils.resolveOrElse(this::isRouteVisible, false);
        MarkerOptions pickupMarkerOptions = buildMarkerOptions(MarkerType.PICKUP_MARKER);
        return isRouteVisible && pickupMarkerOptions != null && pickupMarkerOptions.getPosition() != null;
    }

    // Declared to throw so it fits Callable; subscribeRoute runs it on the computation scheduler.
    private List<PolylineOptions> getRoutePolylineOptions() throws Exception {
        return getBookingMarkersViewModel().getValue().getGeodesicPolylines();
    }

    // Runs on the main thread as the subscriber of subscribeRoute and records the origin and
    // destination before drawing.
    private void applyDestinationRoute(List<PolylineOptions> polylineOptions) throws Exception {
        originLocation = getMarkersViewState().getMarkerPosition(MarkerType.ORIGIN_MARKER);
        destinationLocation = getMarkersViewState().getMarkerPosition(MarkerType.DESTINATION_MARKER);
        drawRoutes(polylineOptions);
    }

    private List<PolylineOptions> getPickupPolylineOptions() throws Exception {
        return getBookingMarkersViewModel().getValue().getOriginPickupPolylines();
    }

    // Same flow as applyDestinationRoute, but it targets the pickup marker and then puts an arrow
    // at the end of the last polyline.
    private void applyPickupRoute(List<PolylineOptions> polylineOptions) throws Exception {
        originLocation = getMarkersViewState().getMarkerPosition(MarkerType.ORIGIN_MARKER);
        destinationLocation = getMarkersViewState().getMarkerPosition(MarkerType.PICKUP_MARKER);
        drawRoutes(polylineOptions);

        if (!ListUtils.isEmpty(polylineOptions)) {
            // Only the last polyline gets the arrow, and it needs at least two points. Example:
            // for points P1, P2, P3 the heading runs from P2 to P3 and the marker sits at P3.
            PolylineOptions option = polylineOptions.get(polylineOptions.size() - 1);
            List<LatLng> points = option.getPoints();
            if (points != null && points.size() >= 2) {
                // The cast assumes the resource is a bitmap drawable; its bitmap becomes the
                // marker icon below.
                BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.geodesic_line_end);
                drawable.setTint(ContextCompat.getColor(getContext(), R.color.proposal_main_text_color));
                // The heading is taken from the last two points, so the arrow points along the
                // final segment.
                double heading = SphericalUtil.computeHeading(points.get(points.size() - 2), points.get(points.size() - 1));
                // The previous arrow is removed first, so at most one arrow exists at a time.
                if (arrowMarker != null) {
                    arrowMarker.remove();
                }
                // A centered anchor makes the rotation turn about the route's end point.
                arrowMarker = googleMap.addMarker(new MarkerOptions()
                        .position(points.get(points.size() - 1))
                        .rotation((float) heading)
                        .draggable(false)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(drawable.getBitmap())));
            }
        }
    }

    private Boolean isRouteVisible() {
        return getBookingMarkersViewModel().getValue().isPrescheduleAccepting();
    }

    // These line-action getters throw when the view model has no value; refreshRouteState wraps
    // them in resolveOrNull.
    private GeodesicLineAction getOriginLineAction() {
        return getBookingMarkersViewModel().getValue().getOriginPickupLineAction();
    }

    private GeodesicLineAction getDestinationLineAction() {
        return getBookingMarkersViewModel().getValue().getOriginDestinationLineAction();
    }

    // Runs on the main thread with the holes computed for the viewport. Holes are replaced only
    // when they differ, and nothing happens when no main polygon is drawn.
    private void applyPolygonHoles(PolygonData polygonData) throws Exception {
        if (polygon != null && !ListUtils.safeEquals(polygon.getHoles(), polygonData.getHoles())) {
            polygon.setHoles(polygonData.getHoles());
        }
    }

    // Precondition: no marker of this type exists yet. getMarkerAction returns ADD only in that
    // case, so updateMarkers meets it.
    private void addMarker(MarkerType markerType) throws IllegalStateException {
        if (markers.containsKey(markerType)) {
            throw new IllegalStateException(String.format("addMarker was called for %1$s, but such marker already exists", markerType.name()));
        }

        MarkerOptions markerOptions = buildMarkerOptions(markerType);

        Marker marker = googleMap.addMarker(markerOptions);
        markers.put(markerType, marker);
        logger.debug("addMarker " + markerType);
    }

    // Because instanceof is used, any subclass of IdleState or ProposalState collapses to that
    // family; every other state maps to BaseRiderTripState.
    private Class<? extends BaseRiderTripState> getCurrentStateParent() {
        if (getBookingMarkersViewModel().getValue().getCurrentState() instanceof IdleState) {
            return IdleState.class;
        } else if (getBookingMarkersViewModel().getValue().getCurrentState() instanceof ProposalState) {
            return ProposalState.class;
        } else {
            return BaseRiderTripState.class;
        }
    }

    /**
     * Gets the bottom padding (length in pixels) of the Google Maps attribution view.
     */
    private int getGoogleWatermarkBottomPadding() {
        try {
            // Any failure, such as no view with that tag or layout params without margins, gives
            // 0.
            return ((ViewGroup.MarginLayoutParams) findViewWithTag("GoogleWatermark").getLayoutParams()).bottomMargin;
        } catch (Throwable t) {
            return 0;
        }
    }

    // ArgbEvaluator blends each color channel separately, and every frame writes the blended color
    // into the polygon's fill over 400 ms.
    private void animatePolygonFill(int start, int end, Polygon targetPolygon) {
        ValueAnimator backgroundColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), start, end);
        backgroundColorAnimation.setDuration(ANIMATION_DURATION_MAPS_COLOR);
        backgroundColorAnimation.addUpdateListener(animator -> targetPolygon.setFillColor((int) animator.getAnimatedValue()));
        backgroundColorAnimation.start();
    }

    // The map is stored and the cancel listener bound before the caller's callback runs, so the
    // callback can already use map-dependent methods.
    private void onMapReady(OnMapReadyCallback onMapReadyCallback, GoogleMap googleMap) {
        this.googleMap = googleMap;
        bindCameraMoveCanceled(googleMap);

        onMapReadyCallback.onMapReady(googleMap);
    }

    // Picks the update from the number of locations. With none, both scroll offsets give a scroll,
    // otherwise a position with nothing set. One location gives a position update, and two or more
    // give a bounds fit. Example: locations [A, B] leads to buildBoundsUpdate.
    private CameraUpdate buildCameraUpdate(@NonNull CameraAnimationParams animationParams) {

        if (ListUtils.isEmpty(animationParams.getLocations())) {
            if (animationParams.getScrollByX() != null && animationParams.getScrollByY() != null) {
                return buildScrollUpdate(animationParams);
            }

            return CameraUpdateFactory.newCameraPosition(CameraPosition.builder().build());
        } else if (ListUtils.safeSize(animationParams.getLocations()) == 1) {
            return buildPositionUpdate(animationParams);
        } else {
            return buildBoundsUpdate(animationParams);
        }
    }

    private CameraUpdate buildBoundsUpdate(@NonNull CameraAnimationParams animationParams) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng latLang : animationParams.getLocations()) {
            builder.include(latLang);
        }

        LatLngBounds bounds = builder.build();
        // A non-zero boundSize fits the bounds into a square of that many pixels. Zero uses the
        // form based on the map's own size, which the Maps SDK allows only after layout. Either
        // way, offset is the padding.
        return animationParams.getBoundSize() != 0
                ? CameraUpdateFactory.newLatLngBounds(bounds, animationParams.getBoundSize(), animationParams.getBoundSize(), animationParams.getOffset())
                : CameraUpdateFactory.newLatLngBounds(bounds, animationParams.getOffset());
    }

    private CameraUpdate buildScrollUpdate(@NonNull CameraAnimationParams animationParams) {
        return CameraUpdateFactory.scrollBy(animationParams.getScrollByX(), animationParams.getScrollByY());
    }

    // Target comes from the first location; bearing, tilt and zoom are set only when non-null.
    private CameraUpdate buildPositionUpdate(@NonNull CameraAnimationParams animationParams) {
        CameraPosition.Builder cameraPositionBuilder = CameraPosition.builder();

        if (animationParams.getLocations().get(0) != null) {
            cameraPositionBuilder.target(animationParams.getLocations().get(0));
        }

        if (animationParams.getBearing() != null) {
            cameraPositionBuilder.bearing(animationParams.getBearing());
        }

        if (animationParams.getTilt() != null) {
            cameraPositionBuilder.tilt(animationParams.getTilt());
        }

        if (animationParams.getZoom() != null) {
            cameraPositionBuilder.zoom(animationParams.getZoom());
        }

        return CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());
    }

    // Unlike updateMarker, a missing marker only logs a warning, so extra REMOVE calls do no harm.
    private void removeMarker(MarkerType markerType) throws IllegalStateException {
        Marker marker = markers.get(markerType);
        if (marker == null) {
            logger.warning("marker is null " + markerType);
            return;
        }

        marker.remove();
        markers.remove(markerType);
        logger.debug("removeMarker " + markerType);
    }

    // The entry stays in markers, so hasMarker remains true and later passes treat the marker as
    // existing.
    private void hideMarker(MarkerType markerType) throws IllegalStateException {
        if (markers.containsKey(markerType)) {
            Marker marker = markers.get(markerType);
            if (marker != null) {
                // The ripple replaces the pickup marker visually, so the marker is hidden.
                marker.setVisible(false);
            }
            logger.debug("hideMarker " + markerType);
        }
    }

    private boolean hasMarker(MarkerType markerType) {
        return markers.containsKey(markerType);
    }

    // Unlike applyStyleColor, an empty style color falls back to disableColor; a color that fails
    // to parse is logged and leaves the line unchanged.
    private void applyPolylineColor(Polyline polyline, PolylineStyle polylineStyle, int disableColor) {
        String color = polylineStyle.getColor();

        if (!TextUtils.isEmpty(color)) {
            try {
                polyline.setColor(Color.parseColor(color));
            } catch (Exception e) {
                logger.error("Failed to parse polyline color: " + color);
            }
        } else {
            polyline.setColor(disableColor);
        }
    }

    // Always leaves polylines and holePolygons non-null and empty; the main polygon is removed
    // from the map.
    private void clearOverlays() {
        if (polygon != null) {
            polygon.remove();
        }

        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }

        polylines = new ArrayList<>();

        if (holePolygons != null) {
            for (Polygon polygon : holePolygons) {
                polygon.remove();
            }
        }
        holePolygons = new ArrayList<>();
    }

    private void applyStyleColor(PolylineOptions polylineOptions, PolylineStyle polylineStyle, boolean enable) {
        String color = polylineStyle.getColor();
        // When disabled or empty, the model color already set on the options stays.
        if (TextUtils.isEmpty(color) || !enable) {
            return;
        }
        try {
            polylineOptions.color(Color.parseColor(color));
        } catch (Exception e) {
            logger.error("Failed to parse polyline color: " + color);
        }
    }

    private void applyStylePattern(PolylineOptions polylineOptions, PolylineStyle polylineStyle) {
        String patternDescription = polylineStyle.getPattern();

        List<PatternItem> pattern = null;
        // Only the DOT pattern is recognized; any other value leaves the line solid.
        if (PolylineStyle.PolylinePattern.DOT.name().equals(patternDescription)) {
            pattern = Collections.singletonList(new Dot());
        }

        if (!ListUtils.isEmpty(pattern)) {
            polylineOptions.pattern(pattern);
        }
    }

    private void applyStyleThickness(PolylineOptions polylineOptions, PolylineStyle style) {
        // resolveOrNull yields null when the thickness object is absent, in which case the model
        // width stays.
        Integer width = via.rider.infra.utils.ObjectUtils.resolveOrNull(() -> style.getThickness().getGoogleMaps());
        if (width != null) {
            polylineOptions.width(width);
        }
    }

    private void dispatchCameraMoveCanceled(GoogleMap googleMap) {
        dispatchMapMoveEvent(MapMoveCanceledEvent.class, googleMap);
    }

    private void dispatchMapMoveEvent(Class<? extends BaseMapMoveEvent> eventClazz, @NonNull GoogleMap googleMap) {
        // The payload is the camera position at the moment of dispatch.
        RiderStateMachine.getInstance().dispatch(new Event.Builder(eventClazz).setPayload(googleMap.getCameraPosition()));
    }

    // Only an active request is disposed and cleared; an already disposed reference stays in the
    // field.
    private void cancelPendingRequest() {
        if (pendingRequest != null && !pendingRequest.isDisposed()) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
    }

    // True only when the outlines are unchanged, the fill or polyline color resource changed and
    // both overlays are drawn. Example: same polygons, new fill resource, polygon present,
    // polylines non-empty gives true, so colors animate in place.
    private boolean shouldRedrawOverlays(PolygonUIModel newPolygonUIModel) {
        if (newPolygonUIModel != null && polygonUIModel != null) {
            boolean isPolygonFillColorChanged = newPolygonUIModel.getColorPolygonFillRes() != polygonUIModel.getColorPolygonFillRes();
            boolean isPolylineColorChanged = newPolygonUIModel.getColorPolylineRes() != polygonUIModel.getColorPolylineRes();
            boolean isPolygonChanged = !ListUtils.safeEquals(newPolygonUIModel.getPolygons(), polygonUIModel.getPolygons());
            return !isPolygonChanged && (isPolygonFillColorChanged || isPolylineColorChanged) && polygon != null && !ListUtils.isEmpty(polylines);
        }
        return false;
    }

    // The callable runs on the computation scheduler and the consumer on the main thread; storing
    // the result through setPendingRequest cancels any earlier route request.
    private void subscribeRoute(Callable<List<PolylineOptions>> action, Consumer<List<PolylineOptions>> route) {
        setPendingRequest(Single.fromCallable(action)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(route));
    }

    // Projects the pickup position to screen pixels, posts it as a PointEvent on the event bus and
    // hides the marker. It runs on each camera idle, so the point follows the current projection.
    // Any failure is logged.
    private void showPickupRipple() {
        try {
            if (shouldShowPickupRipple()) {
                MarkerType type = MarkerType.PICKUP_MARKER;
                MarkerOptions options = buildMarkerOptions(type);

                Projection projection = googleMap.getProjection();
                Point point = projection.toScreenLocation(options.getPosition());
                ViaRiderApplication.getInstance().getEventBus().post(new PointEvent(point));
                hideMarker(type);
            }
        } catch (Exception e) {
            logger.error("Failed to showPickupRippleAnimation", e);
        }
    }

    private void setPendingRequest(io.reactivex.disposables.Disposable pendingRequest) {
        cancelPendingRequest();
        this.pendingRequest = pendingRequest;
    }

    // Decision table: visible with an entry gives UPDATE, hidden with an entry gives REMOVE,
    // visible without one gives ADD, and hidden without one gives NONE. isMarkerOwnedByState also
    // requires an existing entry.
    @NonNull
    private MarkerAction getMarkerAction(MarkerType markerType) {
        boolean isVisible = getMarkersViewState().isMarkerVisible(markerType);

        //we should update marker even if we didn't add it but it's belonged to new state
        if (isVisible && (hasMarker(markerType) || isMarkerOwnedByState(markerType))) {
            return MarkerAction.UPDATE;
        }

        if (!isVisible && markers.containsKey(markerType)) {
            return MarkerAction.REMOVE;
        }

        if (isVisible && !markers.containsKey(markerType)) {
            return MarkerAction.ADD;
        }

        return MarkerAction.NONE;
    }

    // Throws when no marker exists. Only the properties that differ are written, while the icon is
    // always set again.
    private void updateMarker(MarkerType markerType) throws IllegalStateException {
        MarkerOptions newMarkerOptions = buildMarkerOptions(markerType);
        Marker marker = markers.get(markerType);
        if (marker == null) {
            throw new IllegalStateException(String.format("updateMarker was called for %1$s, but none existed", markerType.name()));
        }
        if (newMarkerOptions != null) {
            if (marker.getAlpha() != newMarkerOptions.getAlpha()) {
                marker.setAlpha(newMarkerOptions.getAlpha());
            }

            if (marker.getPosition() != newMarkerOptions.getPosition()) {
                marker.setPosition(newMarkerOptions.getPosition());
            }

            if (marker.getRotation() != newMarkerOptions.getRotation()) {
                marker.setRotation(newMarkerOptions.getRotation());
            }

            if (!TextUtils.equals(marker.getSnippet(), newMarkerOptions.getSnippet())) {
                marker.setSnippet(newMarkerOptions.getSnippet());
            }

            if (!TextUtils.equals(marker.getTitle(), newMarkerOptions.getTitle())) {
                marker.setTitle(newMarkerOptions.getTitle());
            }

            if (marker.getZIndex() != newMarkerOptions.getZIndex()) {
                marker.setZIndex(newMarkerOptions.getZIndex());
            }

            marker.setIcon(newMarkerOptions.getIcon());

            logger.debug("updateMarker " + markerType);
        }
    }

    // Returns null when the view state has no options for the type; otherwise the type's icon is
    // attached first.
    @Nullable
    private MarkerOptions buildMarkerOptions(MarkerType markerType) {
        MarkerOptions markerOptions = getMarkersViewState().getMarkerOptions(markerType);
        if (markerOptions != null) {
            markerOptions.icon(getMarkersViewState().getMarkerIcon(markerType));
        }
        return markerOptions;
    }

    // Every border line first takes the model color. While the camera is in the service zone,
    // styled lines then take their style color, or the dim border color when the style has none.
    private void updatePolylineColors() {
        for (Polyline polyline : polylines) {
            polyline.setColor(polygonUIModel.getColorPolyline(getContext()));
        }
        if (polygonUIModel.isCameraInServiceZone()) {
            for (ServicePolyline routeLine : routeLines) {
                Polyline polyline = routeLine.getPolyline();
                String style = routeLine.getStyle();
                if (polyline != null && !TextUtils.isEmpty(style) && polygonUIModel.getStyleInfo().containsKey(style)) {
                    PolylineStyle polylineStyle = polygonUIModel.getStyleInfo().get(style);
                    if (polylineStyle != null) {
                        applyPolylineColor(polyline, polylineStyle, ContextCompat.getColor(getContext(), R.color.dim_map_border_color));
                    }
                }
            }
        }
    }

    // Walks every MarkerType, so a marker whose type the state no longer shows gets removed. NONE
    // needs no case.
    private void updateMarkers() {
        for (MarkerType markerType : MarkerType.values()) {
            MarkerAction action = getMarkerAction(markerType);
            switch (action) {
                case ADD:
                    addMarker(markerType);
                    break;
                case REMOVE:
                    removeMarker(markerType);
                    break;
                case UPDATE:
                    updateMarker(markerType);
                    break;
            }
        }
    }

    // Needs polygon to be non-null, which shouldRedrawOverlays ensures. Excluded polygons animate
    // from the main polygon's current fill, not their own.
    private void animatePolygonColors() {
        int fillColorFrom = polygon.getFillColor();
        int fillColorTo = polygonUIModel.getColorPolygonFill(getContext());
        animatePolygonFill(fillColorFrom, fillColorTo, polygon);
        if (holePolygons != null) {
            for (Polygon polygon : holePolygons) {
                animatePolygonFill(fillColorFrom, fillColorTo, polygon);
            }
        }
    }

    // The visible bounds are computed on the calling thread, the holes are filtered on the
    // computation scheduler, and applyPolygonHoles runs on the main thread.
    private void requestPolygonHoles() {
        if (ListUtils.isEmpty(polygonUIModel.getPolygons())) {
            return;
        }

        LatLngBounds cameraFovBounds = new ViewportPolygonFilter()
                .computeVisibleBounds(googleMap, getDisplay());

        disposables.add(new ViewportPolygonFilter().loadPolygons(polygonUIModel.getHoles(), cameraFovBounds, polygonUIModel.getPolylines())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(polygonData -> applyPolygonHoles(polygonData)));
    }

    // The finished event is sent unless suppressed. The flag is reset either way, so suppression
    // covers one event. Then holes reload for the new viewport and the ripple is placed again.
    @Override
    public void onCameraIdle() {
        if (!ignoreCameraEvents) {
            dispatchMapMoveEvent(MapMoveFinishedEvent.class, googleMap);
        }
        ignoreCameraEvents = false;
        if (polygonUIModel != null && polygonUIModel.isVisible()) {
            requestPolygonHoles();
        }
        showPickupRipple();
    }

    public boolean isMarkerOwnedByState(MarkerType markerType) {
        // Example: the recorded family is ProposalState and the current state is a ProposalState
        // subclass, so an existing marker counts as owned.
        return markers.containsKey(markerType) && currentStateClass != null && currentStateClass.isAssignableFrom(bookingMarkersViewModel.getValue().getCurrentState().getClass());
    }

    // Markers update first. A null action is not NONE, so routes change unless both actions are
    // NONE. An origin SHOW takes priority over a destination SHOW, and any other mix clears the
    // routes. currentStateClass is recorded last, so ownership checks during this pass still use
    // the previous family.
    public void refreshRouteState() {
        this.updateMarkers();

        GeodesicLineAction originLineAction = ObjectUtils.resolveOrNull(this::getOriginLineAction);
        GeodesicLineAction destinationLineAction = ObjectUtils.resolveOrNull(this::getDestinationLineAction);

        if (!GeodesicLineAction.NONE.equals(originLineAction) || !GeodesicLineAction.NONE.equals(destinationLineAction)) {
            if (GeodesicLineAction.SHOW.equals(originLineAction)) {
                refreshPickupRoute();
            } else if (GeodesicLineAction.SHOW.equals(destinationLineAction)) {
                refreshDestinationRoute();
            } else {
                clearRoutes();
            }
        }

        currentStateClass = getCurrentStateParent();
    }

    @Override
    public void onChanged(@Nullable CameraAnimationParams cameraAnimationParams) {
        // A null value is ignored, so no camera move or pending event happens.
        if (cameraAnimationParams == null) {
            return;
        }
        // The queued event, with its payload if one is set, goes out once the camera settles,
        // whether the animation finishes or is cancelled.
        Runnable dispatch = () -> {
            if (cameraAnimationParams.getPendingEventClazz() != null) {
                Event.Builder builder = new Event.Builder(cameraAnimationParams.getPendingEventClazz());
                if (cameraAnimationParams.getEventPaylod() != null) {
                    builder.setPayload(cameraAnimationParams.getEventPaylod());
                }
                RiderStateMachine.getInstance().dispatch(builder);
            }
        };
        GoogleMap.CancelableCallback mapsCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                dispatch.run();
            }

            @Override
            public void onCancel() {
                dispatch.run();
            }
        };
        if (cameraAnimationParams.isAnimate()) {
            // A custom duration is used only when present and positive; otherwise the Maps SDK
            // default animation time applies.
            if (cameraAnimationParams.getAnimationDuration() != null && cameraAnimationParams.getAnimationDuration() > 0) {
                googleMap.animateCamera(buildCameraUpdate(cameraAnimationParams), cameraAnimationParams.getAnimationDuration(), mapsCallback);
            } else {
                googleMap.animateCamera(buildCameraUpdate(cameraAnimationParams), mapsCallback);
            }
        } else {
            // A plain move completes at once, so the pending event is dispatched right away.
            googleMap.moveCamera(buildCameraUpdate(cameraAnimationParams));
            mapsCallback.onFinish();
        }
    }

    // The MapView needs the host's lifecycle forwarded through these onMap* methods.
    public void onMapCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    // Also disposes every hole subscription and any route request still pending.
    public void onMapDestroy() {
        mapView.onDestroy();
        disposables.dispose();
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }
    }

    public MutableLiveData<ProposalMapViewModel> getBookingMarkersViewModel() {
        return bookingMarkersViewModel;
    }

    public MarkersViewState getMarkersViewState() {
        return markersViewState;
    }

    public void refreshDestinationRoute() {
        // Skips the request when origin and destination still match the recorded endpoints;
        // otherwise the route is computed off the main thread.
        if (ObjectUtils.safeEquals(originLocation, getMarkersViewState().getMarkerPosition(MarkerType.ORIGIN_MARKER))
                && ObjectUtils.safeEquals(destinationLocation, getMarkersViewState().getMarkerPosition(MarkerType.DESTINATION_MARKER))) {
            return;
        }
        subscribeRoute(this::getRoutePolylineOptions, this::applyDestinationRoute);
    }

    // Only TOP and BOTTOM are handled; other types and every entry before the map is set are
    // ignored. Returns true if any side changed. Example: bottom 0, then [BOTTOM 120] sets padding
    // (0,0,0,120) and returns true; the same call again returns false.
    public boolean setMapPadding(@Nullable Dimension... paddings) {
        boolean isPaddingChanged = false;

        if (paddings == null || paddings.length <= 0) {
            return isPaddingChanged;
        }

        for (Dimension padding : paddings) {
            switch (padding.getType()) {
                case BOTTOM:
                    if (mapPaddingBottom == padding.getValue() || googleMap == null) {
                        break;
                    }
                    isPaddingChanged = true;
                    mapPaddingBottom = padding.getValue();
                    googleMap.setPadding(mapPaddingLeft, mapPaddingTop, mapPaddingRight, mapPaddingBottom);
                    logger.debug("setPadding mMapPaddingBottom: " + mapPaddingBottom);
                    break;
                case TOP:
                    if (mapPaddingTop == padding.getValue() || googleMap == null) {
                        break;
                    }
                    isPaddingChanged = true;
                    mapPaddingTop = padding.getValue();
                    googleMap.setPadding(mapPaddingLeft, mapPaddingTop, mapPaddingRight, mapPaddingBottom);
                    logger.debug("setPadding mMapPaddingTop: " + mapPaddingTop);
                    break;
            }
        }
        return isPaddingChanged;
    }

    public void refreshPickupRoute() {
        // Same skip rule as refreshDestinationRoute, with the pickup marker as the far end.
        if (ObjectUtils.safeEquals(originLocation, getMarkersViewState().getMarkerPosition(MarkerType.ORIGIN_MARKER))
                && ObjectUtils.safeEquals(destinationLocation, getMarkersViewState().getMarkerPosition(MarkerType.PICKUP_MARKER))) {
            return;
        }
        subscribeRoute(this::getPickupPolylineOptions, this::applyPickupRoute);
    }

    public void onMapLowMemory() {
        mapView.onLowMemory();
    }

    public void onMapPause() {
        mapView.onPause();
    }
    /**
     * Suppressing next camera move event. Should be used for cases, when we want all event listeners except movement stateMachine.
     */
    public void suppressNextCameraEvent() {
        // Lasts for one idle or cancel callback only; onCameraMoveStarted is not affected.
        this.ignoreCameraEvents = true;
    }
    public void onMapResume() {
        mapView.onResume();
    }

    public void onMapSaveState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onMapStart() {
        mapView.onStart();
    }

    public void onMapStop() {
        mapView.onStop();
    }
    // Honours the one-shot flag and then resets it.
    @Override
    public void onCameraMoveCanceled() {
        if (!ignoreCameraEvents) {
            dispatchMapMoveEvent(MapMoveCanceledEvent.class, googleMap);
        }
        ignoreCameraEvents = false;
    }

    // Sent on every start, whatever the reason or ignoreCameraEvents.
    @Override
    public void onCameraMoveStarted(int reason) {
        dispatchMapMoveEvent(MapMoveStartedEvent.class, googleMap);
    }

    // Cancels the route in flight, and resetting both endpoints to null makes the next refresh
    // request a route again.
    public void clearRoutes() {
        cancelPendingRequest();
        originLocation = null;
        destinationLocation = null;
        polylineOptions.clear();
        if (this.routePolylines != null && !this.routePolylines.isEmpty()) {
            for (Polyline routePolyline : this.routePolylines) {
                routePolyline.remove();
            }
            this.routePolylines.clear();
        }
        if (arrowMarker != null) {
            arrowMarker.remove();
            arrowMarker = null;
        }
    }

    public void setBookingMarkersViewModel(MutableLiveData<ProposalMapViewModel> viewModel) {
        logger.debug("CustomMapView: setBookingMarkersViewModel");
        bookingMarkersViewModel = viewModel;
    }

    // Unlike onMapReady, this does not bind the camera-cancel listener.
    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Nullable
    @Override
    public List<Dimension> getDimensions() {
        // Reports no dimensions to DimensionsProvider callers.
        return null;

    }

    public void setListeners(InverseBindingListener inverseBindingListener) {
        this.inverseBindingListener = inverseBindingListener;
    }

    // With no map yet the state is only stored and is applied at the next refreshRouteState.
    public void setMarkersViewState(@NonNull MarkersViewState markersViewState) {
        logger.debug("CustomMapView: setMarkersViewState");
        this.markersViewState = markersViewState;
        if (googleMap != null) {
            refreshRouteState();
        }
    }

    @SuppressLint("MissingPermission")
    public void setMyLocationDotVisibility(boolean isVisible) {
        logger.debug("Change my location dot visibility = " + isVisible);
        // Without a map or location permission the request is ignored, with no error.
        if (googleMap != null && PermissionUtils.hasPermissions(getContext(), PermissionUtils.LOCATION_PERMISSIONS)) {
            googleMap.setMyLocationEnabled(isVisible);
        }
    }

    public void setPolygonUIModel(PolygonUIModel polygonUIModel) {
        // An equal model changes nothing on the map.
        if (Objects.equals(polygonUIModel, this.polygonUIModel)) {
            return;
        }

        // Computed before the field is replaced, because it compares the old model with the new
        // one. A color-only change animates in place; anything else redraws and reloads holes.
        boolean shouldRedrawOverlays = shouldRedrawOverlays(polygonUIModel);
        this.polygonUIModel = polygonUIModel;

        if (shouldRedrawOverlays) {
            animatePolygonColors();
            updatePolylineColors();
        } else {
            drawOverlays();

            if (googleMap != null && polygonUIModel != null) {
                requestPolygonHoles();
            }
        }
    }

    public void loadMap(@NonNull OnMapReadyCallback callback) {
        // The map arrives asynchronously; the callback runs only after onMapReady has stored the
        // map.
        mapView.getMapAsync((@NonNull GoogleMap googleMap) -> onMapReady(callback, googleMap));
    }

    // NONE leaves routes untouched, SHOW draws the matching route and HIDE clears routes through
    // refreshRouteState.
    public enum GeodesicLineAction {NONE, SHOW, HIDE}

    // Outcome of getMarkerAction for one marker type, carried out by updateMarkers.
    private enum MarkerAction {NONE, ADD, REMOVE, UPDATE}
}
