/*
 * Fades the ride screen's top and bottom overlay layouts in response to map camera movement and
 * the current booking phase. Phase changes arrive from the event bus on the main thread or through
 * setBookingPhase, and both run one handler that stores the phase the camera callbacks read. In
 * PU_DO, a user-gesture camera move hides both layouts, and an idle or cancelled camera shows them
 * again.
 */
package via.rider.controllers;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.callbacks.CameraMoveListener;
import via.rider.eventbus.event.BookingPhase;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ViewVisibilityUtils;

public class RideViewsController extends BaseEventBusController implements CameraMoveListener {

    private static final ViaLogger logger = ViaLogger.getLogger(RideViewsController.class);

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;

    /**
     * Starts as NONE so onCameraMoveStarted has a non-null phase to compare before any phase event
     * arrives.
     */
    private BookingPhase bookingPhase = BookingPhase.NONE;

    public RideViewsController(@NonNull RelativeLayout topLayout, @NonNull RelativeLayout bottomLayout) {
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
    }

    public BookingPhase getBookingPhase() {
        return this.bookingPhase;
    }

    /**
     * Routed through the subscriber method so a direct set also restores the layouts when the
     * phase leaves PU_DO.
     */
    public void setBookingPhase(BookingPhase newPhase) {
        logger.debug("RideViews: Set new booking phase: " + newPhase);
        onBookingPhaseChange(newPhase);
    }

    //Inherited methods
    @Override
    public void onCameraIdle() {
        logger.debug("RideViews: onCameraMoveFinished()");
        ViewVisibilityUtils.fadeIn(this.topLayout);
        ViewVisibilityUtils.fadeIn(this.bottomLayout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookingPhaseChange(BookingPhase newPhase) {
        logger.debug("RideViews: Booking phase: " + newPhase);
        // Outside PU_DO the layouts must not stay hidden, so any earlier gesture fade-out is
        // undone; entering PU_DO leaves them as they are.
        if(!newPhase.equals(BookingPhase.PU_DO)) {
            ViewVisibilityUtils.fadeIn(this.topLayout);
            ViewVisibilityUtils.fadeIn(this.bottomLayout);
        }

        this.bookingPhase = newPhase;
    }

    @Override
    protected boolean isEventBusRegistrationEnabled() {
        return true;
    }

    /**
     * Treated like an idle camera so layouts hidden at move start are brought back.
     */
    @Override
    public void onCameraMoveCanceled() {
        onCameraIdle();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        logger.debug("RideViews: onCameraMoveStarted(). Reason = " + reason + " BookingPhase = " + bookingPhase);
        // Only user gestures hide the layouts; camera moves started by the app leave them visible.
        if(bookingPhase.equals(BookingPhase.PU_DO) && reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            ViewVisibilityUtils.fadeOut(this.topLayout);
            ViewVisibilityUtils.fadeOut(this.bottomLayout);
        }
    }
}
