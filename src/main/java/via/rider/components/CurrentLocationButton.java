package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.frontend.entity.ride.RideStatus;
import via.rider.model.CenteringButtonType;

/**
 * Map button that centres the map on the rider's location, or on the car during a ride. It is
 * marked (activated state) while the rider's location is outside the visible map.
 */
public class CurrentLocationButton extends ImageView {

    /**
     * Starts as LOCATION, matching the description the constructor sets.
     */
    private CenteringButtonType buttonType = CenteringButtonType.LOCATION;
    private RideStatus currentRideStatus;

    public CurrentLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentDescription(getContext().getString(R.string.talkback_zoom_my_location));
    }

    public CenteringButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Keeps the content description in step with the icon, so TalkBack names what a tap will
     * centre on.
     */
    public void setButtonType(@NonNull CenteringButtonType buttonType) {
        this.buttonType = buttonType;
        // A type with no case here only stores the type and leaves the icon and description as
        // they were.
        switch (buttonType) {
            case LOCATION:
                setContentDescription(getContext().getString(R.string.talkback_zoom_my_location));
                setImageResource(R.drawable.bg_focus_map_btn_selector);
                break;
            case CAR:
                setContentDescription(getContext().getString(R.string.talkback_zoom_van_route));
                setImageResource(R.drawable.ic_focus_map_walking_path_selector);
                break;
        }
    }

    /**
     * Marks that the rider's location is off the visible map.
     */
    public void showOutOfBounds() {
        setActivated(true);
    }

    /**
     * Back to the plain look, without the out-of-bounds mark.
     */
    public void refreshAppearance() {
        setActivated(false);
    }

    public void setCurrentRideStatus(RideStatus currentRideStatus) {
        this.currentRideStatus = currentRideStatus;
    }
}
