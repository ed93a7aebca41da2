package via.rider.frontend.entity.person;

import hall.georgia.R;

import java.io.Serializable;

/**
 * Enum to represent the persona types, with their display text and icons.
 */
public enum PersonaType implements Serializable {

    /**
     * Primary and toolbar icons use the same enabled drawable here; the two getters exist so they
     * can differ without callers changing.
     */
    PERSONAL(R.string.profile_personal_title,
             R.drawable.ic_profile_personal_enabled,
             R.drawable.ic_profile_personal_enabled,
             R.drawable.ic_profile_personal_disabled),
    SELF_BUSINESS(R.string.profile_business_title,
                  R.drawable.ic_profile_business_enabled,
                  R.drawable.ic_profile_business_enabled,
                  R.drawable.ic_profile_business_disabled),
    /**
     * Corporate and self business share the business title and icons, so only the constant tells
     * them apart.
     */
    CORPORATE_BUSINESS(R.string.profile_business_title,
                       R.drawable.ic_profile_business_enabled,
                       R.drawable.ic_profile_business_enabled,
                       R.drawable.ic_profile_business_disabled);

    private int mTextId;
    private int mPrimaryStatesIconId;
    private int mToolbarStatesIconId;
    private int mDisabledIconId;

    /**
     * PersonaType constructor.
     * @param textId - The text string resource id to be displayed for a PersonaType.
     * @param primaryStatesIconId - The icon resource id to be displayed for a PersonaType.
     * @param toolbarStatesIconId - The icon resource id to be displayed in the toolbar for a PersonaType.
     * @param disabledIconId - The icon resource id to display when a PersonaType is disabled.
     */
    PersonaType(int textId,
                int primaryStatesIconId,
                int toolbarStatesIconId,
                int disabledIconId) {
        this.mTextId = textId;
        this.mPrimaryStatesIconId = primaryStatesIconId;
        this.mToolbarStatesIconId = toolbarStatesIconId;
        this.mDisabledIconId = disabledIconId;
    }

    public int getDisabledIconId() {
        return mDisabledIconId;
    }

    public int getPrimaryStatesIconId() {
        return mPrimaryStatesIconId;
    }

    public int getTextId() {
        return mTextId;
    }

    public int getToolbarIconId() {
        return mToolbarStatesIconId;
    }
}
