package via.rider.callbacks;

import via.rider.activities.ViaRiderActivity;

/**
 * Gives a screen's view model the activity it runs in, on top of the payment screen calls.
 */
public interface ActivityProvider extends PaymentView {

    /**
     * The activity the view model runs in, reached through the screen rather than held by the view
     * model.
     */
    ViaRiderActivity getActivity();

    void setOverlayVisibility(int visibility);

    /**
     * Does nothing unless overridden, so screens without a map need not implement it.
     */
    default void setMapMode(int mode) {
    }

    default void setScreenState(int state) {
    }
}
