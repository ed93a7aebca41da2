// Stand-in for Google Play services Location (com.google.android.gms.location), which no reachable registry serves.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
