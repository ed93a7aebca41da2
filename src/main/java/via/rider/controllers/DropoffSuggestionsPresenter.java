/*
 * Builds and shows drop-off suggestions from three sources in order: saved favorites, up to ten
 * deduplicated history addresses, and manual whitelist polygons of the current city. Candidates
 * are filtered by service area and by distance from the pickup marker, or from the device location
 * when there is no marker. setServiceArea, updateServiceAreaAndNotify and requestSuggestions each
 * ask LocationTracker for a location and rebuild the list in its callback. They differ in the
 * result: a quiet update, a shown panel with events and an enter animation, or an in-place
 * refresh. The polygons, airport polygon and pickup marker they store are state shared with
 * buildSuggestions and isWithinDistanceRange. initAdapter must run first, since every display path
 * hides the panel while the adapter is null, and fewer than two suggestions also hides it.
 */
package via.rider.controllers;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.DropoffSuggestionsAdapter;
import via.rider.callbacks.ServiceAreaChecker;
import via.rider.components.map.DropoffSuggestionsView;
import via.rider.eventbus.event.AddressBarClickEvent;
import via.rider.eventbus.event.BuyMoreRidesEvent;
import via.rider.eventbus.event.EnabledFlagEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.SuggestionSelectedEvent;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;
import via.rider.repository.CityRepository;
import via.rider.util.LocationTracker;

public class DropoffSuggestionsPresenter extends BaseViewController<DropoffSuggestionsView> {

    private static final ViaLogger logger = ViaLogger.getLogger((DropoffSuggestionsPresenter.class));

    //Constants
    private static final Integer MIN_DISTANCE_METERS_DROPOFF_SUGGESTIONS = 300;
    /**
     * Both bounds are exclusive, because isWithinDistanceRange needs distance > min and < max; a
     * place exactly 300 m away is rejected, and so is one 50 km or more away.
     */
    private static final Integer MAX_DISTANCE_METERS_DROPOFF_SUGGESTIONS = 50000;

    private DropoffSuggestionsAdapter suggestionsAdapter;
    /**
     * Set by setServiceArea or updateServiceAreaAndNotify; when null or empty, the whitelist
     * polygon pass is skipped and isInManualWhitelist returns false.
     */
    protected List<ServicePolygon> serviceAreas;
    /**
     * Read only as a switch: while non-null, buildSuggestions adds no whitelist polygon
     * suggestions.
     */
    private ServicePolygon airportPickupPolygon;
    /**
     * When present, its position replaces the device location as the origin for every distance
     * check, and a whitelist polygon is only suggested when this marker lies outside it.
     */
    private Marker pickupMarker;
    /**
     * Only stored and returned through its accessors; none of the building or display paths here
     * read it.
     */
    private boolean suggestionsEnabled = false;

    private DropoffSuggestionsAdapter.SuggestionSelectionListener suggestionClickListener = (suggestion, position) -> onSuggestionClicked(suggestion, position);

    public DropoffSuggestionsPresenter(DropoffSuggestionsView view) {
        super(view);
    }

    /**
     * Creates the inherited cityRepository on first use, so later calls reuse the same instance.
     */
    private Long getCurrentCityId() {
        if (cityRepository == null) {
            cityRepository = new CityRepository(getContext());
        }

        return cityRepository.getCity().getCityId();
    }

