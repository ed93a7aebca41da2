/*
 * Reports a Google Play services connection as either succeeded, with a Bundle, or failed, with a
 * ConnectionResult.
 */
package via.rider.callbacks;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface PlayServicesCallback {

    void onConnected2(Bundle bundle);

    void onConnectionFailed2(ConnectionResult connectionResult);
}
