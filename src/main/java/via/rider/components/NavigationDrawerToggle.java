package via.rider.components;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.HashMap;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.eventbus.event.DrawerOpenedEvent;
import via.rider.eventbus.event.DrawerClosedEvent;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.InboxBadgeManager;

/**
 * Customize drawer toggle, to prevent keyboard if exists when its open
 */
public class NavigationDrawerToggle extends ActionBarDrawerToggle {

    /**
     * Drawer toggle that also posts drawer open/close events, logs an analytics event on open, and
     * hides the keyboard while the drawer settles.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(NavigationDrawerToggle.class);
    private ViaRiderActivity activity;
    private RiderConfigurationRepository configRepository;
    private DrawerLayout drawerLayout;


    /**
     * Creates a new instance of an {@link ActionBarDrawerToggle}.
     *
     * @param activity             The host {@link Activity}
     * @param drawerLayout         The {@link DrawerLayout} to link to the given {@code activity}'s ActionBar
     * @param openDrawerContentDescRes  A {@link String} resource to describe the "open drawer" action for
     *                               accessibility
     * @param closeDrawerContentDescRes A {@link String} resource to describe the "close drawer" action for
     *                               accessibility
     */
    public NavigationDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        // Throws ClassCastException unless the host activity is a ViaRiderActivity.
        this.activity = (ViaRiderActivity) activity;
        configRepository = this.activity.getRiderConfigurationRepository();
        this.drawerLayout = drawerLayout;
    }

    private void announceMenuExit() {
        drawerLayout.announceForAccessibility(activity.getString(R.string.talkback_menu_exit));
    }

    /**
     * disable drawer sliding and button...
     *
     * @param enabled disabled if {@code false}
     */
    public void setMenuEnabled(boolean enabled) {
        // Reporting DRAGGING when disabling and IDLE when enabling runs the base toggle's state
        // handling without moving the drawer; SETTLING is avoided so no keyboard hide is
        // triggered.
        onDrawerStateChanged(enabled ? DrawerLayout.STATE_IDLE : DrawerLayout.STATE_DRAGGING);
        setDrawerIndicatorEnabled(enabled);
        // Redraws the indicator so the enabled state shows at once.
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Posted after the base call, so subscribers see the drawer's state already updated.
        ViaRiderApplication.getInstance().getEventBus().post(new DrawerClosedEvent());
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        ViaRiderApplication.getInstance().getEventBus().post(new DrawerOpenedEvent());
        // Any failure in the announcement or analytics is swallowed so opening the drawer never
        // crashes.
        if ( activity != null) {
            try {
                // if VoiceOver is on, announce the Menu exit
                if(AccessibilityUtils.isVoiceOverEnabled()) {
                    // Delayed half a second, likely so the announcement is not cut off by the
                    // drawer's own opening events.
                    ActivityUtil.scheduleOnMainThread(this::announceMenuExit, 500L);
                }

                Map<String, String> checkedFeatures = new HashMap<>();
                // Unread message fields are added only when the inbox is on; the event then has
                // only the menu fields.
                if (configRepository.isInboxEnabled()) {
                    int countUnreadMessages = InboxBadgeManager.countUnreadMessages();
                    checkedFeatures.put("is_unread_msgs", countUnreadMessages > 0 ? "Yes" : "No");
                    checkedFeatures.put("num_unread_msgs", String.valueOf(countUnreadMessages));
                    logger.debug("INBOX_CHECK, MPARTICLE_EVENT_MENU_OPEN = " + countUnreadMessages);
                }
                checkedFeatures.put("menu_state", configRepository.getMenuStateForAnalytics());
                // Menu items are sent as one comma-joined string, e.g. "a,b,c".
                checkedFeatures.put("menu_items_list", TextUtils.join(",", configRepository.getMenuItemList()));
                AnalyticsLogger.logCustomProperty("Open Menu", MParticle.EventType.Other, checkedFeatures);
            } catch (Exception e) {
                // do nothing
            }
        }

    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        // SETTLING happens as the drawer animates open or shut, by drag or by button.
        if (newState == DrawerLayout.STATE_SETTLING) {
            //Hide the soft keyboard when the drawer is settling.
            KeyboardUtils.hideKeyboard(activity);
        }
    }
}
