/*
 * Collects how the rider chose pickup and dropoff (map pin, list, typed search, suggestion or
 * favorite), plus addresses, coordinates, service polygons and flow counters, and flattens them
 * into string parameters for ride analytics. One instance is shared through AnalyticsContext:
 * getFromAnalyticsContext fetches the stored object or makes a new one, the select and set methods
 * update it as the rider acts, and pushToAnalyticsContext stores it under both proposal and
 * requested-ride logs. Many fields hold "N/A" or -1 to mean no value, and the two-argument
 * selection setters clear dependent fields, so a suggestion or favorite label set earlier
 * disappears once the selection changes.
 */
package via.rider.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.HashMap;

import via.rider.controllers.PassengerMarkerController;
import via.rider.controllers.PickupDropoffAddressBarController;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.statemachine.analytics.proposal.ProposalAnalyticsLog;
import via.rider.statemachine.analytics.proposal.RequestedRideAnalytics;
import via.statemachine.analytics.AnalyticsContext;
import via.statemachine.analytics.IAnalyticsParameterHolder;

public class RequestedPickupDropoffEvent implements IAnalyticsParameterHolder, Serializable {

    public static final String REQUESTED_PICKUP_DROPOFF_EVENT_KEY = "RequestedPickupDropoffEvent";

    /**
     * Free-text labels sent as-is to analytics; "N/A" marks a value that does not apply.
     */
    private String suggestionType,
            pickupFlowType,
            pickupFavoritesType,
            dropoffFavoritesType,
            pickupSelectionOption,
            dropoffSelectionOption,
            dropoffTypeInType,
            pickupTypeInType;

    /**
     * -1 means no suggestion was picked, and getAnalyticsParameters then leaves out the position
     * key.
     */
    private int suggestionScreenPosition;
    private String pickupAddress;
    private double pickupLatitude;
    private double pickupLongitude;
    private String dropoffAddress;
    private double dropoffLatitude;
    private double dropoffLongitude;
    /**
     * Boxed so analytics can carry a null, but the constructor sets it to true and the setter
     * takes a primitive, so within this class it is never null.
     */
    private Boolean lp_ab_dropoffEtaEnabled;
    private long flowStartTs;
    private int numOfPickupMarkerAdjustments;
    private ServicePolygon originPolygon;
    private ServicePolygon destinationPolygon;

    /**
     * Coordinates and flowStartTs are left at 0; these defaults also differ from resetAll, which
     * uses "map pin" for both selection options.
     */
    public RequestedPickupDropoffEvent() {
        this.pickupFlowType = "standard";
        this.pickupSelectionOption = "map";
        this.dropoffSelectionOption = "map";
        this.suggestionType = "N/A";
        this.suggestionScreenPosition = -1; // no value
        this.pickupFavoritesType = "N/A";
        this.dropoffFavoritesType = "N/A";
        this.pickupTypeInType = "current location";
        this.pickupAddress = "N/A";
        this.dropoffAddress = "N/A";
        this.lp_ab_dropoffEtaEnabled = true;
        this.dropoffTypeInType = "N/A";
    }

    /**
     * Also clears the dropoff favorites label unless the suggestion is a favorite, so callers must
     * set dropoffFavoritesType after this call, not before.
     */
    private void applySuggestionType(String suggestionType) {
        this.suggestionType = suggestionType;

        // Only a favorites suggestion has a favorites type
        if (!"favorites".equals(suggestionType)) {
            dropoffFavoritesType = "N/A";
        }
    }

    /**
     * A missing stored event yields a fresh instance, which is not stored until
     * pushToAnalyticsContext is called on it.
     */
    public static RequestedPickupDropoffEvent getFromAnalyticsContext() {
        RequestedPickupDropoffEvent requestedPickupDropoffEvent = (RequestedPickupDropoffEvent) AnalyticsContext.getInstance().getComplexParameterForAnalyticsLog(
                ProposalAnalyticsLog.class, REQUESTED_PICKUP_DROPOFF_EVENT_KEY);
        if (requestedPickupDropoffEvent == null) {
            requestedPickupDropoffEvent = new RequestedPickupDropoffEvent();
        }
        return requestedPickupDropoffEvent;
    }