    /**
     * The order of the returned list is the display order: favorites, then history, then polygons.
     */
    private ArrayList<SerializableSuggestion> buildSuggestions(ServiceAreaChecker serviceAreaChecker, Location location) {
        ArrayList<SerializableSuggestion> suggestions = new ArrayList<>();

        // One Location is reused as the candidate point, and its coordinates are overwritten
        // before each distance check.
        Location currentLocation = new Location("");

        List<SerializableFavorite> serializableFavoriteList = favoritesAddressRepository.getFavoritesForDropoffSuggestion();
        if (!ListUtils.isEmpty(serializableFavoriteList)) {
            for (SerializableFavorite serializableFavorite: serializableFavoriteList) {
                currentLocation.setLatitude(serializableFavorite.getLatitude());
                currentLocation.setLongitude(serializableFavorite.getLongitude());
                // A favorite is kept if it is within range or has an empty name, and if it has no
                // set location or lies in the service area; so an unset favorite skips the service
                // area test. Example: a favorite named "Gym" 200 m from pickup is dropped, but the
                // same favorite with no name is kept.
                if ((isWithinDistanceRange(location, currentLocation, MIN_DISTANCE_METERS_DROPOFF_SUGGESTIONS, MAX_DISTANCE_METERS_DROPOFF_SUGGESTIONS) ||
                        TextUtils.isEmpty(serializableFavorite.getName()))
                        && (isFavoriteLocationUnset(serializableFavorite)
                        || serviceAreaChecker.isWithinServiceArea(serializableFavorite.getLatLng().getGoogleStyleLatLng()))) {
                    suggestions.add(new SerializableSuggestion(serializableFavorite));
                }
            }
        }

        ArrayList<SerializableAddress> historySerializableAddresses = addressHistoryRepository.getHistory();
        // LinkedHashMap keeps the history order and drops repeats by key.
        LinkedHashMap<String, SerializableSuggestion> locationHistory = new LinkedHashMap<>();
        if (!ListUtils.isEmpty(historySerializableAddresses)) {
            for (SerializableAddress serializableAddress : historySerializableAddresses) {
                currentLocation.setLatitude(serializableAddress.getLatitude());
                currentLocation.setLongitude(serializableAddress.getLongitude());
                // History entries inside a manual whitelist polygon are excluded here, so such
                // places can only appear through the polygon pass below.
                if (isWithinDistanceRange(location, currentLocation, MIN_DISTANCE_METERS_DROPOFF_SUGGESTIONS, MAX_DISTANCE_METERS_DROPOFF_SUGGESTIONS)
                        && !isInManualWhitelist(new LatLng(serializableAddress.getLatitude(), serializableAddress.getLongitude()))
                        && serviceAreaChecker.isWithinServiceArea(new LatLng(serializableAddress.getLatitude(), serializableAddress.getLongitude()))) {
                    // The key is the short name when it is non-empty, otherwise the description,
                    // so two visits to the same named place collapse into one entry.
                    String key =  (serializableAddress.getShortName() != null && !TextUtils.isEmpty(serializableAddress.getShortName())) ?
                            serializableAddress.getShortName() : serializableAddress.getDesc();
                    // The first occurrence in history order wins, and later duplicates are
                    // ignored.
                    if (!locationHistory.containsKey(key)) {
                        locationHistory.put(key, new SerializableSuggestion(serializableAddress));
                    }
                }
            }
        }

        int count = 0;
        int addressHistoryMax = 10;
        // Caps history at ten. With 14 unique entries the limit is 10, and the loop breaks when
        // count reaches 11. An entry that fails the service area check below still uses one of the
        // ten slots.
        int addressHistoryUpperLimit = Math.min(locationHistory.size(), addressHistoryMax);
        for (Map.Entry<String, SerializableSuggestion> entry: locationHistory.entrySet()) {
            count++;
            if (count > addressHistoryUpperLimit) {
                break;
            }
            SerializableSuggestion suggestion = entry.getValue();
            if (serviceAreaChecker.isWithinServiceArea(suggestion.getSerializableFavorite().getLatLng().getGoogleStyleLatLng())) {
                suggestions.add(suggestion);
            }
        }

        logger.debug(""
                + "AirportSuggestions: 1. suggestions.size = " + suggestions.size()
                + "\nmServiceAreaBounds empty = " + ListUtils.isEmpty(serviceAreas)
                + "\nmAirportPickupPolygon = " + airportPickupPolygon);
        // Whitelist suggestions are only built when polygons exist and no airport pickup polygon
        // is set.
        if (!ListUtils.isEmpty(serviceAreas) && airportPickupPolygon == null) {
            for (ServicePolygon polygon : serviceAreas) {
                logger.debug(""
                        + "AirportSuggestions: 2. polygon.isManualWhitelistSelection() = " + polygon.isManualWhitelistSelection()
                        + "\npolygon.getCityId() == getCityId() = " + (polygon.getCityId() == getCurrentCityId()));
                // Only manual whitelist polygons whose city id compares equal to the current
                // city's id qualify.
                if (polygon.isManualWhitelistSelection() && polygon.getCityId() == getCurrentCityId()) {
                    String label = polygon.getLabel();
                    // The polygon's first vertex is the suggestion's coordinate; it stays 0,0 when
                    // the vertex list is empty or its first entry is null.
                    double lat = 0;
                    double lng = 0;
                    if (!ListUtils.isEmpty(polygon.getLatLngList()) && polygon.getLatLngList().get(0) != null) {
                        lat = polygon.getLatLngList().get(0).getLat();
                        lng = polygon.getLatLngList().get(0).getLng();
                    }
                    logger.debug(""
                            + "AirportSuggestions: 3. lat = " + lat + "; lng = " + lng + "; label = " + label
                            + "\nserviceAreaMatcher.isLocationInServiceZone(new LatLng(lat, lng) = " + serviceAreaChecker.isWithinServiceArea(new LatLng(lat, lng)));
                    // A zero latitude or longitude counts as missing, so such a polygon is
                    // skipped, as is one with an empty label or a vertex outside the service area.
                    if (lat != 0 && lng != 0 && !TextUtils.isEmpty(label) && serviceAreaChecker.isWithinServiceArea(new LatLng(lat, lng))) {
                        currentLocation.setLatitude(lat);
                        currentLocation.setLongitude(lng);
                        logger.debug(""
                                + "AirportSuggestions: 4. isSuggestionInDistanceRange(location, MIN_DISTANCE_METERS_DROPOFF_SUGGESTIONS, MAX_DISTANCE_METERS_DROPOFF_SUGGESTIONS) = " + isWithinDistanceRange(location, currentLocation, MIN_DISTANCE_METERS_DROPOFF_SUGGESTIONS, MAX_DISTANCE_METERS_DROPOFF_SUGGESTIONS)
                                + "\nmPickupMarker != null = " + (pickupMarker != null)
                                + "\nPolyUtil.containsLocation(mPickupMarker.getPosition(), polygon.getGoogleTypLatLngList(), false) = " + (pickupMarker != null && PolyUtil.containsLocation(pickupMarker.getPosition(), polygon.getGoogleTypLatLngList(), false)));
                        // A pickup marker is required, and it must lie outside the polygon, so a
                        // rider already picking up inside the area is not offered it as a
                        // drop-off.
                        if (isWithinDistanceRange(location, currentLocation, MIN_DISTANCE_METERS_DROPOFF_SUGGESTIONS, MAX_DISTANCE_METERS_DROPOFF_SUGGESTIONS)
                                && (pickupMarker != null && !PolyUtil.containsLocation(pickupMarker.getPosition(), polygon.getGoogleTypLatLngList(), false))) {
                            SerializableAddress serializableAddress = new SerializableAddress(lat, lng, label);
                            SerializableSuggestion suggestion = new SerializableSuggestion(serializableAddress);
                            // The polygon's airport flag picks the suggestion type, which the
                            // adapter can use to show it differently.
                            suggestion.setSuggestionType(polygon.isAirport() ? SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT : SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT);
                            suggestions.add(suggestion);
                        }
                        logger.debug(""
                                + "AirportSuggestions: 5. suggestions.size = " + suggestions.size());
                    }
                }
            }
        }

        return suggestions;
    }

