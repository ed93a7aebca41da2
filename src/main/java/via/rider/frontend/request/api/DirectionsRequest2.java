/*
 * Holds the inputs for a directions lookup at one point: a latitude,longitude path string, an
 * interpolate flag and a key, with null passed to ServiceRequest.
 */
package via.rider.frontend.request.api;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

public class DirectionsRequest2 extends ServiceRequest {

    private String mPath;
    private String mKey;
    private boolean mInterpolate;

    public DirectionsRequest2(@NonNull LatLng latLng, @NonNull boolean interpolate, @NonNull String key) {
        super(null);
        // Joins the coordinates with a comma, e.g. latitude 40.5 and longitude -73.25 give the
        // path "40.5,-73.25".
        mPath = latLng.latitude + "," + latLng.longitude;
        mInterpolate = true;
        mKey = key;
    }

    public boolean getInterpolate() {
        return mInterpolate;
    }

    public String getKey() {
        return mKey;
    }

    public String getPath() {
        return mPath;
    }

}
