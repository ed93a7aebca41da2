/*
 * Reports a selected LatLng; the value is @Nullable, so implementers must accept null.
 */
package via.rider.callbacks;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public interface LocationSelectListener {
    void onLocationSelected(@Nullable LatLng location);
}
