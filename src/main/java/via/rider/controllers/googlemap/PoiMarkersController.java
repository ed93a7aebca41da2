/*
 * Places and refreshes Google Map markers for points of interest whose data, markers, caches and
 * merge records live in the shared PoiDataRepository singleton. A new POI list from the
 * repository's live data, or a camera change, runs updatePoiMarkersOnCameraChange. It keeps the
 * visible POIs inside the optional service area, projects them to screen points, clears the merge
 * record, and then, by zoom, removes every marker, merges overlapping POIs or shows them all.
 * updateVisiblePois then removes markers outside the kept list and adds or re-icons the rest with
 * staggered fade-ins. setPoiMarkersVisible sets the flag that gates the POI zoom and fades
 * existing markers in or out.
 */
package via.rider.controllers.googlemap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import hall.georgia.R;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.ServiceAreaChecker;
import via.rider.components.map.PoiIconMarkerView;
import via.rider.components.map.PoiMarkerView;
import via.rider.components.map.PoiTextMarkerView;
import via.rider.dialog.PoiSelectionDialog;
import via.rider.dialog.PoiSelectionDialog2;
import via.rider.frontend.entity.location.PoiType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.LocationSelectionState;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.BitmapUtils;
import via.rider.util.FontLoader;
import via.rider.util.GeoUtils;

/**
 * Uses the activity and map held by BaseMapController, and creates every marker and icon view on
 * the main thread.
 */
public class PoiMarkersController extends BaseMapController {
    private static final ViaLogger LOG = ViaLogger.getLogger(PoiMarkersController.class);
    /**
     * Only one refresh pipeline is live at a time, because each camera change disposes the
     * previous subscription before storing the new one.
     */
    private Disposable poiUpdateSubscription;
    private FeatureToggleRepository featureToggleRepository;
    /**
     * False until setPoiMarkersVisible(true) is called, so isAtPoiZoom stays false and markers are
     * added hidden until then.
     */
    private boolean poiMarkersVisible;

    public PoiMarkersController(Activity activity, GoogleMap googleMap) {
        super(activity, googleMap);
        // The cast requires the activity to be a LifecycleOwner; the observer is bound to its
        // lifecycle, and each emitted list goes to onPoiListUpdated.
        ViaRiderApplication.getInstance().getRepositoryManager().getPoiRepository().getPoiListAsync().observe((LifecycleOwner) activity, list -> onPoiListUpdated(list));
        featureToggleRepository = new FeatureToggleRepository(activity);
    }

    /**
     * Cache key for rendered POI icons: POIs with equal colors, type, merge count and on-map text
     * share one BitmapDescriptor.
     */
    public static class PoiIconKey {

        private final String text;
        private final Integer secondaryColor;
        private final Integer mainColor;
        private final PoiType poiType;
        private final Integer count;

        /**
         * Any argument may be null; createColoredPoiIcon passes null text for icon POIs and for
         * text POIs with empty text.
         */
        public PoiIconKey(Integer mainColor, Integer secondaryColor, PoiType theme, Integer count, String text) {
            this.mainColor = mainColor;
            this.secondaryColor = secondaryColor;
            this.poiType = theme;
            this.count = count;
            this.text = text;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || PoiIconKey.class != o.getClass()) return false;
            PoiIconKey that = (PoiIconKey) o;
            return Objects.equals(mainColor, that.mainColor) &&
                    Objects.equals(secondaryColor, that.secondaryColor) &&
                    Objects.equals(count, that.count) &&
                    poiType == that.poiType &&
                    Objects.equals(text, that.text);
        }

