/*
 * Lists the drawer menu entries. Each has a lowercase type string, an icon drawable id, a
 * preference key for its toolbar title, a view id and a title color id. convertType maps a type
 * string back to its constant and returns null when nothing matches. A value of -1 marks a missing
 * drawable, view or color, and a null key means no stored title. Some entries share values:
 * CONTACT_US repeats HELP_CENTER's icon, key and view id, FREE_RIDES and SHARE share a key, and
 * SCAN_TICKET and MANUAL_TICKET share a view id, so a lookup by those values cannot tell them
 * apart.
 */
package via.rider.model;

import hall.georgia.R;

import java.io.Serializable;
import java.util.Locale;

public enum NavigationDrawerItem implements Serializable {
    /**
     * Has no icon, title key or view id.
     */
    EDIT_PROFILE("edit_profile", -1, null, -1, -1),
    INBOX("inbox", R.drawable.ic_menu_inbox, "via.rider.repository.INBOX_TOOLBAR_TITLE", R.id.drawer_inbox_btn, -1),
    VIAPASS("viapass", R.drawable.ic_menu_via_pass, "via.rider.repository.VIAPASS_TOOLBAR_TITLE", R.id.drawer_via_pass_btn, -1),
    RIDE_CREDIT("ride_credit", R.drawable.ic_menu_ride_credit, "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE", R.id.drawer_ridecredits_btn, -1),
    BILLING("billing", R.drawable.ic_menu_billing, "via.rider.repository.BILLING_TOOLBAR_TITLE", R.id.drawer_billing_btn, -1),
    SCHEDULED_RIDES("scheduled_rides", R.drawable.ic_menu_next_rides, "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE", R.id.drawer_my_next_journeys_btn, -1),
    RIDE_HISTORY("ride_history", R.drawable.ic_menu_history, "via.rider.repository.HISTORY_TOOLBAR_TITLE", R.id.drawer_history_btn, -1),
    FAVORITES("favorites", R.drawable.ic_menu_favorites, "via.rider.repository.FAVORITES_TOOLBAR_TITLE", R.id.drawer_favorites_btn, -1),
    PROMO_CODES("promo_codes", R.drawable.ic_menu_promo_codes, "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE", R.id.drawer_promocodes_btn, -1),
    FREE_RIDES("free_rides", R.drawable.ic_menu_free_rides, "via.rider.repository.SHARE_TOOLBAR_TITLE", R.id.drawer_free_rides_btn, -1),
    SHARE("share", R.drawable.ic_menu_invite_friends_gift, "via.rider.repository.SHARE_TOOLBAR_TITLE", R.id.drawer_share_btn, -1),
    /**
     * FEEDBACK, EXTERNAL_APP_LINK and URL have no title preference key.
     */
    FEEDBACK("feedback", R.drawable.ic_menu_send_feedback, null, R.id.rlDrawerFeedbackBtn, -1),
    EXTERNAL_APP_LINK("external_app_link", R.drawable.ic_menu_external_app, null, -1, -1),
    URL("url", R.drawable.ic_menu_external_link, null, -1, -1),
    HELP_CENTER("help_center", R.drawable.ic_menu_help_center, "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE", R.id.rlDrawerHelpCenterBtn, -1),
    CONTACT_US("contact_us", R.drawable.ic_menu_help_center, "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE", R.id.rlDrawerHelpCenterBtn, -1),

    TICKETS("tickets", R.drawable.ic_menu_tickets, "via.rider.repository.TICKETS_TOOLBAR_TITLE", R.id.rlDrawerTicketsBtn, -1),
    CONCESSION_VISUALIZATION("concessions", R.drawable.ic_menu_concessions, "via.rider.repository.CONCESSIONS_TOOLBAR_TITLE", R.id.rlDrawerConcessionssBtn, -1),
    WEB_TICKETS("web_rider_tickets", R.drawable.ic_menu_tickets, "via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE", R.id.rlDrawerWebTicketsBtn, -1),
    PURCHASE_WEB_TICKETS("web_purchase_tickets", R.drawable.ic_card_cash_dark, "via.rider.repository.PURCHASE_WEB_TICKETS_TOOLBAR_TITLE", R.id.rlDrawerPurchaseWebTicketsBtn, -1),
    SCAN_TICKET("scan_ticket", R.drawable.ic_menu_scan_ticket, "via.rider.repository.SCAN_TICKET_TOOLBAR_TITLE", R.id.rlDrawerScanTicketBtn, -1),
    MANUAL_TICKET("add_ticket", R.drawable.ic_menu_add_ticket, "via.rider.repository.ADD_WEB_TICKETS_TOOLBAR_TITLE", R.id.rlDrawerScanTicketBtn, -1),
    ;





    private final String mType;
    private final int mDrawableId;
    private final String mTitlePrefKey;
    private final int mTitleTextColor;
    private final int mViewId;

    /**
     * The constructor takes viewId fourth and titleTextColor fifth, while the fields are declared
     * in the opposite order. Every constant passes -1 as the color.
     */
    NavigationDrawerItem(String type, int drawableId, String titlePrefKey, int viewId, int titleTextColor) {
        this.mType = type;
        this.mDrawableId = drawableId;
        this.mTitlePrefKey = titlePrefKey;
        this.mViewId = viewId;
        this.mTitleTextColor = titleTextColor;
    }

    public static NavigationDrawerItem convertType(String type) {
        NavigationDrawerItem[] drawerItemTypes = NavigationDrawerItem.values();
        for (NavigationDrawerItem drawerItemType : drawerItemTypes) {
            // Only the stored type is lowercased, not the argument, so "Inbox" returns null. A
            // null argument also reaches the final null, because equals(null) is false.
            if (drawerItemType.getType().toLowerCase(Locale.US).equals(type)) {
                return drawerItemType;
            }
        }
        return null; // no item matches the given type
    }

    public int getIconDrawableId() {
        return mDrawableId;
    }

    public String getTitlePrefKey() {
        return mTitlePrefKey;
    }

    public int getTitleTextColorId() {
        return mTitleTextColor;
    }

    public String getType() {
        return mType;
    }

    public int getViewId() {
        return mViewId;
    }
}
