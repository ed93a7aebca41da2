package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;

import hall.georgia.R;

/**
 * The icon the server names for a support action in the support list.
 */
public enum SupportActionIcon {
    /**
     * Parsed by constant name, so an icon the server starts sending needs a constant here first.
     */
    DEFAULT(R.drawable.ic_support_contact_default),
    CALL(R.drawable.ic_support_call),
    EMAIL(R.drawable.ic_support_email),
    LEGAL(R.drawable.ic_support_legal);

    @DrawableRes
    private final int iconResId;

    SupportActionIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }
}
