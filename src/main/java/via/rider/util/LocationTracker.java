/*
 * Keeps one process-wide tracker that wraps the fused location provider and caches the most recent
 * device location. getCurrentLocation answers once: it reports the cached location when permission
 * or location services are missing, and otherwise asks the provider for its last location. When
 * that result is null or fails, it starts high-accuracy updates, takes the first fix, reports it
 * and removes them. startLocationUpdates instead streams fixes to a listener on the main looper
 * and returns the callback that stopLocationUpdates needs. A non-null MockLocation.location
 * replaces the provider in getLastKnownLocation, the update paths and the one-shot path after its
 * checks.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

import via.rider.ViaRiderApplication;
import via.rider.controllers.googlemap.SafeLocationCallback;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocationUtils;

public class LocationTracker {

    /**
     * Created on the first getInstance call and then kept in this static field for the life of the
     * process.
     */
    private static LocationTracker instance;
    private static ViaLogger LOG = ViaLogger.getLogger(ViaRiderApplication.class);

    /**
     * Callback of the most recent one-shot fallback request, kept so onLastLocationFallback can
     * remove it after the first fix.
     */
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedClient;
    private LocationRequest locationRequest;

    /**
     * Set only by the one-shot path and the mock branch of fetchLastLocation; fixes streamed
     * through startLocationUpdates go to their listener and do not change it.
     */
    private Location lastLocation;

    private LocationTracker() {
    }

    /**
     * The client is created on first use and reused, so later calls passing another context still
     * get the first client.
     */
    private FusedLocationProviderClient getFusedClient(Context context) {
        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
        }

        return fusedClient;
    }

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }

        return instance;
    }

    /**
     * Built once and cached, so the interval given on the first call is the fastest interval for
     * every later request; the regular interval is fixed at 1000 ms.
     */
    private LocationRequest getLocationRequest(long interval) {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setFastestInterval(interval)
                    .setInterval(1000);
        }

        return locationRequest;
    }

    /**
     * Handles the first fix from the fallback request: caches it, reports it, then removes the
     * updates so the request acts as a single lookup.
     */
    private void onLastLocationFallback(ValueCallback2 callback2, Context context, Location newLocation) {
        lastLocation = newLocation;
        LOG.debug("FusedLocationProviderClient.getLastLocation() has failed, fallback: " + lastLocation);
        notifyLocation(callback2);
        removeLocationUpdates(context, locationCallback);
    }

    /**
     * The exception is only logged by message; recovery is to start the fallback update request.
     */
    private void onLastLocationFailure(Context context, ValueCallback2 callback2, Exception e) {
        LOG.debug("FusedLocationProviderClient.getLastLocation() has failed");
        requestLastLocation(context, callback2);
    }

    private void onLastLocationComplete(ValueCallback2 callback2, Context context, Task<Location> task) {
        try {
            if (!task.isSuccessful() && !task.isCanceled()) {
                // A failed task is handled by the failure listener.
                return;
            }
            // A canceled task throws from getResult, so cancellation ends up in the catch block
            // below, which also starts the fallback.
            Location newLocation = task.getResult();
            LOG.debug("FusedLocationProviderClient.getLastLocation() result: " + newLocation);

            if (newLocation != null) {
                lastLocation = newLocation;
                notifyLocation(callback2);
            } else {
                requestLastLocation(context, callback2);
            }

        } catch (Exception e) {
            LOG.error("FusedLocationProviderClient.getLastLocation() thrown an exception", e);
            ViaRiderApplication.getInstance().getExceptionHandler().logException(e);
            requestLastLocation(context, callback2);
        }
    }

    /**
     * A null callback, which stopLocationUpdates may pass through, is ignored.
     */
    private void removeLocationUpdates(Context context, @Nullable LocationCallback callback) {
        if (callback != null) {
            getFusedClient(context).removeLocationUpdates(callback);
        }
    }

    /**
     * Updates are delivered on the main looper. With safe set, the SafeLocationCallback wrapper is
     * what gets registered and returned, so callers must remove the wrapper, not the inner
     * callback.
     */
    @SuppressLint("MissingPermission")
    private LocationCallback createLocationCallback(Context context, long interval, LocationListener listener, boolean safe) {
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest fix of each batch reaches the listener.
                listener.onLocationChanged(locationResult.getLastLocation());
            }
        };

        if (safe) {
            SafeLocationCallback safeLocationCallback = new SafeLocationCallback(locationCallback);
            getFusedClient(context).requestLocationUpdates(getLocationRequest(interval), safeLocationCallback, Looper.getMainLooper());
            return safeLocationCallback;
        }

        getFusedClient(context).requestLocationUpdates(getLocationRequest(interval), locationCallback, Looper.getMainLooper());
        return locationCallback;
    }

    private void requestLastLocation(Context context, ValueCallback2 callback2) {
        // Asks for a 5000 ms fastest interval, but because the request is cached this only takes
        // effect when no request was built earlier; the lambda keeps the caller's context for the
        // later removal.
        locationCallback = createLocationCallback(ViaRiderApplication.getInstance(), 5000, location -> onLastLocationFallback(callback2, context, location), false);
    }

    /**
     * Converts the cached location to the type that the callback's subinterface declares; a null
     * callback, or one implementing none of the three subinterfaces, receives nothing. Example: a
     * LatLngCallback gets GeoUtils.toLatLng(lastLocation), and a LocationValueCallback gets null
     * when nothing is cached yet.
     */
    private void notifyLocation(ValueCallback2 callback2) {
        if (callback2 != null) {
            if (callback2 instanceof LocationValueCallback) {
                callback2.onValue(lastLocation);

            } else if (callback2 instanceof GoogleLatLngCallback) {
                callback2.onValue(GeoUtils.toGoogleLatLng(lastLocation));

            } else if (callback2 instanceof LatLngCallback) {
                callback2.onValue(GeoUtils.toLatLng(lastLocation));
            }
        }
    }

    /**
     * The checks run in this order, so missing permission or disabled services answer before any
     * mock location is used; each early exit answers synchronously with whatever is cached.
     */
    @SuppressLint("MissingPermission")
    private void fetchLastLocation(Context context, ValueCallback2 callback2) {
        if (!PermissionUtils.hasPermissions(context, PermissionUtils.LOCATION_PERMISSIONS)) {
            LOG.debug("FusedLocationProviderClient.getLastLocation() no permissions, location: " + lastLocation);
            notifyLocation(callback2);
            return;
        }

        if (!LocationUtils.isLocationServicesEnabled(context)) {
            LOG.debug("FusedLocationProviderClient.getLastLocation() GPS is not enabled, location: " + lastLocation);
            notifyLocation(callback2);
            return;
        }

        if (MockLocation.hasMockLocation()) {
            // Stores a copy, so mutating the mock object afterwards leaves the cached location
            // unchanged.
            lastLocation = new Location(MockLocation.location);
            LOG.debug("FusedLocationProviderClient.getLastLocation() use mock location: " + lastLocation);
            notifyLocation(callback2);
            return;
        }

        // Both listeners fire on failure; only the failure listener starts the fallback request.
        getFusedClient(context).getLastLocation()
                .addOnFailureListener(e -> onLastLocationFailure(context, callback2, e))
                .addOnCompleteListener(task -> onLastLocationComplete(callback2, context, task));
    }

    /**
     * While a mock is set, this returns the mock object itself, not a copy.
     */
    public Location getLastKnownLocation() {
        return MockLocation.hasMockLocation() ? MockLocation.location : lastLocation;
    }

    public void getCurrentLocation(ValueCallback2 callback) {
        fetchLastLocation(ViaRiderApplication.getInstance(), callback);
    }

    /**
     * Ignores any mock location, so this can be false while getLastKnownLocation returns a mock.
     */
    public boolean isLocationAvailable() {
        return LocationUtils.isLocationServicesEnabled(ViaRiderApplication.getInstance()) && lastLocation != null;
    }

    /**
     * With a mock active, this only drops the stored mock callback and reports success. Otherwise
     * it returns true whenever the application reports a connected location client, even for a
     * null callback, and false without removing anything when it does not.
     */
    public boolean stopLocationUpdates(@Nullable LocationCallback callback) {
        if (MockLocation.hasMockLocation()) {
            MockLocation.clearMockCallback();
            return true;
        }

        final ViaRiderApplication application = ViaRiderApplication.getInstance();

        if (application.isLocationClientConnected()) {
            LocationTracker.getInstance().removeLocationUpdates(application, callback);

            if (callback != null) {
                LOG.debug("LOCATION_FLOW, Stop location updates: ok " + callback.getClass().getSimpleName());
            }
            return true;
        } else {
            if (callback != null) {
                LOG.debug("LOCATION_FLOW, Stop location updates: failed " + callback.getClass().getSimpleName());
            }
        }

        return false;
    }

    /**
     * Same as startLocationUpdates without the safe wrapper.
     */
    public LocationCallback requestLocationUpdates(@NonNull LocationListener locationListener, long interval) {
        return startLocationUpdates(locationListener, interval, false);
    }

    /**
     * Returns null without location permission; in that case no updates run and there is nothing
     * to stop.
     */
    @SuppressLint("MissingPermission")
    public LocationCallback startLocationUpdates(@NonNull LocationListener locationListener, long interval, boolean safe) {
        if (MockLocation.hasMockLocation()) {
            // In mock mode the listener gets the mock location once, synchronously, and no real
            // updates start.
            return MockLocation.deliverMockLocation(locationListener);
        }

        final ViaRiderApplication application = ViaRiderApplication.getInstance();
        if (PermissionUtils.hasPermissions(application, PermissionUtils.LOCATION_PERMISSIONS)) {
            // The cached fix is delivered synchronously before updates start, so the listener may
            // run during this call.
            if (lastLocation != null) {
                locationListener.onLocationChanged(lastLocation);
            }

            LocationCallback callback = createLocationCallback(application, interval, locationListener, safe);
            LOG.debug("LOCATION_FLOW, Start location updates: ok " + locationListener.getClass().getName());

            return callback;
        } else {
            LOG.debug("LOCATION_FLOW, location permission not granted");
            LOG.warning("LOCATION_FLOW, Start location updates: failed " + locationListener.getClass().getName());
        }

        return null;
    }

    public interface GoogleLatLngCallback extends ValueCallback2<com.google.android.gms.maps.model.LatLng> {
    }

    public interface LatLngCallback extends ValueCallback2<LatLng> {
    }

    public interface LocationValueCallback extends ValueCallback2<Location> {
    }

    /**
     * Two one-way flags: each starts false and, once set, stays true for the life of the object.
     */
    public static class LocationFlags {

        private boolean stopped = false;
        private boolean started = false;

        public boolean isStopped() {
            return stopped;
        }

        public boolean isStarted() {
            return started;
        }

        public void setStopped() {
            this.stopped = true;
        }

        public void setStarted() {
            this.started = true;
        }
    }

    /**
     * Shared by a timeout and a location callback so that only one of them delivers a result
     */
    public static class DeliveryState {

        private boolean locationDelivered = false;
        private boolean timedOut = false;

        public boolean isLocationDelivered() {
            return locationDelivered;
        }

        public boolean isTimedOut() {
            return timedOut;
        }

        public void markLocationDelivered() {
            this.locationDelivered = true;
        }

        public void markTimedOut() {
            this.timedOut = true;
        }
    }

    /**
     * Static mock state: a non-null location makes the update methods and getLastKnownLocation use
     * it instead of the provider.
     */
    public static class MockLocation {
        static Location location;
        static LocationCallback callback;

        private static boolean hasMockLocation() {
            return location != null;
        }

        public static void clearMockCallback() {
            callback = null;
        }

        private static class ListenerLocationCallback extends LocationCallback {

            private final LocationListener listener;

            ListenerLocationCallback(LocationListener listener) {
                this.listener = listener;
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                listener.onLocationChanged(locationResult.getLastLocation());
            }
        }

        /**
         * Delivers the mock once through a new callback and keeps that callback until
         * clearMockCallback drops it; location must be non-null, which callers check through
         * hasMockLocation first.
         */
        public static LocationCallback deliverMockLocation(LocationListener listener) {
            callback = new ListenerLocationCallback(listener);
            final LocationResult result = LocationResult.create(Collections.singletonList(location));
            callback.onLocationResult(result);
            return callback;
        }
    }

    /**
     * notifyLocation chooses the value passed by which subinterface an instance implements, not by
     * this type parameter.
     */
    public interface ValueCallback2<LatLngType> {
        void onValue(LatLngType latlng);
    }
}
