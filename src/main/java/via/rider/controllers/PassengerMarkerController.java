/*
 * Drives a map marker view holding the pickup and dropoff markers and a bubble that shows the
 * passenger count with add and remove icons. Counts coming from taps, plus-one type lists or
 * direct calls are clamped to the maximum from the feature toggles and mapped to a bubble state,
 * and changes made by taps are also logged as an analytics transaction. Dropoff taps are posted as
 * events, and each pickup or dropoff visibility change posts a PickupDropoffFlagsEvent. While the
 * app is in the foreground, heartbeat responses hide or restore markers and reset the count
 * according to the current ride's status.
 */
package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.HashMap;
import java.util.List;

import via.rider.callbacks.walking.HeartBeatListener;
import via.rider.components.SingleClickListener;
import via.rider.components.map.MarkerView;
import via.rider.eventbus.event.DropoffMarkerClickEvent;
import via.rider.eventbus.event.ExpandedFlagEvent;
import via.rider.eventbus.event.PickupDropoffFlagsEvent;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.managers.PlusOneManager;
import via.rider.model.LocationSelectionState;
import via.rider.repository.FeatureToggleRepository;

public class PassengerMarkerController extends BaseViewController<MarkerView> implements HeartBeatListener {

    private static final ViaLogger logger = ViaLogger.getLogger(PassengerMarkerController.class);

    public PassengerMarkerController(MarkerView view) {
        super(view);
        // The feature toggle repository has to be assigned before setupMarkerListeners runs, since
        // that method reads toggles to decide which listeners to install.
        this.featureToggleRepository = new FeatureToggleRepository(getContext());
        setupMarkerListeners();
    }

    @Override
    public boolean isEnabled() {
        // Always false, so ControllerDispatcher.hideAllViews never hides this controller's view.
        return false;
    }

    /**
     * With plus-one types enabled a tap leaves the count alone and only posts an
     * ExpandedFlagEvent. Otherwise the count rises by one as an animated user change, e.g. 2
     * becomes 3, subject to the clamp in updatePassengersCount.
     */
    private void incrementPassengers() {
        if (featureToggleRepository.isPlusOneTypesEnabled()) {
            postEvent(new ExpandedFlagEvent(false));
        } else {
            updatePassengersCount(getView().getPassengersCount() + 1, true, true);
        }
    }

    /**
     * When the extra-passenger step is allowed, the add and remove icons get no listeners and
     * updatePassengerIconsForState hides them.
     */
    private boolean canAddExtraPassenger() {
        return featureToggleRepository.isAddExtraPassengerStepAllowed();
    }

    /**
     * Decrementing from 1 asks for 0, which updatePassengersCount ignores because only positive
     * counts are applied, so taps never take the count below 1.
     */
    private void decrementPassengers() {
        if (featureToggleRepository.isPlusOneTypesEnabled()) {
            postEvent(new ExpandedFlagEvent(false));
        } else {
            updatePassengersCount(getView().getPassengersCount() - 1, true, true);
        }
    }