    /**
     * Returns true once the point falls inside any manual whitelist polygon. The false argument
     * makes PolyUtil treat edges as rhumb lines, not geodesics.
     */
    private boolean isInManualWhitelist(@NonNull LatLng latLng) {
        if (serviceAreas != null) {
            for (ServicePolygon servicePolygon : serviceAreas) {
                if (servicePolygon.isManualWhitelistSelection() &&
                        PolyUtil.containsLocation(latLng, servicePolygon.getGoogleTypLatLngList(), false)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Distances come from Location.distanceTo in meters, with the pickup marker as origin if set,
     * else location. It returns false when both are null. Example: 299.5 m gives false and 301 m
     * gives true.
     */
    private boolean isWithinDistanceRange(Location location, Location currentLocation, Integer minDistance, Integer maxDistance) {
        Location pickupLocation = null;
        if (pickupMarker != null) {
            pickupLocation = new Location("");
            pickupLocation.setLatitude(pickupMarker.getPosition().latitude);
            pickupLocation.setLongitude(pickupMarker.getPosition().longitude);
        }
        if (pickupLocation != null || location != null) {
            Location userLocation = pickupLocation != null ? pickupLocation : location;
            if (userLocation != null) {
                float distance = userLocation.distanceTo(currentLocation);
                return distance > minDistance && distance < maxDistance;
            }
        }

        return false;
    }

    /**
     * Passed to the view as the end action of the enter animation, so EnabledFlagEvent(true) is
     * posted only after the panel has animated in.
     */
    private void postRefreshEvent() {
        postEvent(new EnabledFlagEvent(true));
    }

    /**
     * Quiet path used by setServiceArea: it posts no events and only updates the list when the
     * view is visible and the adapter exists; otherwise it hides the arrows and the panel.
     */
    private void updateSuggestions(ServiceAreaChecker serviceAreaChecker, Location location) {
        if (isViewReady() && suggestionsAdapter != null) {
            ArrayList<SerializableSuggestion> suggestions = buildSuggestions(serviceAreaChecker, location);
            // A single suggestion is treated like none, and the panel is hidden.
            if (suggestions.isEmpty() || suggestions.size() < 2) {
                logger.debug("1CLICK_STEP2, onResume(), Hide dropoff suggestions, not enough items");
                hideSuggestions();
            } else {
                suggestionsAdapter.setSuggestions(suggestions);
                getView().updateArrowVisibility();
            }
        } else {
            getView().hideArrows();
            hideSuggestions();
        }
    }

    /**
     * SuggestionSelectedEvent is always posted. AddressBarClickEvent(false) is skipped only for an
     * unnamed favorite whose type is 1 or 2.
     */
    private void onSuggestionClicked(SerializableSuggestion suggestion, int position) {
        boolean showDialog = (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT &&
                (suggestion.getSerializableFavorite().getType() == 2 || suggestion.getSerializableFavorite().getType() == 1) &&
                TextUtils.isEmpty(suggestion.getSerializableFavorite().getName()));
        if (!showDialog) {
            ViaRiderApplication.getInstance().getEventBus().post(new AddressBarClickEvent(false));
        }
        postEvent(new SuggestionSelectedEvent(suggestion, position));
    }

    /**
     * Path used by updateServiceAreaAndNotify. On too few items or no adapter, it posts
     * HideDropoffSuggestionsEvent and hides the view. Otherwise it posts BuyMoreRidesEvent,
     * resizes the view for the item count and animates it in.
     */
    private void showSuggestionsAndNotify(ServiceAreaChecker serviceAreaChecker, Location location) {
        ArrayList<SerializableSuggestion> suggestions = buildSuggestions(serviceAreaChecker, location);
        if (suggestions.isEmpty() || suggestions.size() < 2 || suggestionsAdapter == null) {
            postEvent(new HideDropoffSuggestionsEvent());
            getView().setSuggestionsVisibility(View.GONE);
        } else {
            postEvent(new BuyMoreRidesEvent());
            suggestionsAdapter.setSuggestions(suggestions);
            getView().sizeForItemCount(suggestions.size());
            animateEnterView();
        }
    }

    /**
     * Path used by requestSuggestions: same rules as showSuggestionsAndNotify but posts no events
     * and refreshes the list in place, without the enter animation.
     */
    private void refreshSuggestions(ServiceAreaChecker serviceAreaChecker, Location location) {
        ArrayList<SerializableSuggestion> suggestions = buildSuggestions(serviceAreaChecker, location);
        if (suggestions.isEmpty() || suggestions.size() < 2 || suggestionsAdapter == null) {
            getView().setSuggestionsVisibility(View.GONE);
        } else {
            suggestionsAdapter.setSuggestions(suggestions);
            getView().sizeForItemCount(suggestions.size());
            getView().refreshSuggestions();
        }
    }

    public void animateEnterView() {
        getView().animateEnter(this::postRefreshEvent);
    }

    /**
     * Fields are stored before the location request, so the callback builds from these new values.
     */
    public void setServiceArea(List<ServicePolygon> polygons, ServicePolygon airportPickup, Marker marker,
                               ServiceAreaChecker serviceAreaChecker) {
        serviceAreas = polygons;
        airportPickupPolygon = airportPickup;
        pickupMarker = marker;
        LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location -> updateSuggestions(serviceAreaChecker, location));
    }

    /**
     * Always reports false, whatever suggestionsEnabled holds.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    public void disableInteraction() {
        getView().disableInteraction();
    }

    public void enableInteraction() {
        getView().enableInteraction();
    }

    public int getSuggestionsViewHeight() {
        return getView().getViewHeight();
    }

    /**
     * Only dismisses when the view is visible.
     */
    public void expandView() {
        if (isViewReady()) {
            getView().dismissSuggestions();
        }
    }

    public void hideSuggestions() {
        getView().hideWithoutAnimation();
    }

    /**
     * Must run before any suggestions can be shown, as every display path checks
     * suggestionsAdapter.
     */
    public void initAdapter(Activity activity) {
        suggestionsAdapter = new DropoffSuggestionsAdapter(activity, suggestionClickListener);
        getView().setDropoffSuggestionsAdapter(suggestionsAdapter);
    }

    public boolean isSuggestionsEnabled() {
        return suggestionsEnabled;
    }

    /**
     * Readiness here means only that the view is currently visible.
     */
    public boolean isViewReady() {
        return getView().isVisible();
    }

    /**
     * A favorite is unset when resolving its LatLng gives null or it equals
     * RiderConsts.zeroLocation. buildSuggestions lets such favorites skip the service area check.
     */
    public boolean isFavoriteLocationUnset(SerializableFavorite serializableFavorite) {
        via.rider.frontend.entity.location.LatLng favoriteLatLng = ObjectUtils.resolveOrNull(() -> serializableFavorite.getLatLng());
        return favoriteLatLng == null || favoriteLatLng.equals(RiderConsts.zeroLocation);
    }

    public void setSuggestionsEnabled(boolean suggestionsEnabled) {
        this.suggestionsEnabled = suggestionsEnabled;
    }


    /**
     * Same stored state as setServiceArea, but the rebuilt list is shown with events and the enter
     * animation.
     */
    public void updateServiceAreaAndNotify(List<ServicePolygon> polygons, ServicePolygon airportPickupPolygon,
                                           Marker pickupMarker, ServiceAreaChecker serviceAreaChecker) {
        this.serviceAreas = polygons;
        this.airportPickupPolygon = airportPickupPolygon;
        this.pickupMarker = pickupMarker;
        LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location -> showSuggestionsAndNotify(serviceAreaChecker, location));
    }

    public void showSuggestions() {
        getView().setSuggestionsVisibility(View.VISIBLE);
    }

    /**
     * Keeps the stored polygons and marker and refreshes only the location before rebuilding.
     */
    public void requestSuggestions(ServiceAreaChecker serviceAreaChecker) {
        LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location -> refreshSuggestions(serviceAreaChecker, location));
    }
}