    @Override
    public HashMap<String, String> getAnalyticsParameters() {
        // The anonymous HashMap subclass fills itself in an instance initializer, reading this
        // event's fields at the moment of the call, so later changes need a new call to show up.
        return new HashMap<String, String>() {

            {
                put("set_pickup_flow_type", pickupFlowType);
                put("flow_start_ts", String.valueOf(flowStartTs));
                put("pickup_selection_option", pickupSelectionOption);
                put("dropoff_selection_option", dropoffSelectionOption);

                put("suggestion_type", suggestionType);
                // Screen position -1 means none, so the key is omitted rather than sent as "-1".
                if (suggestionScreenPosition != -1) {
                    put("suggestion_screen_position", String.valueOf(suggestionScreenPosition));
                }

                put("pickup_favorites_type", pickupFavoritesType);
                put("dropoff_favorites_type", dropoffFavoritesType);

                put("origin_address", pickupAddress);
                put("origin_lat", String.valueOf(pickupLatitude));
                put("origin_long", String.valueOf(pickupLongitude));
                put("destination_address", dropoffAddress);
                put("destination_lat", String.valueOf(dropoffLatitude));
                put("destination_long", String.valueOf(dropoffLongitude));
                // HashMap accepts null values, so a null flag is stored as a null value instead of
                // the string "null".
                put("lp_ab_dropoff_eta_enabled", lp_ab_dropoffEtaEnabled == null ? null : String.valueOf(lp_ab_dropoffEtaEnabled));
                put("num_of_pickup_marker_adjustments", String.valueOf(numOfPickupMarkerAdjustments));

                put("dropoff_type_in_type", dropoffTypeInType);
                put("pickup_type_in_type", pickupTypeInType);

                // Polygon id keys appear only when a polygon was set; resetAll removes both.
                if (originPolygon != null) {
                    put("origin_polygon_id", String.valueOf(originPolygon.getId()));
                }
                if (destinationPolygon != null) {
                    put("destination_polyogn_id", String.valueOf(destinationPolygon.getId()));
                }
            }
        };
    }

    public ServicePolygon getDestinationPolygon() {
        return destinationPolygon;
    }

    public ServicePolygon getOriginPolygon() {
        return originPolygon;
    }

    public String getPickupTypeInType() {
        return pickupTypeInType;
    }

    /**
     * The same object is handed to both logs, so each holds this event under the same key.
     */
    public void pushToAnalyticsContext() {
        AnalyticsContext analyticsContext = AnalyticsContext.getInstance();
        analyticsContext.addComplexParameterToLog(ProposalAnalyticsLog.class,
                REQUESTED_PICKUP_DROPOFF_EVENT_KEY,
                this);
        analyticsContext.addComplexParameterToLog(RequestedRideAnalytics.class,
                REQUESTED_PICKUP_DROPOFF_EVENT_KEY,
                this);
    }

    /**
     * Leaves pickupTypeInType, dropoffTypeInType and lp_ab_dropoffEtaEnabled as they are, so those
     * survive a reset.
     */
    public void resetAll() {
        this.pickupFlowType = "standard";
        this.flowStartTs = 0;
        this.pickupSelectionOption = "map pin";
        this.dropoffSelectionOption = "map pin";
        this.suggestionType = "N/A";
        this.suggestionScreenPosition = -1; // no value
        this.pickupFavoritesType = "N/A";
        this.dropoffFavoritesType = "N/A";

        this.pickupAddress = "N/A";
        this.pickupLatitude = 0;
        this.pickupLongitude = 0;
        this.dropoffAddress = "N/A";
        this.dropoffLatitude = 0;
        this.dropoffLongitude = 0;
        this.numOfPickupMarkerAdjustments = 0;
        this.originPolygon = null;
        this.destinationPolygon = null;
    }

