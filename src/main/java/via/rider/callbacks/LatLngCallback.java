/*
 * Passes a changed LatLng map coordinate to the listener.
 */
package via.rider.callbacks;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngCallback {
	void onLatLngChanged(LatLng aPaymentConfirmLatLng);
}
