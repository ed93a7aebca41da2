/*
 * Controls an in-ride header through separate setters for text, fonts, colors and icon visibility,
 * and resetInRideHeader returns it to its reset state. Extending BottomSheetStateHandler gives
 * implementers its default slide, state-change and close-state methods.
 */
package via.rider.callbacks;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public interface InRideHeaderView extends BottomSheetStateHandler {

    void resetInRideHeader();

    void setInRideHeaderText(@NonNull String inRideHeaderText);

    void setInRideSubHeaderText(@NonNull String subHeader);

    void setInRideDoIconVisibility(int visible);

    void setInRideHeaderTextFont(@StringRes int res);

    void setInRideMenuIconColor(@ColorRes int res);

    void setInRideSubHeaderTextFont(@StringRes int res);

    void setInRideViewBackgroundColor(@ColorRes int res);

    void setInRideHeaderTextColor(@ColorRes int res);

    void setInRideSubHeaderTextColor(@ColorRes int res);
}