    private void setupMarkerListeners() {
        getView().setDropoffMarkerClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The dropoff marker and its info bubble post the same DropoffMarkerClickEvent, so
                // receivers cannot tell which of the two was tapped.
                postEvent(new DropoffMarkerClickEvent());
            }
        });
        if (!canAddExtraPassenger()) {
            // The add and remove listeners share one throttle: 500 when plus-one types are on, 0
            // otherwise.
            long throttleTime = 0;
            if (featureToggleRepository.isPlusOneTypesEnabled()) {
                throttleTime = 500;
            }
            getView().setAddPassengersClicklListener(new SingleClickListener(throttleTime) {
                @Override
                public void onSingleClick(View v) {
                    incrementPassengers();
                }
            });
            getView().setRemovePassengersClicklListener(new SingleClickListener(throttleTime) {
                @Override
                public void onSingleClick(View v) {
                    decrementPassengers();
                }
            });
        }
        getView().setDropoffInfoBubbleClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                postEvent(new DropoffMarkerClickEvent());
            }
        });

    }

    /**
     * A programmatic set: not animated and not marked as a user change, so it never logs
     * analytics.
     */
    public void setPassengersCount(int passengersCount) {
        updatePassengersCount(passengersCount, false, false);
    }

    public void updatePassengersCount(int newPassengerCount, boolean isAnimationEnabled, boolean isChangedByUser) {
       int oldPassengerCount = getView().getPassengersCount();
        // Compares against the unclamped request, so with a max of 4, an old count of 4 and a
        // request of 5 the block still runs, clamps to 4 and reapplies the text and bubble state.
        if (oldPassengerCount != newPassengerCount) {
            int maxAllowedPasengers = this.featureToggleRepository.getMaxAllowedPassengersCount();

            newPassengerCount = Math.min(newPassengerCount, maxAllowedPasengers);
            // Zero or negative results are dropped entirely, leaving the view text, the bubble and
            // analytics untouched.
            if (newPassengerCount > 0) {
                getView().setPassengersCountText(newPassengerCount);
                // Branch order matters: a max of 1 hides both icons before the other checks run;
                // otherwise setPassengersBubbleState gets false at the max and true at a count of
                // 1, and counts in between just enable the bubble.
                if (maxAllowedPasengers == 1) {
                    getView().setPassengerIconsVisibility(false, false);
                } else if (newPassengerCount == maxAllowedPasengers) {
                    getView().setPassengersBubbleState(false, isChangedByUser);
                } else if (newPassengerCount == 1) {
                    getView().setPassengersBubbleState(true, isChangedByUser);
                } else {
                    getView().setPassengersBubbleEnabled(isChangedByUser);
                }

                // Log this event to mParticle
                if (isAnimationEnabled && !featureToggleRepository.isPlusOneTypesEnabled()) {
                    // Logged only for animated changes with plus-one types off, which in this
                    // class means add and remove taps; the transaction records the old count and
                    // the clamped new one, e.g. 2 to 3.
                    HashMap<String, String> transaction = new HashMap<>();
                    transaction.put("method", "bubble_selector");
                    transaction.put("from_passenger_count", String.valueOf(oldPassengerCount));
                    transaction.put("to_passenger_count", String.valueOf(newPassengerCount));
                    AnalyticsLogger.logCustomProperty("passenger_update_method", MParticle.EventType.Transaction, transaction);
                }

            }
        }
    }

    public void updatePassengersFromPlusOneTypes(@Nullable List<PlusOneType> passengerPlusOneTypes, @Nullable List<PlusOneType> itemPlusOneTypes) {
        // A null or empty passenger list counts as 1 passenger and a null or empty item list as 0
        // items. Non-empty lists are counted by PlusOneManager, and the result is always treated
        // as a user change.
        int countOfPassengers = !ListUtils.isEmpty(passengerPlusOneTypes) ? PlusOneManager.getPassengerCount(passengerPlusOneTypes) : 1;
        int countOfItems = !ListUtils.isEmpty(itemPlusOneTypes) ? PlusOneManager.getPassengerCount(itemPlusOneTypes) : 0;
        updatePassengerIcons(countOfPassengers, countOfItems, true);
    }

    /**
     * Unlike updatePassengersCount there is no unchanged-count check and no analytics, and item
     * counts take part in choosing the bubble state.
     */
    public void updatePassengerIcons(int countOfPassengers, int countOfItems, boolean isChangedByUser) {
        // With item types off, item counts are ignored for the max and one-passenger states, but
        // maxAllowedItems still decides whether the icons are hidden at a passenger max of 1.
        int maxAllowedPasengers = this.featureToggleRepository.getMaxAllowedPassengersCount();
        int maxAllowedItems = this.featureToggleRepository.getMaxAllowedItemsCount();
        countOfPassengers = Math.min(countOfPassengers, maxAllowedPasengers);
        // Example with a max of 3 passengers, a max of 2 items and item types on: 3 passengers and
        // 1 item is not the max state because items are below 2, and not the one-passenger state
        // because passengers exceed 1, so the bubble is just enabled.
        if (countOfPassengers > 0) {
            getView().setPassengersCountText(countOfPassengers);
            if (maxAllowedPasengers == 1 && maxAllowedItems == 0) { // if only 1 passenger is allowed
                getView().setPassengerIconsVisibility(false, false);
            } else if (countOfPassengers == maxAllowedPasengers &&
                       (!featureToggleRepository.isPlusOneTypesItemsEnabled() || countOfItems == maxAllowedItems)) { // max allowed passengers
                getView().setPassengersBubbleState(false, isChangedByUser);
            } else if (countOfPassengers == 1 &&
                       (!featureToggleRepository.isPlusOneTypesItemsEnabled() || countOfItems == 0)) {
                getView().setPassengersBubbleState(true, isChangedByUser);
            } else {
                getView().setPassengersBubbleEnabled(isChangedByUser);
            }
        }
    }

    public int getAddPassengerIconVisibility() {
        return getView().getAddPassengerIconVisibility();
    }

    public int getPassengersCount() {
        return getView().getPassengersCount();
    }

    public int getRemovePassengerIconVisibility() {
        return getView().getRemovePassengerIconVisibility();
    }

    public String getPassengersCountText() {
        return getView().getSTPassengersCountText();
    }

    public void hideMarkers() {
        // The pickup and dropoff setters each post a PickupDropoffFlagsEvent, so this sends two
        // events; the bubble ends up GONE whatever the max.
        setPickupMarkerVisibility(View.GONE);
        setDropoffMarkerVisibility(View.GONE);
        setDropoffInfoVisibility(View.GONE);
        setPassengersBubbleVisibility(View.GONE);
    }

    public boolean isDropoffMarkerShown() {
        return getView().isDropoffMarkerVisible();
    }

    public boolean isPassengersBubbleShown() {
        // Reports the pickup marker's visibility, which notifyMarkerStateChanged sends as the
        // first flag of its event.
        return getView().isPickupMarkerVisible();
    }

    public void setDropoffInfoVisibility(int visibility) {
        getView().setDropoffInfoBubbleVisibility(visibility);
    }

    public void resetMarkers(){
        // Blinks the dropoff marker, then republishes the current flags so listeners resync.
        getView().blinkDropoffMarker();
        notifyMarkerStateChanged();
    }

    public void setDropoffMarkerEnabled(boolean isEnabled) {
        getView().setDropoffMarkerEnabled(isEnabled);
    }

    public void setDropoffMarkerVisibility(int visibility) {
        getView().setDropoffMarkerVisibility(visibility);
        // Posting after the view change makes the event carry the new visibility.
        notifyMarkerStateChanged();
    }

    public void updatePassengerIconsForState(LocationSelectionState state) {
        // Any state other than PICKUP gets the dropoff icon set. The state must be non-null
        // because equals is called on it.
        if (canAddExtraPassenger()) {
            getView().setPassengerIconsVisibility(false, false);
        } else {
            getView().setAddPassengerIcon(state.equals(LocationSelectionState.PICKUP) ? R.drawable.ic_add_passenger_pu
                    : R.drawable.ic_add_passenger_do);
            getView().setRemovePassengerIcon(state.equals(LocationSelectionState.PICKUP) ? R.drawable.ic_remove_passenger_pu
                    : R.drawable.ic_remove_passenger_do);
        }
    }

    /*HEARTBEAT*/
    @Override
    public void onHeartBeatResponse(HeartBeatResponse heartBeatResponse, boolean isInForeground) {
        // While a pending ride is searching or has no driver, the heartbeat leaves the markers as
        // they are. A null response skips this check and reaches the null check below it.
        if (heartBeatResponse != null && ((heartBeatResponse.getPendingRideStatus() != null && heartBeatResponse.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER))
                || (heartBeatResponse.getPendingRideStatus() != null && heartBeatResponse.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER)))) {
            return;
        }
        // Status changes are applied only in the foreground, and only when the response carries a
        // current ride with a status.
        if (isInForeground && heartBeatResponse != null &&
                heartBeatResponse.getCurrentRideDetails() != null &&
                heartBeatResponse.getCurrentRideDetails().getRideStatus() != null) {
            switch (heartBeatResponse.getCurrentRideDetails().getRideStatus()) {
                case ACCEPTED:
                    // ACCEPTED uses INVISIBLE for the pickup marker and bubble, keeping their
                    // layout space, while BOARDED sets all four to GONE.
                    setPickupMarkerVisibility(View.INVISIBLE);
                    setPassengersBubbleVisibility(View.INVISIBLE);
                    setDropoffMarkerVisibility(View.GONE);
                    setDropoffInfoVisibility(View.GONE);
                    break;
                case BOARDED:
                    setPickupMarkerVisibility(View.GONE);
                    setPassengersBubbleVisibility(View.GONE);
                    setDropoffMarkerVisibility(View.GONE);
                    setDropoffInfoVisibility(View.GONE);
                    break;
                // CANCELLED and NO_SHOW reset the count to 1 through setPassengersCount, so there
                // is no animation or analytics. NO_SHOW also shows the pickup marker again, which
                // posts a flags event.
                case CANCELLED:
                    // setting passengers count to 1
                    setPassengersCount(1);
                    break;
                case NO_SHOW:
                    setPassengersCount(1);
                    setPickupMarkerVisibility(View.VISIBLE);
                    break;
                // Other statuses leave the markers as they are.
                default:
                    break;
            }
        }
    }

    public void setMarkerOffset(int x, int y) {
        getView().setMargins(x, y);
    }

    public void setPassengersBubbleAnimatedVisibility(int visibility) {
        // Any max of 1 or less, not only exactly 1, forces GONE and ignores the requested
        // visibility.
        if (featureToggleRepository.getMaxAllowedPassengersCount() > 1) {
            getView().setPassengersBubbleAnimatedVisibility(visibility);
        } else {
            // If max allowed passengers is 1, passenger bubble should not be continually visible
            getView().setPassengersBubbleAnimatedVisibility(View.GONE);
        }
    }


    public void setPassengersBubbleVisibility(int visibility) {
        if (featureToggleRepository.getMaxAllowedPassengersCount() > 1) {
            getView().setPassengersBubbleVisibility(visibility);
        } else {
            // If max allowed passengers is 1, passenger bubble should not be continually visible
            getView().setPassengersBubbleVisibility(View.GONE);
        }

    }

    public void setPickupMarkerEnabled(boolean isMapIdle) {
        getView().setPickupMarkerEnabled(isMapIdle);
    }

    public void setPickupMarkerVisibility(int visibility) {
        getView().setPickupMarkerVisibility(visibility);
        notifyMarkerStateChanged();
    }

    /**
     * Forwards the flag to the view's setPassengersBubbleShowing.
     */
    public void setMarkerAnimationEnabled(boolean isMarkerAnimationEnabled) {
        getView().setPassengersBubbleShowing(isMarkerAnimationEnabled);
    }

    public void animatePassengersBubbleIn() {
        getView().showPassengersBubble();
    }

    public void animatePassengersBubbleOut() {
        getView().hidePassengersBubble();
    }

    public void notifyMarkerStateChanged() {
        // Argument order: pickup marker visibility first, dropoff marker visibility second.
        postEvent(new PickupDropoffFlagsEvent(isPassengersBubbleShown(), isDropoffMarkerShown()));
    }

    /**
     * Heartbeat errors leave the markers unchanged.
     */
    @Override
    public void onHeartBeatError(APIError error) {

    }
}