    /**
     * The suggestion must be non-null, since its type is read without a check.
     */
    public void selectDropoffSuggestion(SerializableSuggestion suggestion, int suggestionScreenPosition, boolean isTypeIn) {
        // This call resets suggestionType and screen position, because "type in" is not
        // "suggestion", so it has to run before both are assigned below.
        if (isTypeIn) {
            setDropoffSelectionOption("type in",
                    "suggestion");
        }
        this.suggestionScreenPosition = suggestionScreenPosition;
        if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT) {
            applySuggestionType("recent");
        } else if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
            applySuggestionType("favorites");
            // Favorite types map 2 to Home, 1 to Work and 0 to Other; any other value keeps
            // whatever label was there.
            if (suggestion.getSerializableFavorite().getType() == 2) {
                dropoffFavoritesType = "Home";
            } else if (suggestion.getSerializableFavorite().getType() == 1) {
                dropoffFavoritesType = "Work";
            } else if (suggestion.getSerializableFavorite().getType() == 0) {
                dropoffFavoritesType = "Other";
            }
        } else if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT ||
                suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {
            applySuggestionType("via-suggestions");
        }
    }

    /**
     * Type-in type "favorite" keeps the favorites label from being cleared, so the Home/Work/Other
     * value set next is kept; states other than PICKUP and DROPOFF change nothing.
     */
    public void selectFavoriteFromMap(int favoriteType, LocationSelectionState locationSelectionState) {
        if (locationSelectionState.equals(LocationSelectionState.PICKUP)){
            setPickupSelectionOption("map",
                    "favorite");

            if (favoriteType == 2) {
                pickupFavoritesType = "Home";
            } else if (favoriteType == 1) {
                pickupFavoritesType = "Work";
            } else if (favoriteType == 0) {
                pickupFavoritesType = "Other";
            }
        } else if (locationSelectionState.equals(LocationSelectionState.DROPOFF)){
            setDropoffSelectionOption("map",
                    "favorite");

            if (favoriteType == 2) {
                dropoffFavoritesType = "Home";
            } else if (favoriteType == 1) {
                dropoffFavoritesType = "Work";
            } else if (favoriteType == 0) {
                dropoffFavoritesType = "Other";
            }
        }

    }

    /**
     * Only one end is updated: pickup wins when the passenger bubble is shown, and nothing changes
     * if neither marker is shown or the controller is null.
     */
    public void selectMapPin(PassengerMarkerController passengerMarkerController) {
       if (passengerMarkerController != null) {
           // if both passenger's pin and destination's pin are showed up,
           // then accept passenger's pin
           if (passengerMarkerController.isPassengersBubbleShown()) {
               setPickupSelectionOption("map",
                       "map pin");
           } else if (passengerMarkerController.isDropoffMarkerShown()) {
               setDropoffSelectionOption("map",
                       "map pin");
           }
       }
    }

    /**
     * Returns this so the polygon setters can be chained.
     */
    public RequestedPickupDropoffEvent setDestinationPolygon(ServicePolygon destinationPolygon) {
        this.destinationPolygon = destinationPolygon;
        return this;
    }

    public void setDropoffSelectionOption(String dropoffSelectionOption) {
        this.dropoffSelectionOption = dropoffSelectionOption;
    }

    public void setDropoffTypeInType(String dropoffTypeInType) {
        this.dropoffTypeInType = dropoffTypeInType;
    }

    public void setFlowStartTs(long flowStartTs) {
        this.flowStartTs = flowStartTs;
    }

    public void setLP_AB_dropoffEtaEnabled(boolean lp_ab_dropoffEtaEnabled) {
        this.lp_ab_dropoffEtaEnabled = lp_ab_dropoffEtaEnabled;
    }

    public void setNumOfPickupMarkerAdjustments(int numOfPickupMarkerAdjustments) {
        this.numOfPickupMarkerAdjustments = numOfPickupMarkerAdjustments;
    }

    public RequestedPickupDropoffEvent setOriginPolygon(ServicePolygon originPolygon) {
        this.originPolygon = originPolygon;
        return this;
    }

    /**
     * Addresses fall back to "N/A" when the controller is null or gives an empty string, but both
     * LatLng arguments are read directly and must be non-null.
     */
    public void setPickupDropoffAddresses(PickupDropoffAddressBarController pickupDropoffAddressBarController,
                                          LatLng originLatLng,
                                          LatLng destinationLatLng) {
        pickupAddress = pickupDropoffAddressBarController != null && !TextUtils.isEmpty(pickupDropoffAddressBarController.getPickupAddress()) ?
                pickupDropoffAddressBarController.getPickupAddress() :
                "N/A";
        pickupLatitude = originLatLng.latitude;
        pickupLongitude = originLatLng.longitude;
        dropoffAddress = pickupDropoffAddressBarController != null && !TextUtils.isEmpty(pickupDropoffAddressBarController.getDropoffAddress()) ?
                pickupDropoffAddressBarController.getDropoffAddress() :
                "N/A";
        dropoffLatitude = destinationLatLng.latitude;
        dropoffLongitude = destinationLatLng.longitude;
    }

    public void setPickupFlowType(String pickupFlowType) {
        this.pickupFlowType = pickupFlowType;
    }

    public void setPickupSelectionOption(String pickupSelectionOption) {
        this.pickupSelectionOption = pickupSelectionOption;
    }

    public void setPickupTypeInType(String pickupTypeInType) {
        this.pickupTypeInType = pickupTypeInType;
    }

    public void setSelectionFromMenu(boolean isFavorite, boolean isSuggestion, boolean isRecent, boolean isAirport,
                                     boolean isManual, int favoriteManagerType, LocationSelectionState locationSelectionState,
                                     @Nullable String pickupTypeIn, @Nullable String dropoffTypeIn) {
        // Flags are checked in order and the first true one wins, e.g. isFavorite false,
        // isSuggestion false and isRecent true gives "recent"; a favorite with manager type 3
        // becomes "poi".
        String selectionType =
                isFavorite ? (favoriteManagerType == 3) ?
                                "poi" :
                                "favorites" :
                        isSuggestion ? "suggestion" :
                                isRecent ? "recent" :
                                        isAirport ? "airport" :
                                                isManual ? "manual_selection" :
                                                        "N/A";

        if (locationSelectionState.equals(LocationSelectionState.PICKUP)) {
            // Any typed text makes the option "type in", otherwise "from_list"; because
            // "favorites" is not "favorite", this call resets pickupFavoritesType to "N/A" before
            // the block below sets Home, Work or Other, and a "poi" selection keeps "N/A".
            setPickupSelectionOption(TextUtils.isEmpty(pickupTypeIn) ?
                            "from_list" :
                            "type in",
                    selectionType);
            if (isFavorite) {
                if (favoriteManagerType == 2) {
                    pickupFavoritesType = "Home";
                } else if (favoriteManagerType == 1) {
                    pickupFavoritesType = "Work";
                } else if (favoriteManagerType == 0) {
                    pickupFavoritesType = "Other";
                }
            }
        } else if (locationSelectionState.equals(LocationSelectionState.DROPOFF)) {
            setDropoffSelectionOption(TextUtils.isEmpty(dropoffTypeIn) ?
                            "from_list" :
                            "type in",
                    selectionType);
            if (isFavorite) {
                if (favoriteManagerType == 2) {
                    dropoffFavoritesType = "Home";
                } else if (favoriteManagerType == 1) {
                    dropoffFavoritesType = "Work";
                } else if (favoriteManagerType == 0) {
                    dropoffFavoritesType = "Other";
                }
            }
        }
    }

    /**
     * False only when the type-in type is exactly "favorite", which selectFavoriteFromMap sets;
     * menu selections store "favorites" or "poi" and keep this true.
     */
    public boolean shouldAddDropoffAddress() {
        return !dropoffTypeInType.equals("favorite");
    }

    public boolean shouldAddPickupAddress() {
        return !pickupTypeInType.equals("favorite");
    }

    /**
     * Unless the option is "suggestion", this also resets the suggestion type and screen position,
     * and unless the type-in type is "favorite", it also resets the dropoff favorites label.
     */
    public void setDropoffSelectionOption(String dropoffSelectionOption, String typeInType) {
        setDropoffSelectionOption(dropoffSelectionOption);
        // If the selection option is not a suggestion,
        // then the suggestion type is undefined and also the screen position
        if (!"suggestion".equals(dropoffSelectionOption)) {
            suggestionType = "N/A";
            suggestionScreenPosition = -1;
        }
        // If the type-in type is not a favorite, the favorites type is undefined
        if (!"favorite".equals(typeInType)) {
            dropoffFavoritesType = "N/A";
        }
        setDropoffTypeInType(typeInType);
    }

    /**
     * Pickup has no suggestion fields, so only the pickup favorites label is reset when the
     * type-in type is not "favorite".
     */
    public void setPickupSelectionOption(String pickupSelectionOption, String typeInType) {
        setPickupSelectionOption(pickupSelectionOption);
        // If the type-in type is not a favorite, the favorites type is undefined
        if (!"favorite".equals(typeInType)) {
            pickupFavoritesType = "N/A";
        }
        setPickupTypeInType(typeInType);
    }

    /**
     * Unlike the controller overload, addresses are stored exactly as given, null or empty
     * included, with no "N/A" fallback.
     */
    public void setPickupDropoffAddresses(String pickupAddress,
                                          String dropoffAddress,
                                          LatLng originLatLng,
                                          LatLng destinationLatLng) {
        this.pickupAddress = pickupAddress;
        pickupLatitude = originLatLng.latitude;
        pickupLongitude = originLatLng.longitude;
        this.dropoffAddress = dropoffAddress;
        dropoffLatitude = destinationLatLng.latitude;
        dropoffLongitude = destinationLatLng.longitude;
    }

}
