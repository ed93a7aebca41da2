/*
 * An image button that starts as CURRENT_CAR_LOCATION. setButtonType swaps both its icon and its
 * accessibility description to match the chosen InRideButtonType.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.model.InRideButtonType;

public class InRideLocationButton extends ImageView {
    private static final ViaLogger logger = ViaLogger.getLogger(InRideLocationButton.class);

    private InRideButtonType buttonType;

    public InRideLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the description is set here. The image stays as given by the view's XML attributes.
        this.buttonType = InRideButtonType.CURRENT_CAR_LOCATION;
        updateContentDescription();
    }

    private void updateContentDescription() {
        setContentDescription(getContext().getString(R.string.talkback_zoom_my_location));
    }

    public InRideButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Any type other than the two cases below is stored, but the previous image and description
     * are kept.
     */
    public void setButtonType(@NonNull InRideButtonType buttonType) {
        this.buttonType = buttonType;

        switch (buttonType) {
            case CURRENT_CAR_LOCATION:
                setContentDescription(getContext().getString(R.string.talkback_zoom_my_location));
                setImageResource(R.drawable.bg_focus_map_btn_selector);
                break;
            case CAR_DROPOFF:
                setContentDescription(getContext().getString(R.string.talkback_zoom_van_route));
                setImageResource(R.drawable.ic_focus_map_walking_path_selector);
                break;
        }
    }
}
