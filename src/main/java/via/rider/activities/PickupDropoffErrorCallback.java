/*
 * Error listener for pickup and drop-off requests. After the base book-flow error handling, it
 * disables the pickup/drop-off views, hides the progress layout and recenters the map on the given
 * location.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.infra.frontend.error.APIError;

class PickupDropoffErrorCallback extends MapActivity.BookFlowErrorListener {
    final MapActivity activity;
    final LatLng latLng;

    PickupDropoffErrorCallback(MapActivity mapActivity, LatLng latLng) {
        // The qualified super call binds the inherited inner BookFlowErrorListener to this
        // MapActivity instance.
        mapActivity.super();
        this.activity = mapActivity;
        this.latLng = latLng;
    }

    @Override
    public void onErrorResponse(APIError apiError) {
        super.onErrorResponse(apiError);
        MapActivity.logger.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 3");
        activity.disableViewsWhileSettingPickupDropoff();
        activity.hideProgressLayout();
        activity.centerMapOnLocation(latLng, null);
    }
}
