/*
 * Keeps one map marker per role plus a list of favorite markers: pickup, dropoff, van and origin
 * markers are created on first use and moved afterwards, while proposal markers are rebuilt on
 * each call. Removal goes through remove(), which returns null so the field is cleared in the same
 * assignment and the next setter creates a fresh marker. Icons come from custom bitmaps set
 * through the setters, else from SeasonalConfigRepository. Pickup and van moves are reported with
 * a heading to the MapRouteListener while tracking is on. Pickup and dropoff visibility follows
 * the flags of the last PickupDropoffFlagsEvent.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import via.rider.callbacks.ServiceAreaChecker;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.components.map.ProposalMarkerView;
import via.rider.configurations.CustomIcon;
import via.rider.eventbus.event.PickupDropoffFlagsEvent;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.locator.RepositoryProvider;
import via.rider.model.AddressType;
import via.rider.model.HeadingLocation;
import via.rider.model.SerializableFavorite;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.BitmapUtils;

/**
 * Owns the markers of the map: pickup, dropoff/destination, van, origin, the two proposal markers
 * and the favorite markers. Sizes of the marker icons are kept so the camera can pad around them.
 */
public class MarkerController extends BaseMapController {

    /** A marker closer than this to a location counts as nearby, in metres. */
    private static final double NEARBY_DISTANCE = 10.0;

    /**
     * Receives route changes from notifyRouteChanged; swapping it via setMarkerListener also turns
     * tracking back on.
     */
    private MapRouteListener markerListener;

    private Marker pickupMarker;
    private Marker dropoffMarker;
    private Marker destinationMarker;
    private Marker vanMarker;
    private Marker originMarker;
    private Marker proposalPickupMarker;
    private Marker proposalDropoffMarker;
    /**
     * Rebuilt as a whole by showFavoriteMarkers in the order of the favorites list, which is the
     * order getMarkerIndexByName indexes.
     */
    private final List<Marker> favoriteMarkers = new ArrayList<>();

    /**
     * Custom icons set by the setters; while null, the bitmap helpers below fall back to the
     * seasonal default icons.
     */
    private Bitmap pickupIcon;
    private Bitmap markerIcon;
    private Bitmap vanIcon;
    /**
     * Kept after the proposal dropoff marker is drawn so its size can be read; clearing the marker
     * does not reset it.
     */
    private Bitmap proposalDropoffIcon;
    /**
     * Lazily filled cache of the destination pin bitmap.
     */
    private Bitmap destinationIcon;

    /**
     * Set by setAddressType; resetMarkers and clearMarkerSelection put it back to PICKUP.
     */
    private AddressType addressType = AddressType.PICKUP;
    /**
     * Visibility flags from the last PickupDropoffFlagsEvent; both start true.
     */
    private boolean pickupEnabled = true;
    private boolean dropoffEnabled = true;
    /**
     * Gates notifyRouteChanged: stopTracking turns it off, setMarkerListener on.
     */
    private boolean tracking = true;
    private boolean pickupInfoWindowVisible = true;

    public MarkerController(Activity activity, GoogleMap map, MapRouteListener markerListener) {
        super(activity, map);
        this.markerListener = markerListener;
    }

    public void setMarkerListener(MapRouteListener markerListener) {
        this.markerListener = markerListener;
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }

    public void onLocationEvent(PickupDropoffFlagsEvent event) {
        pickupEnabled = event.isPickupEnabled();
        dropoffEnabled = event.isDropoffEnabled();
        // Applies the new flags at once to the pickup and dropoff markers already on the map.
        refreshMarkers();
    }

    public void onError(APIError error) {
        // Only logs; no marker is changed, and a null error logs "null" as its message.
        logger.warning("Marker update failed: " + (error != null ? error.getMessage() : null));
    }

    public void onHeartBeat(HeartBeatResponse response, boolean isDriver) {
        // Without a current ride there is nothing to track: the van and route markers go.
        if (response == null || response.getCurrentRideDetails() == null) {
            // Pickup, dropoff, origin and proposal markers are left as they are.
            clearTrackingMarkers();
        }
    }

