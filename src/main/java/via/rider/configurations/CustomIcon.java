/*
 * Lists the map markers and logo icons, each with a legacy drawable and a newer one. getDefaultRes
 * picks between them on every call by reading the trip state machine setting from AppSettings,
 * reached through the application singleton. Constants built with a single drawable return it
 * whatever the setting is.
 */
package via.rider.configurations;

import android.content.Context;

import androidx.annotation.DrawableRes;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.managers.AppSettings;

public enum CustomIcon {

    DESTINATION_PIN(R.drawable.marker_destination, R.drawable.ic_marker_top_destination),
    ORIGIN_PIN(R.drawable.marker_origin, R.drawable.ic_marker_top_origin),

    MARKER_DISABLED(R.drawable.marker_disabled, R.drawable.ic_marker_top_disabled),
    PICKUP_MARKER(R.drawable.pickup_marker),
    DROPOFF_MARKER(R.drawable.dropoff_marker),

    VIA_EXPRESS_MARKER(R.drawable.via_express_marker),
    VIA_EXPRESS_DROPOFF_MARKER(R.drawable.via_express_dropoff_marker),
    SHARED_TAXI_MARKER(R.drawable.shared_taxi_marker),

    MARKER_ORIGIN_TAXI(R.drawable.marker_origin_taxi, R.drawable.ic_marker_origin_taxi),

    VAN_MARKER(R.drawable.van_marker),
    TAXI_VAN_MARKER(R.drawable.taxi_marker),
    PUBLIC_TRANSPORT_VAN_ICON(R.drawable.van_pt_marker),
    APP_LOGO(R.drawable.ic_logo),

    PUBLIC_TRANSPORT_MARKER(R.drawable.public_transport_marker)
    ;




    @DrawableRes private int defaultRes;
    @DrawableRes private int defaultResNew;

    /**
     * Single-resource form: both fields hold the same id, so the setting has no effect on this
     * icon.
     */
    CustomIcon(@DrawableRes int res) {
        defaultRes = res;
        defaultResNew = res;
    }

    CustomIcon(@DrawableRes int res, @DrawableRes int resNew) {
        defaultRes = res;
        defaultResNew = resNew;
    }

    /**
     * Reads the setting again on every call, so a change takes effect without rebuilding the enum.
     * It relies on ViaRiderApplication.getInstance() returning the running application.
     */
    private static boolean shouldUseTripStateMachine() {
        Context applicationContext = ViaRiderApplication.getInstance().getApplicationContext();
         return AppSettings.
                 getInstance(applicationContext)
                 .isTripStateMachineEnabled();
    }

    public int getDefaultRes() {
        // Example: DESTINATION_PIN gives ic_marker_top_destination when the setting is on and
        // marker_destination when it is off.
        return shouldUseTripStateMachine() ? defaultResNew : defaultRes;
    }
}
