// Stand-in for Google Play services Location (com.google.android.gms.location), which no reachable registry serves.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