    /* Address type and icons */

    public void setAddressType(@NonNull AddressType type, @Nullable LatLng location) {
        addressType = type;
        if (location != null) {
            // Whatever the type, a given location moves the pickup marker, always treated as
            // inside the service area, so the disabled icon is never chosen on this path.
            onPickupLocationChanged(location, true);
        }
    }

    public void setAddressTypeAndShow(@NonNull AddressType type, @Nullable LatLng location, boolean showAddressToggle) {
        setAddressType(type, location);
        if (AddressType.DROPOFF.equals(type)) {
            // Only a dropoff type places the dropoff marker, at the camera target; the info window
            // flag is stored in every case.
            showDropoffMarker();
        }
        setPickupInfoWindowVisible(showAddressToggle);
    }

    public void setMarkerIcon(Drawable marker) {
        // Stored, so markers created later also use it through getDropoffBitmap; an existing
        // dropoff marker is updated here.
        markerIcon = BitmapUtils.toBitmap(marker);
        if (dropoffMarker != null) {
            dropoffMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon));
        }
    }

    public void setPickupIcon(Drawable marker) {
        pickupIcon = BitmapUtils.toBitmap(marker);
        if (pickupMarker != null) {
            pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(pickupIcon));
        }
    }

    public void setVanIcon(Drawable marker) {
        // Stored for getVanBitmap, which uses it only when no supplier is given;
        // updateSupplierRoute with a supplier overrides it.
        vanIcon = BitmapUtils.toBitmap(marker);
        if (vanMarker != null) {
            vanMarker.setIcon(BitmapDescriptorFactory.fromBitmap(vanIcon));
        }
    }

    public void setPickupInfoWindowVisible(boolean visible) {
        pickupInfoWindowVisible = visible;
    }

    /* Pickup, dropoff and van */

    public void onPickupLocationChanged(LatLng location, boolean inServiceArea) {
        if (location == null || map == null) {
            return;
        }
        // Read before the marker moves, so the route report can carry the heading from the old
        // spot.
        LatLng previous = pickupMarker != null ? pickupMarker.getPosition() : null;
        if (pickupMarker == null) {
            pickupMarker = map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(getPickupBitmap())));
        } else {
            pickupMarker.setPosition(location);
        }
        // Out of the service area the pickup is shown with the disabled marker.
        if (!inServiceArea) {
            // The icon is set on every call, so returning into the service area brings the normal
            // pickup icon back.
            pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconBitmap(CustomIcon.MARKER_DISABLED)));
        } else {
            pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getPickupBitmap()));
        }
        // Visibility depends only on pickupEnabled, not on the service area.
        pickupMarker.setVisible(pickupEnabled);
        // On the first call previous is null and the report carries no bearing.
        notifyRouteChanged(location, previous);
    }

    public void refreshPickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getPickupBitmap()));
            pickupMarker.setVisible(pickupEnabled);
        }
    }

    public void showDropoffMarker() {
        if (map == null) {
            return;
        }
        LatLng target = getCameraTarget();
        if (dropoffMarker == null) {
            // Created at the camera target on first show; later calls move it there.
            dropoffMarker = map.addMarker(new MarkerOptions().position(target).icon(BitmapDescriptorFactory.fromBitmap(getDropoffBitmap())));
        } else {
            dropoffMarker.setPosition(target);
        }
        dropoffMarker.setVisible(dropoffEnabled);
    }

    public void updateVanPosition(LatLng location) {
        if (location == null || map == null) {
            return;
        }
        LatLng previous = vanMarker != null ? vanMarker.getPosition() : null;
        if (vanMarker == null) {
            // Centred anchor and flat marker, so the rotation set below turns the van icon on the
            // map plane around its middle.
            vanMarker = map.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f).flat(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(getVanBitmap(null))));
        } else {
            vanMarker.setPosition(location);
        }
        // The van turns to face the way it moves.
        if (previous != null && !previous.equals(location)) {
            // computeHeading gives degrees clockwise from north, e.g. 90 for a move due east; an
            // unchanged position is skipped so the van keeps its last heading.
            vanMarker.setRotation((float) SphericalUtil.computeHeading(previous, location));
        }
        // Shown on every update, which undoes an earlier hideVanRoute.
        vanMarker.setVisible(true);
    }

    public void updateVanRoute(LatLng location) {
        // Taken before updateVanPosition moves the marker, since afterwards it would equal
        // location.
        LatLng previous = vanMarker != null ? vanMarker.getPosition() : null;
        updateVanPosition(location);
        notifyRouteChanged(location, previous);
    }

    public void updateSupplierRoute(LatLng location, RideSupplier supplier, boolean isDriverApp) {
        LatLng previous = vanMarker != null ? vanMarker.getPosition() : null;
        updateVanPosition(location);
        if (vanMarker != null) {
            // With a supplier, SHARED_TAXI gets the taxi van icon and any other supplier the
            // default van icon; the custom vanIcon is not used.
            vanMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getVanBitmap(supplier)));
        }
        // The driver app moves its own camera, so only the rider app reports the route change.
        if (!isDriverApp) {
            notifyRouteChanged(location, previous);
        }
    }

    public void hideVanRoute() {
        if (vanMarker != null) {
            // Only hidden; the marker is kept and reused by the next van update.
            vanMarker.setVisible(false);
        }
    }

    public void hideMarkers() {
        // Hiding keeps the marker objects, unlike the clear methods, so refreshMarkers or
        // showTrackingMarkers can show them again.
        setVisible(pickupMarker, false);
        setVisible(dropoffMarker, false);
        setVisible(destinationMarker, false);
    }

    public void hideRouteMarkers() {
        setVisible(originMarker, false);
        setVisible(proposalPickupMarker, false);
        setVisible(proposalDropoffMarker, false);
    }

    public void clearRouteMarkers() {
        removeOriginMarker();
        removeDestinationMarker();
        // remove() returns null, so each field is emptied and the next setter builds a new marker.
        proposalPickupMarker = remove(proposalPickupMarker);
        proposalDropoffMarker = remove(proposalDropoffMarker);
    }

    public void resetRouteMarkers() {
        clearRouteMarkers();
        // After clearing, pickup and dropoff visibility is restored from the current flags.
        refreshMarkers();
    }

    public void clearPickupMarker() {
        pickupMarker = remove(pickupMarker);
    }

    public void clearDropoffMarker() {
        dropoffMarker = remove(dropoffMarker);
    }

    public void clearVanMarker() {
        vanMarker = remove(vanMarker);
    }

    public void resetVanMarkers() {
        clearVanMarker();
        // Also drops the custom van icon, so the next van marker uses the seasonal default.
        vanIcon = null;
    }

    public void clearTrackingMarkers() {
        clearVanMarker();
        removeDestinationMarker();
    }

    public void showTrackingMarkers() {
        setVisible(vanMarker, true);
        setVisible(destinationMarker, true);
        // Van and destination are forced visible while the pickup still follows its flag.
        setVisible(pickupMarker, pickupEnabled);
    }

    /**
     * The van marker is left in place.
     */
    public void resetMarkers() {
        clearPickupMarker();
        clearDropoffMarker();
        clearRouteMarkers();
        clearFavoriteMarkers();
        addressType = AddressType.PICKUP;
    }

    public void clearMarkerSelection() {
        addressType = AddressType.PICKUP;
        refreshMarkers();
    }

    public void refreshMarkers() {
        setVisible(pickupMarker, pickupEnabled);
        setVisible(dropoffMarker, dropoffEnabled);
    }

    /* Favorites */

    public void showFavoriteMarkers(ServiceAreaChecker checker) {
        // Old favorite markers are removed first, so repeated calls never stack duplicates.
        clearFavoriteMarkers();
        if (map == null) {
            return;
        }
        // One bitmap is shared by every favorite marker.
        Bitmap icon = iconBitmap(CustomIcon.DESTINATION_PIN);
        for (SerializableFavorite favorite : RepositoryProvider.getInstance().getFavoritesAddressRepository().getFavoritesList()) {
            LatLng position = favorite.getLatLng().getGoogleStyleLatLng();
            Marker marker = map.addMarker(new MarkerOptions().position(position).title(favorite.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(icon)));
            // A null checker shows every favorite.
            marker.setVisible(checker == null || checker.isWithinServiceArea(position));
            favoriteMarkers.add(marker);
        }
    }

    public void updateFavoriteMarkersOnCameraChange(ServiceAreaChecker checker) {
        // Favorites outside the service area are hidden.
        for (Marker marker : favoriteMarkers) {
            // The checker must not be null here, as each marker is tested against it.
            marker.setVisible(checker.isWithinServiceArea(marker.getPosition()));
        }
    }

    public int getMarkerIndexByName(@NonNull String addressName) {
        for (int i = 0; i < favoriteMarkers.size(); i++) {
            // Compares with the marker title, set from the favorite name; the first match wins and
            // -1 means no match.
            if (addressName.equals(favoriteMarkers.get(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    private void clearFavoriteMarkers() {
        for (Marker marker : favoriteMarkers) {
            marker.remove();
        }
        favoriteMarkers.clear();
    }

    public boolean isMarkerNearby(LatLng location) {
        if (location == null) {
            return false;
        }
        for (Marker marker : new Marker[]{pickupMarker, dropoffMarker, destinationMarker}) {
            // Strictly closer than NEARBY_DISTANCE: a marker 8 m away counts, one exactly 10 m
            // away does not; hidden markers count too, as only positions are checked.
            if (marker != null && SphericalUtil.computeDistanceBetween(marker.getPosition(), location) < NEARBY_DISTANCE) {
                return true;
            }
        }
        for (Marker marker : favoriteMarkers) {
            if (SphericalUtil.computeDistanceBetween(marker.getPosition(), location) < NEARBY_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /* Proposal markers */

    public void setProposalPickupMarker(LatLng location, String label, @Nullable String details,
                                       ProposalMarkerView.ProposalMarkerType markerType, RideSupplier supplier) {
        // The old proposal marker is removed first, so a null location or missing map leaves none.
        proposalPickupMarker = remove(proposalPickupMarker);
        if (location == null || map == null) {
            return;
        }
        // The bitmap is drawn from a ProposalMarkerView built with the label, details, type and
        // supplier.
        Bitmap icon = new ProposalMarkerView(activity, label, details, markerType, supplier).getBitmap();
        proposalPickupMarker = map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(icon)));
    }

    public void setProposalDropoffMarker(LatLng location, String label, @Nullable String details,
                                        ProposalMarkerView.ProposalMarkerType markerType, RideSupplier supplier) {
        proposalDropoffMarker = remove(proposalDropoffMarker);
        if (location == null || map == null) {
            return;
        }
        // Stored so getProposalDropoffHeight and getProposalDropoffWidth can report its size.
        proposalDropoffIcon = new ProposalMarkerView(activity, label, details, markerType, supplier).getBitmap();
        proposalDropoffMarker = map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(proposalDropoffIcon)));
    }

    public void setOriginMarker(LatLng location) {
        if (location == null || map == null) {
            return;
        }
        // Created once with the origin pin icon, then only moved.
        if (originMarker == null) {
            originMarker = map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(iconBitmap(CustomIcon.ORIGIN_PIN))));
        } else {
            originMarker.setPosition(location);
        }
    }

    public void removeOriginMarker() {
        originMarker = remove(originMarker);
    }

    public void removeDestinationMarker() {
        destinationMarker = remove(destinationMarker);
    }

    public Marker getPickupMarker() {
        return pickupMarker;
    }

    public Marker getDropoffMarker() {
        return dropoffMarker;
    }

    public Marker getDestinationMarker() {
        return destinationMarker;
    }

    public Marker getVanMarker() {
        return vanMarker;
    }

    /**
     * The marker the camera centres on: the van while there is one, else the pickup.
     */
    public Marker getBusyZoneMarker() {
        return vanMarker != null ? vanMarker : pickupMarker;
    }

    public Marker getOriginMarker() {
        return originMarker;
    }

    public Marker getProposalPickupMarker() {
        return proposalPickupMarker;
    }

    public Marker getProposalDropoffMarker() {
        return proposalDropoffMarker;
    }

    /* Marker sizes, in pixels, for the camera paddings */

    /** Height of the pickup marker. */
    public int getMarkerCountForRoute() {
        return getPickupBitmap().getHeight();
    }

    /** Width of the pickup marker. */
    public int getRouteMarkerIndex() {
        return getPickupBitmap().getWidth();
    }

    /** Height of the dropoff marker. */
    public int getMarkerCountForDropoff() {
        return getDropoffBitmap().getHeight();
    }

    /** Height of the van marker. */
    public int getDirectionsMarkerIndex() {
        // Uses no supplier, so this is the custom van icon if set, else the default van icon,
        // never the taxi one.
        return getVanBitmap(null).getHeight();
    }

    /** Bottom offset that keeps the pickup marker on screen. */
    public int getMarkerIndex() {
        return getPickupBitmap().getHeight();
    }

    public int getDestinationHeight() {
        // Both destination sizes come from the cached pin, so the icon is converted only once.
        return getDestinationBitmap().getHeight();
    }

    public int getDestinationWidth() {
        return getDestinationBitmap().getWidth();
    }

    public int getProposalDropoffHeight() {
        // 0 before any proposal dropoff marker was drawn.
        return proposalDropoffIcon != null ? proposalDropoffIcon.getHeight() : 0;
    }

    public int getProposalDropoffWidth() {
        return proposalDropoffIcon != null ? proposalDropoffIcon.getWidth() : 0;
    }

    /* Helpers */

    private void notifyRouteChanged(LatLng location, @Nullable LatLng previous) {
        // Nothing is reported while tracking is off or no listener is set.
        if (tracking && markerListener != null) {
            HeadingLocation headingLocation = new HeadingLocation(location);
            if (previous != null) {
                // Bearing only when there is a previous point, e.g. from (0,0) to (0,1) it is 90
                // degrees.
                headingLocation.setBearing(SphericalUtil.computeHeading(previous, location));
            }
            markerListener.onRouteChanged(headingLocation, location, previous);
        }
    }

    private Bitmap getPickupBitmap() {
        // Custom icon if set; otherwise the default is converted again on each call, unlike the
        // cached destination pin.
        return pickupIcon != null ? pickupIcon : iconBitmap(CustomIcon.PICKUP_MARKER);
    }

    private Bitmap getDropoffBitmap() {
        return markerIcon != null ? markerIcon : iconBitmap(CustomIcon.DROPOFF_MARKER);
    }

    private Bitmap getDestinationBitmap() {
        if (destinationIcon == null) {
            destinationIcon = iconBitmap(CustomIcon.DESTINATION_PIN);
        }
        return destinationIcon;
    }

    private Bitmap getVanBitmap(@Nullable RideSupplier supplier) {
        // The custom van icon applies only when no supplier is passed.
        if (supplier == null && vanIcon != null) {
            return vanIcon;
        }
        // A null supplier fails the SHARED_TAXI check and gets the plain van icon.
        return iconBitmap(RideSupplier.SHARED_TAXI.equals(supplier) ? CustomIcon.TAXI_VAN_MARKER : CustomIcon.VAN_MARKER);
    }

    private static Bitmap iconBitmap(CustomIcon icon) {
        return BitmapUtils.toBitmap(SeasonalConfigRepository.getInstance().getIcon(icon));
    }

    private static void setVisible(@Nullable Marker marker, boolean visible) {
        if (marker != null) {
            marker.setVisible(visible);
        }
    }

    @Nullable
    private static Marker remove(@Nullable Marker marker) {
        if (marker != null) {
            marker.remove();
        }
        // Always returns null so callers can write field = remove(field) and drop the map marker
        // and the reference together.
        return null;
    }
}
