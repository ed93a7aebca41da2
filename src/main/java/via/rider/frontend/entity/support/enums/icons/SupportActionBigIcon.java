/*
 * Maps each server icon name to a drawable resource id fixed per constant. ACCIDENT is the only
 * value.
 */
package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;

import hall.georgia.R;

/**
 * Large illustrations shown on support screens.
 */
public enum SupportActionBigIcon {
    ACCIDENT(R.drawable.ic_support_accident_big);

    @DrawableRes
    private final int iconResId;

    SupportActionBigIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }
}
