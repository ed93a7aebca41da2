// Stand-in for Google Play services Location (com.google.android.gms.location), which no reachable registry serves.
// Backed by the platform LocationManager: the last known fix of its providers, and updates from
// the GPS provider delivered as LocationResults.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private static final Map<LocationCallback, android.location.LocationListener> LISTENERS = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the newest last-known fix across all platform providers by fix time, not a fused
     * estimate.
     */
    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            if (locationManager != null) {
                for (String provider : locationManager.getAllProviders()) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (locationManager == null) {
            return Tasks.forResult(null);
        }
        try {
            android.location.LocationListener listener = location ->
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            synchronized (LISTENERS) {
                android.location.LocationListener previous = LISTENERS.put(callback, listener);
                if (previous != null) {
                    locationManager.removeUpdates(previous);
                }
            }
            // Updates come only from GPS at the request's interval; priority and fastest interval
            // are ignored, unlike the fused provider, which picks sources by priority.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener,
                    looper != null ? looper : Looper.getMainLooper());
            return Tasks.forResult(null);
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null && locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
