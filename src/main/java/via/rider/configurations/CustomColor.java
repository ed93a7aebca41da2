/*
 * Lists the themable UI colors, each tied to the Android color resource returned by
 * getDefaultResColor.
 */
package via.rider.configurations;

import androidx.annotation.ColorRes;

import hall.georgia.R;

public enum CustomColor {
    PRIMARY_PICKUP(R.color.primaryPickupColor),
    PRIMARY_PICKUP_PRESSED(R.color.primary_btn_pressed_color),
    PRIMARY_DROPOFF(R.color.primaryDropoffColor),
    PRIMARY_DROPOFF_PRESSED(R.color.dropoff_button_pressed),
    PRIMARY_DISABLED(R.color.map_button_disabled),
    /**
     * The book ride entries reuse the pickup color resources, so by default both buttons look the
     * same.
     */
    BOOK_RIDE_BUTTON(R.color.primaryPickupColor),
    BOOK_RIDE_PRESSED(R.color.primary_btn_pressed_color);




    private int mResColor;

    CustomColor(@ColorRes int resColor) {
        mResColor = resColor;
    }

    public int getDefaultResColor() {
        return mResColor;
    }
}
