/*
 * Fetches walking routes for a pickup leg and a dropoff leg and publishes each leg's result
 * through its own MutableLiveData. Each leg has a pending flag that drops new requests while one
 * is in flight. Each leg also has a cleared-at time: a result is published only if its request's
 * timestamp is later than the last clear, so replies to requests made before a clear are
 * discarded. Errors clear the leg and log out on AuthError. The deactivate method resets the shown
 * flag and clears both legs. LiveData.setValue must run on the main thread, so the callbacks and
 * the clear methods must be called there.
 */
package via.rider.managers;

import androidx.lifecycle.MutableLiveData;
import via.rider.frontend.entity.location.WalkingRoute;

import via.rider.activities.LogoutHelper;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.location.TimestampedLocation;
import via.rider.frontend.error.AuthError;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.RideDetails2;
import via.rider.repository.WalkingDirectionsRepository;

public class WalkingRouteManager {
    protected static final ViaLogger logger = ViaLogger.getLogger(WalkingRouteManager.class);

    private WalkingDirectionsRepository walkingDirectionsRepository;

    /**
     * Read only through the getter; no request or result in this class depends on it.
     */
    private boolean walkingRouteShown = false;
    private boolean pickupRequestPending;
    private boolean dropoffRequestPending;
    /**
     * Wall-clock milliseconds of the last clear. They start at 0, so any stamped request passes
     * before the first clear.
     */
    private long pickupClearedAt;
    private long dropoffClearedAt;
    private MutableLiveData<RideDetails2> dropoffRoute;
    private MutableLiveData<RideDetails2> pickupRoute;

    public WalkingRouteManager() {
        walkingDirectionsRepository = new WalkingDirectionsRepository();
        dropoffRoute = new MutableLiveData<>();
        pickupRoute = new MutableLiveData<>();

    }

    private void onDropoffWalkingRoute(TimestampedLocation location, RideDetails2 rideDetails) {
        // The pending flag is reset before the timestamp check, so a stale reply still unblocks
        // the next request.
        dropoffRequestPending = false;
        // Example: a request stamped 1000 and a clear at 1500 give 1000 > 1500, which is false, so
        // the reply is dropped and the cleared state stays.
        if (location.getTimestamp() > dropoffClearedAt) {
            dropoffRoute.setValue(rideDetails);
        }
    }

    private void onDropoffRouteError(ViaRiderActivity activity, APIError error) {
        // Clearing publishes null, so observers remove any route they already drew, and it also
        // moves the cleared-at time forward.
        clearDropoffRoute();
        dropoffRequestPending = false;
        if (error instanceof AuthError) {
            LogoutHelper.logout(activity, (AuthError) error);
        }
    }

    private void onPickupWalkingRoute(TimestampedLocation location, RideDetails2 rideDetails) {
        pickupRequestPending = false;
        if (location.getTimestamp() > pickupClearedAt) {
            pickupRoute.setValue(rideDetails);

        }
    }

    private void onPickupRouteError(ViaRiderActivity activity, APIError error) {
        clearPickupRoute();
        pickupRequestPending = false;
        if (error instanceof AuthError) {
            LogoutHelper.logout(activity, (AuthError) error);
        }
    }

    public void clearDropoffRoute() {
        logger.debug("Dropoff Walking Route Clear Request");
        dropoffClearedAt = System.currentTimeMillis();
        dropoffRoute.setValue(null);
    }

    public void clearPickupRoute() {
        logger.debug("Pickup Walking Route Clear Request");
        pickupClearedAt = System.currentTimeMillis();
        pickupRoute.setValue(null);
    }

    public MutableLiveData<RideDetails2> getDropoffRoute() {
        return dropoffRoute;
    }

    public MutableLiveData<RideDetails2> getPickupRoute() {
        return pickupRoute;
    }

    public boolean getWalkingRouteShown() {
        return walkingRouteShown;
    }

    public void requestDropoffRoute(ViaRiderActivity context, TimestampedLocation location) {
        // At most one dropoff request is in flight. Further calls are ignored, not queued, until
        // the success or error callback resets the flag.
        if (dropoffRequestPending) {
            return;
        }
        dropoffRequestPending = true;
        walkingDirectionsRepository.getWalkingDirections(context, location, rideDetails -> {
            onDropoffWalkingRoute(location, rideDetails);
        }, error -> {
            onDropoffRouteError(context, error);
        });
    }

    public void requestPickupRoute(ViaRiderActivity context, TimestampedLocation location) {
        if (pickupRequestPending) {
            return;
        }
        pickupRequestPending = true;
        walkingDirectionsRepository.getWalkingDirections(context, location, rideDetails -> {
            onPickupWalkingRoute(location, rideDetails);
        }, error -> {
            onPickupRouteError(context, error);
        });
    }

    public void setWalkingRouteShown(boolean walkingRouteShown) {
        this.walkingRouteShown = walkingRouteShown;
    }

    public void activate() {
        walkingRouteShown = true;
    }

    public void deactivate() {
        walkingRouteShown = false;
        clearPickupRoute();
        clearDropoffRoute();
    }

    /**
     * Goes to the pickup leg, while requestWalkingDirections goes to the dropoff leg. Both stamp
     * the location with the current time, so a clear made later supersedes the request.
     */
    public void requestWalkingPath(ViaRiderActivity context, WalkingRoute route) {
        requestPickupRoute(context, new TimestampedLocation(route.getOrigin(), route.getDestination(), System.currentTimeMillis()));
    }

    public void requestWalkingDirections(ViaRiderActivity context, WalkingRoute route) {
        requestDropoffRoute(context, new TimestampedLocation(route.getOrigin(), route.getDestination(), System.currentTimeMillis()));
    }
}
