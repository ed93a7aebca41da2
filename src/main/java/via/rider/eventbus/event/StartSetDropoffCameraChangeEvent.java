/*
 * Signals a camera step named by CameraEvent, optionally with a target CameraPosition and a flag
 * saying whether the move is animated.
 */
package via.rider.eventbus.event;

import com.google.android.gms.maps.model.CameraPosition;

public class StartSetDropoffCameraChangeEvent {

    private CameraPosition cameraPosition;
    private CameraEvent cameraEvent;
    /**
     * Three outcomes of the set-pickup camera animation: finished, cancelled, or reset finished.
     */
    public enum CameraEvent {
        SET_PICKUP_ANIMATION_FINISHED,
        SET_PICKUP_ANIMATION_CANCELLED,
        RESET_PICKUP_ANIMATION_FINISHED
    }

    private boolean animated = false;

    /**
     * This form leaves cameraPosition null and animated false, so listeners must check the
     * position before they use it.
     */
    public StartSetDropoffCameraChangeEvent(CameraEvent cameraEvent) {
        this.cameraEvent = cameraEvent;
    }

    public CameraEvent getCameraEvent() {
        return cameraEvent;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public boolean isAnimated() {
        return animated;
    }

    public StartSetDropoffCameraChangeEvent(CameraPosition cameraPosition, CameraEvent cameraEvent, boolean animated) {
        this.cameraPosition = cameraPosition;
        this.cameraEvent = cameraEvent;
        this.animated = animated;
    }
}