        @Override
        public int hashCode() {
            // Hashes only colors and type, a subset of what equals compares, so keys differing
            // only in count or text share a bucket but stay distinct.
            return Objects.hash(mainColor, secondaryColor, poiType);
        }
    }

    private boolean isZoomBelowMid() {
        // Below the mid zoom, POIs are drawn as tinted dots, and getMergeDistance picks the
        // smaller distance of 30.
        return map.getCameraPosition().zoom < PlatformConfigManager.LocationManagerHelper.getClusteringZoom().getMidZoom();
    }

    private boolean isZoomBelowMaximum() {
        // At or above the maximum clustering zoom, mergeOrShowPois shows all visible POIs without
        // merging.
        return map.getCameraPosition().zoom < PlatformConfigManager.LocationManagerHelper.getClusteringZoom().getMaximumZoom();
    }

    @SuppressLint("CheckResult")
    private Completable mergePoiMarkersAsync(List<LatLng> sortedPoisToShow, Map<LatLng,
            Point> poiScreenPoints) {
        // Read before switching threads, since it depends on the current camera position.
        int clusteringDistance = getMergeDistance();
        // Filtering runs on the computation scheduler; the kept list returns to the main thread
        // before updateVisiblePois touches markers.
        return Observable.fromCallable(() -> filterLocations(sortedPoisToShow, poiScreenPoints, clusteringDistance))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::updateVisiblePois);
    }

    private boolean isAtPoiZoom() {
        // Needs both the visibility flag and a zoom at or above the minimum clustering zoom; with
        // the flag off the result is false at any zoom.
        return poiMarkersVisible &&
                map.getCameraPosition().zoom >= PlatformConfigManager.LocationManagerHelper.getClusteringZoom().getMinimumZoom();
    }

    private int getMergeDistance() {
        // Used as clusterRadius in isOverlapping, where it is divided by ten: 30 gives a factor of
        // 3 and 90 a factor of 9, so at mid zoom and above much farther-apart POIs count as
        // overlapping.
        int clusteringDistance = isZoomBelowMid() ? 30 : 90;
        return clusteringDistance;
    }

    private BitmapDescriptor getPoiIcon(LatLng position) {
        PoiDataRepository manager = PoiDataRepository.INSTANCE;
        PoiEntity poi = manager.getMapPoiEntities().get(position);
        // Dot icons are cached per parsed secondary color, so all dots of one color share a
        // descriptor built on first use.
        if (isZoomBelowMid()) {
            Integer color = ObjectUtils.resolveOrNull(() -> Color.parseColor(poi.getSecondaryColor()));
            if (color != null && manager.getColorToBitmapDescriptorMap().containsKey(color)) {
                return manager.getColorToBitmapDescriptorMap().get(color);
            }

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(BitmapUtils.createTintedBitmap(R.drawable.blue_dot, color,
                    ViaRiderApplication.getInstance()));
            manager.getColorToBitmapDescriptorMap().put(color, bitmap);
            return bitmap;
        } else {
            // The merge pass adds a location to the merged list once for each POI it absorbed, so
            // the badge count is those entries plus the POI itself; two absorbed neighbours give
            // 3.
            int count = Collections.frequency(manager.getMergedMarkersLocations(), position);
            count++;
            return createColoredPoiIcon(manager.getMapPoiEntities().get(position), count);
        }
    }

    /**
     * The kept list is sorted by the caller, and that order sets the fade-in sequence.
     */
    private Completable updateVisiblePois(List<LatLng> sortedPoisToShow) {
        Completable markersUpdate = Single.just(sortedPoisToShow)
                .map(poiLatLng -> {
                    final long DELAY_RANGE = 400;
                    List<Pair<LatLng, Integer>> pairs = new ArrayList<>();
                    int delay = 0;
                    for (LatLng latLng : sortedPoisToShow) {
                        pairs.add(new Pair<>(latLng, delay));
                        // The delay steps evenly across 400 ms: with 8 POIs the step is 50, giving
                        // 0, 50 … 350. Above 400 POIs the integer step is 0 and all fade in
                        // together; an empty list skips the loop, so there is no division by zero.
                        delay += (int) (DELAY_RANGE / sortedPoisToShow.size());
                    }
                    return pairs;
                })
                .flatMapCompletable(this::createMarkerUpdates)
                .doOnComplete(() -> {
                    // keep the result for future processing
                    PoiDataRepository manager = PoiDataRepository.INSTANCE;
                    // Replaced only after every marker update completes; onMarkerSelected uses
                    // this list to accept a tapped location.
                    manager.getPoiLocationsInVisibleRegion().clear();
                    manager.getPoiLocationsInVisibleRegion().addAll(sortedPoisToShow);
                });

        // Removal finishes before additions start, so markers created in this pass are never in
        // the snapshot removeStaleMarkers takes.
        return removeStaleMarkers(sortedPoisToShow, null).andThen(markersUpdate);
    }

    private BitmapDescriptor createColoredPoiIcon(PoiEntity poi, int count) {

        String text = poi.getShortDescription();

        // Built before the cache lookup; text goes into the key only for text-on-map POIs with
        // non-empty text, so icon POIs ignore their description.
        PoiIconKey bitmapDrawableKey = new PoiIconKey(
                ObjectUtils.resolveOrNull(() -> Color.parseColor(poi.getMainColor())),
                ObjectUtils.resolveOrNull(() -> Color.parseColor(poi.getSecondaryColor())),
                poi.getPoiType(),
                count,
                poi.isTextOnMap() ? (TextUtils.isEmpty(text) ? null : text) : null);

        PoiDataRepository manager = PoiDataRepository.INSTANCE;
        if (manager.getPoiColoredIconBitmapDescriptorMap().containsKey(bitmapDrawableKey)) {
            return manager.getPoiColoredIconBitmapDescriptorMap().get(bitmapDrawableKey);
        }

        // A text-on-map POI with empty text gets no view; a null descriptor is then cached under
        // its key and returned on later lookups.
        PoiMarkerView view = null;
        if (poi.isTextOnMap()) {
            if (!TextUtils.isEmpty(text)) {
                PoiTextMarkerView vv = new PoiTextMarkerView(activity);
                vv.setTvCount(count);
                vv.setText(text);
                // Text markers take parsed colors, main for text and secondary for background,
                // while icon markers below receive the raw color strings.
                vv.setMarkerTextColor(bitmapDrawableKey.mainColor);
                vv.setMarkerBackgroundColor(bitmapDrawableKey.secondaryColor);
                view = vv;
            }
        } else {
            PoiIconMarkerView vv = new PoiIconMarkerView(activity);
            vv.setTvCount(count);
            vv.setIcon(poi.getPoiType().getIconResId(), poi.getMainColor());
            vv.setIconBackground(poi.getPoiType().getIconBgResId(), poi.getSecondaryColor());
            view = vv;
        }

        // The view is rendered to a bitmap once; later POIs with an equal key reuse the cached
        // descriptor.
        BitmapDescriptor bitmap = view == null ? null : BitmapDescriptorFactory.fromBitmap(view.getBitmap());
        manager.getPoiColoredIconBitmapDescriptorMap().put(bitmapDrawableKey, bitmap);
        return bitmap;
    }

    private Single<List<LatLng>> getVisibleMapPoiLatLngs() {
        PoiDataRepository manager = PoiDataRepository.INSTANCE;
        // Keeps entities inside the visible region that updatePoiMarkersOnCameraChange stores,
        // which it sets before this runs.
        return Observable.fromIterable(manager.getMapPoiEntities().values())
                .map(PoiEntity::getLatLng)
                .filter(latLng -> manager.getVisibleRegion().contains(latLng))
                .toList();
    }

    /**
     * Projection depends on the live camera, so updateMarkersFromPoiList subscribes this call on
     * the main thread.
     */
    private Map<LatLng, Point> computeScreenPoints(List<LatLng> poisToRemoveIfLower) {
        Map<LatLng, Point> poiScreenPoints = new HashMap<>();
        for (LatLng latLng : poisToRemoveIfLower) {
            Point point = map.getProjection().toScreenLocation(latLng);
            poiScreenPoints.put(latLng, point);
        }
        return poiScreenPoints;
    }

    /**
     * Centers a rectangle on the screen point: text POIs use measured text plus padding, others
     * the type's icon size; a 40×20 icon at (100,200) gives (80,190,120,210). With no entity the
     * rectangle has zero size; with no screen point the result is null.
     */
    private Rect getPoiBounds(LatLng p, Map<LatLng, Point> poiScreenPoints) {
        Rect completeBounds = null;
        Point position = poiScreenPoints.get(p);

        int w = 0;
        int h = 0;
        PoiEntity obj = PoiDataRepository.INSTANCE.getMapPoiEntities().get(p);
        if (obj != null) {
            if (obj.isTextOnMap()) {
                Rect bounds = measureTextBounds(obj.getShortDescription());
                w = bounds.width();
                h = bounds.height();
            } else {
                PoiType poiType = obj.getPoiType();
                w = poiType.getIconWidth();
                h = poiType.getIconHeight();
            }
        }

        if (position != null) {
            // Integer halves, so an odd width of 41 spans only 40 pixels.
            int xX = w / 2;
            int yY = h / 2;
            completeBounds = new Rect(
                    position.x - xX,
                    position.y - yY,
                    position.x + xX,
                    position.y + yY);
        }
        return completeBounds;
    }

    private Rect measureTextBounds(String text) {

        // Measured with the regular typeface and the POI marker text size.
        Typeface typeface = FontLoader.getTypefaceById(ViaRiderApplication.getInstance(), R.string.typeface_regular);
        final float textSize = ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.poi_marker_text_size);

        Paint textPaint = new Paint();
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);

        Rect textBounds = new Rect();
        // Padding is added on every side, so 50-pixel text with padding 6 measures 62 wide.
        int padding = getResources().getDimensionPixelSize(R.dimen.poi_text_background_padding);
        // The short description must be non-null for text-on-map POIs, since its length is read
        // here.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        textBounds.set(textBounds.left - padding,
                textBounds.top - padding,
                textBounds.right + padding,
                textBounds.bottom + padding);
        return textBounds;
    }

    private boolean isPoiOverlapping(LatLng poiBase, LatLng poiCheck, Map<LatLng, Point> map, int clusterRadius) {

        // A null rectangle, from a location with no screen point, makes the check false.
        Rect baseRect = getPoiBounds(poiBase, map);
        Rect checkRect = getPoiBounds(poiCheck, map);
        return isOverlapping(baseRect, checkRect, clusterRadius);
    }

    /**
     * Overlap needs intersection on both axes, bottoms within a threshold, and left or right edges
     * within one; each threshold is (size/10)*(clusterRadius/10) in integer steps. A 60-wide r1 at
     * radius 30 allows 6*3 = 18 pixels between left edges.
     */
    private boolean isOverlapping(@Nullable Rect r1, @Nullable Rect r2, int clusterRadius) {

        boolean result = false;
        if (r1 != null && r2 != null) {
            boolean xSuf = false;
            // Strict comparisons, so rectangles that only share an edge do not intersect.
            if (r1.left < r2.right && r2.left < r1.right) {
                xSuf = true;
            }

            boolean xPrefix = false;
            if (xSuf) {
                // Left edges use r1's width, right edges r2's width, and bottoms r1's height, so
                // swapping the arguments can change the result.
                xPrefix = Math.abs(r2.left - r1.left) < (r1.right - r1.left) / 10 * (clusterRadius / 10);
            }

            boolean xPostfix = false;
            if (xSuf) {
                xPostfix = Math.abs(r2.right - r1.right) < (r2.right - r2.left) / 10 * (clusterRadius / 10);
            }

            boolean ySuf = false;
            if (r1.top < r2.bottom && r2.top < r1.bottom) {
                ySuf = true;
            }

            boolean bottomSuf = false;
            if (ySuf) {
                bottomSuf = Math.abs(r2.bottom - r1.bottom) < (r1.bottom - r1.top) / 10 * (clusterRadius / 10);
            }

            // A width or height under 10 gives a threshold of 0, which no absolute difference is
            // below, so such a side never matches; with height 20 at radius 30, bottoms 5 apart
            // pass and 8 apart fail.
            result = ySuf && bottomSuf && (xPrefix || xPostfix);
        }

        return result;
    }

    /**
     * Greedy pass in input order, each location checked against those already accepted. An
     * overlapping icon POI of the same type is absorbed into the earlier one. In an overlapping
     * pair where either is text-on-map, every text member is dropped. Overlapping icon POIs of
     * different types are both kept.
     */
    private List<LatLng> filterOverlappingLocations(List<LatLng> locations, Map<LatLng, Point> map, int clusterRadius) {

        List<LatLng> accepted = new ArrayList<>();
        for (LatLng poi : locations) {

            boolean add = true;
            List<LatLng> toRemove = new ArrayList<>();
            for (LatLng acceptedPoiLcoation : accepted) {

                PoiDataRepository manager = PoiDataRepository.INSTANCE;
                PoiEntity acceptedPoiEntity = manager.getMapPoiEntities().get(acceptedPoiLcoation);
                PoiEntity currentPoiEntity = manager.getMapPoiEntities().get(poi);
                // Locations without an entity never conflict and are always accepted.
                if (acceptedPoiEntity != null && currentPoiEntity != null) {

                    boolean isAcceptedPoiTextOnMap       = acceptedPoiEntity.isTextOnMap();
                    boolean isCurrentPoiTextOnMap        = currentPoiEntity.isTextOnMap();
                    boolean shouldAvoidOverlappingPolicy = isAcceptedPoiTextOnMap || isCurrentPoiTextOnMap;

                    boolean isSameCategory = acceptedPoiEntity.getPoiType().equals(currentPoiEntity.getPoiType());
                    boolean isOverlapping = isPoiOverlapping(poi, acceptedPoiLcoation, map, clusterRadius);
                    if (isOverlapping && (isSameCategory || shouldAvoidOverlappingPolicy)) {

                        if (!shouldAvoidOverlappingPolicy) {
                            // Repeated entries are intended; getPoiIcon counts them to size the
                            // badge.
                            manager.getMergedMarkersLocations().add(acceptedPoiLcoation);
                            add = false;
                            break;
                        }

                        // The accepted text POI is marked but the loop continues, so an icon POI
                        // overlapping a label is still compared with the rest and then kept while
                        // the label goes.
                        if (isAcceptedPoiTextOnMap) {
                            LOG.debug("samtest" + " " + "adding poisToRemove: " + acceptedPoiLcoation + " desc: " + acceptedPoiEntity.getShortDescription() + " textonmap:" + acceptedPoiEntity.isTextOnMap());
                            toRemove.add(acceptedPoiLcoation); // marked to be removed
                        }

                        if (isCurrentPoiTextOnMap) {
                            LOG.debug("samtest" + " " + "adding poisToRemove: " + poi + " desc: " + currentPoiEntity.getShortDescription() + " textonmap:" + currentPoiEntity.isTextOnMap());
                            // The current location is not in the accepted list, so marking it only
                            // stops it being added; both labels of an overlapping text pair
                            // disappear.
                            toRemove.add(poi); // marked to be removed
                            add = false;
                            break;
                        }
                    }
                }
            }

            if (add) {
                accepted.add(poi);
            }

            // Removals are applied after the inner loop so the accepted list is not changed while
            // being iterated.
            if (!toRemove.isEmpty()) {
                for (LatLng latLng : toRemove) {
                    LOG.debug("samtest" + " " + "removing: " + latLng);
                    accepted.remove(latLng);
                }
            }
        }
        return accepted;
    }

    /**
     * Raw-typed wrapper that mergePoiMarkersAsync uses as its callable; it forwards unchanged.
     */
    private List filterLocations(List list, Map map, int i) throws Exception {
        return filterOverlappingLocations(list, map, i);
    }

    private void addPoiMarker(LatLng location, long delay) {
        // The icon depends on the current zoom and the merge list, both read at creation time.
        Marker oneTimeMarker = map.addMarker(new MarkerOptions()
                .position(location)
                .zIndex(RiderConsts.fullAlpha)
                .anchor(0.5F, 0.5F)
                .icon(getPoiIcon(location)));

        PoiDataRepository manager = PoiDataRepository.INSTANCE;
        PoiEntity poiEntity = manager.getPoiEntity(location);
        // Icon POIs get an accessibility title and a bottom-center anchor so the pin tip sits on
        // the location; text labels stay centered.
        if (poiEntity != null && !poiEntity.isTextOnMap()) {
            oneTimeMarker.setTitle(ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_poi_marker_title, poiEntity.getTitle(), poiEntity.getDescription()));
            oneTimeMarker.setAnchor(0.5F, 1.0F);
        }

        // Outside the POI zoom the marker is still created, hidden, so setPoiMarkersVisible can
        // fade it in later.
        if (isAtPoiZoom()) {
            addMarkerWithAnimation(oneTimeMarker, delay);
        } else {
            oneTimeMarker.setVisible(false);
        }
        LOG.debug("Adding poi marker " + oneTimeMarker.getPosition().toString());
        // Keyed by location, the key that removeStaleMarkers and addOrUpdatePoiMarker use to find
        // it.
        manager.getPoiMarkers().put(location, oneTimeMarker);
    }

    /**
     * A null list is ignored; a non-null one replaces the repository data and refreshes with no
     * service-area filter.
     */
    private void onPoiListUpdated(List poiEntities) {
        if (poiEntities != null) {
            PoiDataRepository.INSTANCE.updatePoiElements(poiEntities);
            updatePoiMarkersOnCameraChange(null);
        }
    }

    /**
     * Removes each registered marker whose position is not in the kept list: positions are read on
     * the main thread, compared on computation, and each removal runs back on the main thread.
     */
    private Completable removeStaleMarkers(List<LatLng> tolerations, Action onClose) {
        return Single.just(PoiDataRepository.INSTANCE.getPoiMarkers().values())
                .observeOn(AndroidSchedulers.mainThread())
                .map(markers -> {
                    List<Pair<Marker, LatLng>> pairs = new ArrayList<>();
                    for (Marker marker : markers) {
                        pairs.add(new Pair<>(marker, marker.getPosition()));
                    }
                    return pairs;
                })
                .observeOn(Schedulers.computation())
                .map(pairs -> {
                    List<Marker> markers = new ArrayList<>();
                    for (Pair<Marker, LatLng> pair : pairs) {
                        // List lookup is linear, so cost grows with markers times kept POIs.
                        if (!tolerations.contains(pair.second)) {
                            markers.add(pair.first);
                        }
                    }
                    return markers;
                })
                .map(markers -> {
                    List<Completable> result = new ArrayList<>();
                    for (Marker marker : markers) {
                        result.add(
                                Completable.create(emitter -> {
                                    LOG.debug("Removing poi marker " + marker.getPosition().toString());
                                    marker.remove();
                                    // Marker positions compare by value with the LatLng key used
                                    // in addPoiMarker, so the registry entry is dropped with the
                                    // marker.
                                    PoiDataRepository.INSTANCE.getPoiMarkers().remove(marker.getPosition());
                                    emitter.onComplete();
                                }).subscribeOn(AndroidSchedulers.mainThread())
                        );
                    }
                    return result;
                })
                .flatMapCompletable(Completable::merge)
                .onErrorComplete();
    }

    /**
     * One completable per location, each on the main thread where markers may be touched; merge
     * completes once all have run.
     */
    private CompletableSource createMarkerUpdates(List<Pair<LatLng, Integer>> list) throws Exception {
        List<Completable> result = new ArrayList<>();
        for (Pair<LatLng, Integer> pair : list) {
            result.add(Completable.create(emitter -> addOrUpdatePoiMarker(pair, emitter)).subscribeOn(AndroidSchedulers.mainThread()));
        }
        return Completable.merge(result);
    }

    /**
     * The delay in the pair is used only for new markers; existing ones change icon or visibility
     * at once.
     */
    private void addOrUpdatePoiMarker(Pair<LatLng, Integer> markerInfo, CompletableEmitter onComplete) throws Exception {
        PoiDataRepository manager = PoiDataRepository.INSTANCE;
        // New locations get a marker; existing markers are re-iconed only at a POI zoom, since the
        // merge count may have changed, and are hidden otherwise.
        if (!manager.getPoiMarkers().containsKey(markerInfo.first)) {
            addPoiMarker(markerInfo.first, markerInfo.second);
        } else if (isAtPoiZoom()) {
            manager.getPoiMarkers().get(markerInfo.first)
                   .setIcon(getPoiIcon(markerInfo.first));
        } else {
            manager.getPoiMarkers().get(markerInfo.first).setVisible(false);
        }
        onComplete.onComplete();
    }

    /**
     * Raw-typed wrapper so the projection can be passed to Single.fromCallable.
     */
    private Map<LatLng, Point> toScreenPoints(List list) throws Exception {
        return computeScreenPoints(list);
    }

    /**
     * A merged marker refreshes the poi markers, any other marker opens the poi selection dialog.
     *
     * @param poiLocation location to check
     */
    public void onMarkerSelected(LatLng poiLocation, LocationSelectionState state,
                                  @Nullable ServiceAreaChecker serviceAreaChecker, @Nullable PoiSelectionDialog2.PoiSelectionCallback callback) {

        // Accepts only locations kept by the last completed marker pass; an unknown location is
        // logged and reported through onPrimary.
        PoiDataRepository manager = PoiDataRepository.INSTANCE;
        if (manager.getPoiLocationsInVisibleRegion().contains(poiLocation)) {
            if (isInMergedMarkersLocation(poiLocation)) {
                LOG.debug("DISABLED PICKUP BUTTON: onMarkerSelected(), marker is merged, PoiSelectionListener is " + callback);
                // The refresh clears and rebuilds the merged list, so the tapped marker's count is
                // recomputed for the current view.
                updatePoiMarkersOnCameraChange(serviceAreaChecker); // clear merge cache
                if (callback != null) {
                    callback.onPrimary();
                }
                return;
            } else {
                PoiEntity poiEntity = manager.getMapPoiEntities().get(poiLocation);
                new PoiSelectionDialog(activity, poiEntity, state, callback).show();
            }
        } else {
            LOG.error("onMarkerSelected: " + "a location " + poiLocation.toString() + " was required, but not found in current poi list");

            if (callback != null) {
                callback.onPrimary();
            }
        }
    }

    /**
     * Shows/hides the poi markers on the map
     *
     * @param showPoiMarkers true - show, false - hide
     */
    public void setPoiMarkersVisible(boolean showPoiMarkers) {
        LOG.info("showPoiMarkers = " + showPoiMarkers);
        // Stored before the loop so later camera refreshes respect it through isAtPoiZoom.
        poiMarkersVisible = showPoiMarkers;
        PoiDataRepository manager = PoiDataRepository.INSTANCE;
        if (!manager.getPoiMarkers().isEmpty()) {
            Collection<Marker> markers = manager.getPoiMarkers().values();
            for (Marker marker : markers) {
                if (showPoiMarkers) {
                    if (!marker.isVisible()) {
                        // Only hidden markers fade in, with no delay; hiding fades visible ones
                        // out, and markers stay registered so showing them again needs no
                        // re-creation.
                        addMarkerWithAnimation(marker, 0);
                    }
                } else {
                    if (marker.isVisible()) {
                        removeMarkerWithAnimation(marker, null);
                    }
                }
            }
        }
    }

    private void removeMarkerWithAnimation(Marker marker, ActionCallback<Boolean> removeCallback) {
        LOG.debug("DISABLED PICKUP BUTTON: removeMarkerWithAnimation() start");
        // Alpha falls over 400 ms, and the marker is set invisible only when the animation ends,
        // after which the optional callback gets true.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(marker, "alpha", new float[]
                {
                        RiderConsts.fullAlpha, RiderConsts.noAlpha
                });
        long MAPOPERATION_DURATION = 400L;
        animator.setDuration(MAPOPERATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (marker != null) {
                    marker.setVisible(false);
                }
                if (removeCallback != null) {
                    removeCallback.call(true);
                }
                LOG.debug("DISABLED PICKUP BUTTON: removeMarkerWithAnimation() end");
            }
        });
        animator.start();
    }

    private void addMarkerWithAnimation(final Marker marker, long delay) {

        LOG.debug("DISABLED PICKUP BUTTON: addMarkerWithAnimation() start");
        marker.setVisible(true);

        // Made visible at zero alpha so the marker stays transparent during the start delay
        // instead of showing at full alpha.
        marker.setAlpha(0);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(marker, "alpha", new float[]
                {
                        RiderConsts.noAlpha, RiderConsts.fullAlpha
                });
        animator.setStartDelay(delay);
        long MAPOPERATION_DURATION = 400L;
        animator.setDuration(MAPOPERATION_DURATION).start();

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                LOG.debug("DISABLED PICKUP BUTTON: addMarkerWithAnimation() end");
            }
        });
    }

    public void updatePoiMarkersOnCameraChange(@Nullable ServiceAreaChecker serviceAreaChecker) {
        LOG.debug("DISABLED PICKUP BUTTON: updatePoiMarkersOnCameraChange()");
        PoiDataRepository manager = PoiDataRepository.INSTANCE;
        // The region is stored before the early return, so it tracks the camera even while the
        // overlay is off.
        manager.setVisibleRegion(GeoUtils.getVisibleBounds(activity, map));

        if (manager.getMapPoiEntities() == null || !featureToggleRepository.isShowPoiOverlay()) {
            return;
        }

        // Disposing the earlier pipeline keeps a slower, outdated pass from overwriting the
        // markers of this one.
        if (poiUpdateSubscription != null && !poiUpdateSubscription.isDisposed()) {
            poiUpdateSubscription.dispose();
        }

        poiUpdateSubscription = getVisibleMapPoiLatLngs()
                .toObservable()
                .flatMap(Observable::fromIterable)
                .filter(latLng -> serviceAreaChecker == null ||
                        serviceAreaChecker.isWithinServiceArea(latLng))
                .toList()
                .flatMapCompletable(this::updateMarkersFromPoiList)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> LOG.debug("updatePoiMarkersOnCameraChange succeed"),
                        e -> LOG.error("updatePoiMarkersOnCameraChange failed", e));
    }

    private CompletableSource updateMarkersFromPoiList(List<LatLng> vPoiList) {
        // Screen points are projected on the main thread; the merged list is cleared after
        // projection and before merging, so counts come only from this pass.
        return Single.fromCallable(() -> toScreenPoints(vPoiList))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(maps -> PoiDataRepository.INSTANCE.getMergedMarkersLocations().clear())
                .flatMapCompletable(maps -> mergeOrShowPois(vPoiList, maps));
    }

    private CompletableSource mergeOrShowPois(List<LatLng> vPoiList, Map<LatLng, Point> maps) throws Exception {
        Completable update;
        // The POI zoom also requires poiMarkersVisible; otherwise an empty list is passed,
        // which removes every marker.
        if (!isAtPoiZoom()) {
            // markers are hidden - no POI is kept
            update = updateVisiblePois(new ArrayList<>());
        } else if (isZoomBelowMaximum()) {
            // overlapping POIs are merged
            update = mergePoiMarkersAsync(vPoiList, maps);
        } else {
            // Above the merge range every visible POI is shown; the merged list stays empty, so
            // every badge count is 1.
            update = updateVisiblePois(vPoiList);
        }
        return update.subscribeOn(Schedulers.computation());
    }

    /**
     * These accessors read the same shared repository state the refresh pipeline writes.
     */
    public boolean isManuallySelected(LatLng point) {
        return PoiDataRepository.INSTANCE.isManuallySelected(point);
    }

    public boolean isInMergedMarkersLocation(LatLng point) {
        return PoiDataRepository.INSTANCE.isInMergedMarkersLocation(point);
    }

    public boolean isMarkerPoi(LatLng poiLocation) {
        return PoiDataRepository.INSTANCE.isMarkerPoi(poiLocation);
    }

    @Nullable
    public PoiEntity getPoiEntity(LatLng location) {
        return PoiDataRepository.INSTANCE.getPoiEntity(location);
    }

    /**
     * Package-private lookup delegating to the repository.
     */
    PoiEntity getNearbyPoiEntity(LatLng location) {
        return PoiDataRepository.INSTANCE.getNearbyPoiEntity(location);
    }
}
