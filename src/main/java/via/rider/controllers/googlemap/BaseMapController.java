/*
 * Base for map controllers that holds the GoogleMap and the activity, exposes the camera position
 * and map padding, and gives empty implementations of every MapZoomListener gesture callback so
 * subclasses override only the ones they need. Resources and analytics logging go through the
 * application instance rather than the activity.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.components.MapGestureLayout;
import via.rider.controllers.BaseEventBusController;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;

public class BaseMapController extends BaseEventBusController implements MapGestureLayout.MapZoomListener {

    protected static final ViaLogger logger = ViaLogger.getLogger(BaseMapController.class);

    /**
     * Can be replaced through setMap; the camera getters dereference it without a check, so they
     * need a map set, while setPadding tolerates null.
     */
    protected GoogleMap map;

    protected Activity activity;

    public BaseMapController(Activity activity, GoogleMap map) {
        this.activity = activity;
        this.map = map;
    }

    public CameraPosition getCameraPosition() {
        return this.map.getCameraPosition();
    }

    public LatLng getCameraTarget() {
        return this.map.getCameraPosition().target;
    }

    public GoogleMap getMap() {
        return this.map;
    }

    /**
     * Taken from the application instance, so resources stay reachable even when the activity is
     * null.
     */
    protected Resources getResources() {
        return ViaRiderApplication.getInstance().getResources();
    }


    /**
     * No-op default, as for every gesture callback below; subclasses override to react.
     */
    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onMultiTouchPan() {
    }

    @Override
    public void onPan(float v, float v1) {
    }

    @Override
    public void onPinchScale(double v) {
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onTouchDown(float v, float v1) {
    }

    @Override
    public void onTouchEnd(boolean b) {
    }

    @Override
    public void onTouchIntercepted(MotionEvent motionEvent) {
    }

    protected void logAnalytics(String eventName, MParticle.EventType eventType, Map<String, String> attributes){
        // Events are dropped when no activity was supplied, although the logger call itself does
        // not use it.
        if (activity != null) {
            AnalyticsLogger.logCustomProperty(
                    eventName,
                    eventType,
                    attributes);
        }
    }

    protected void registerEventBus(@NonNull Object listener) {
        ViaRiderApplication.getInstance().getEventBus().post(listener);
    }

    public void setMap(@NonNull GoogleMap map){
        this.map = map;
    }

    /**
     * Zeroes left and right padding; setTopPadding likewise zeroes all but the top, so each call
     * replaces every side.
     */
    public void setVerticalPadding(int top, int bottom) {
        setPadding(0, top, 0, bottom);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        logger.debug("BOARDING_CHECK PADDING, top = " + top + " bottom = " + bottom + " left = " + left + "right = " + right);
        // With no map this is a no-op until setMap provides one.
        if (map != null) {
            map.setPadding(left, top, right, bottom);
        }
    }

    public void setTopPadding(int top) {
        setPadding(0, top, 0, 0);
    }

}
