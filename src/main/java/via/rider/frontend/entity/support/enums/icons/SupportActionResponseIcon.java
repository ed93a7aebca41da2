package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;

import hall.georgia.R;

/**
 * The icon the server names for the confirmation shown after a support action.
 */
public enum SupportActionResponseIcon {
    /**
     * DEFAULT uses the same drawable as SupportActionIcon.DEFAULT. Constant names must match the
     * server's strings.
     */
    DEFAULT(R.drawable.ic_support_contact_default),
    NO_SHOW(R.drawable.ic_history_no_show),
    CANCELLED(R.drawable.ic_history_ride_cancelled);

    @DrawableRes
    private final int iconResId;

    SupportActionResponseIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }
}
