package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;

import hall.georgia.R;

/**
 * The icon the server names for a trip support action: a list icon and a button logo.
 */
public enum TripSupportActionIcon {
    /**
     * The first id is the list icon and the second is the button logo. Only CALL has a separate
     * logo; DEFAULT and EMAIL reuse their list icon.
     */
    DEFAULT(R.drawable.ic_support_contact_default, R.drawable.ic_support_contact_default),
    CALL(R.drawable.ic_support_call, R.drawable.ic_call_driver_phone),
    EMAIL(R.drawable.ic_support_email, R.drawable.ic_support_email);

    @DrawableRes
    private final int iconResId;
    @DrawableRes
    private final int logoIconResId;

    TripSupportActionIcon(int iconResId, int logoIconResId) {
        this.iconResId = iconResId;
        this.logoIconResId = logoIconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }

    @DrawableRes
    public int getLogoIconResId() {
        return logoIconResId;
    }
}
