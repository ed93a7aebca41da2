/*
 * Displays the Leanplum inbox as a list with an empty-state fallback and lets the user read or
 * delete messages. Opening the screen resets the badge state, posts an InboxCountChangeEvent and
 * forces a Leanplum content update. The activity is itself the adapter's InboxListener, so taps
 * and dismissals come back to onPrimaryAction and onDismiss. Those change the message through
 * Leanplum and then call refreshInbox. The event bus subscription, registered in onCreate and
 * dropped in onDestroy, refreshes the list again whenever the inbox count changes while the screen
 * is visible.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.adapters.InboxAdapter;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.PlatformConfigManager;
import via.rider.util.InboxBadgeManager;
import via.rider.util.DialogUtils;

/**
 * Shows the Leanplum inbox messages.
 */
public class InboxActivity extends ToolbarActivity implements InboxAdapter.InboxListener {

    private static final ViaLogger logger = ViaLogger.getLogger(InboxActivity.class);
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private ImageView emptyImage; // image shown when the inbox is empty
    /**
     * Working copy of the inbox handed to the adapter; refreshInbox replaces it with Leanplum's
     * latest list.
     */
    private ArrayList<LeanplumInboxMessage> messages = new ArrayList<>();
    private InboxAdapter adapter;

    /**
     * Removes a specific message from the inbox and refreshes the inbox UI.
     * Called when the user confirms the deletion in a dialog.
     *
     * @param message         The {@link LeanplumInboxMessage} to be removed.
     * @param dialogInterface The {@link DialogInterface} instance associated with the dialog (not used).
     * @param which           The ID of the button that was clicked in the dialog (not used).
     */
    private void removeMessage(final LeanplumInboxMessage message, DialogInterface dialogInterface, int which) {
        logger.debug("INBOX_CHECK, onItemRemove = YES");
        message.remove(); // removes the message from the Leanplum inbox
        refreshInbox(); // update view data
    }

    /**
     * Reloads all messages from Leanplum into the adapter and then picks the view state from the
     * adapter's count. When Leanplum returns null the adapter keeps its previous data, so the
     * count check reflects what the adapter last held.
     */
    private void refreshInbox() {
        messages.clear();
        final List<LeanplumInboxMessage> allMessages = Leanplum.getInbox().allMessages();

        if (allMessages != null) {
            messages = (ArrayList<LeanplumInboxMessage>) allMessages;
            adapter.updateMessages(messages);
        }
        // switch between empty state and list view state
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrimaryAction(final LeanplumInboxMessage message) {
        message.read(); // see more details on this method in the class documentation: com.leanplum.LeanplumInboxMessage
        refreshInbox();
        // Counted after read() and refreshInbox, so the debug log shows the count with this
        // message already marked read.
        final int unreadCount = InboxBadgeManager.countUnreadMessages();
        logger.debug("INBOX_CHECK, onItemRead = " + unreadCount);
        // The analytics payload holds only the tapped message's title.
        AnalyticsLogger.logCustomProperty("notification_center_msg_tap", MParticle.EventType.Other, new HashMap<String, String>(){{
            put("message_title", message.getTitle());
        }});
    }

    @Override
    public void onItemSelected(LeanplumInboxMessage message) {
        // Not used
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onInboxCountChange stops receiving
        // events once the activity is gone.
        ViaRiderApplication.getInstance().getEventBus().register(this);

        logger.debug("INBOX_CHECK_BADGE, Hide for starters, InboxActivity");
        // Resets badge state on open: the delivery timestamp is updated, the launcher badge is set
        // to zero, and other subscribers are told the count changed.
        InboxBadgeManager.updateLastDeliveryTimestamp();
        ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), 0);
        ViaRiderApplication.getInstance().getEventBus().post(new InboxCountChangeEvent());

        logger.debug("INBOX_CHECK, start InboxActivity");
        // Asks Leanplum to fetch fresh content; refreshInbox below reads the inbox as it stands at
        // this point.
        Leanplum.forceContentUpdate();

        emptyView = findViewById(R.id.rlEmptyInbox);
        emptyImage = findViewById(R.id.ivEmpty);
        emptyImage.setImageResource(PlatformConfigManager.NotificationCenterHelper.getNotificationBgIconResId());

        recyclerView = findViewById(R.id.inboxRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InboxAdapter(this, messages, this); // this class implement the 'InboxListener' interface
        recyclerView.setAdapter(adapter);
        // Sets the first list or empty view state; the adapter must exist before this call because
        // refreshInbox uses it.
        refreshInbox();

        // The impression event carries the unread count and Leanplum's total count, both as
        // strings.
        final int unreadCount = InboxBadgeManager.countUnreadMessages();
        AnalyticsLogger.logCustomProperty("notification_center_impression", MParticle.EventType.Navigation, new HashMap<String, String>(){{
            put("unread_notifications_ctr",String.valueOf(unreadCount));
            put("total_notifications_ctr", String.valueOf(Leanplum.getInbox().count()));
        }});
        logger.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_IMPRESSION = " + unreadCount);
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(final InboxCountChangeEvent event) {
        logger.debug("INBOX_CHECK, onInboxCountChange Inbox = " + InboxBadgeManager.countUnreadMessages());
        // Skipped while the screen is not visible; reads and deletes made on this screen already
        // call refreshInbox themselves.
        if (isVisible) {
            refreshInbox();
        }
    }

    @Override
    public void onDismiss(final LeanplumInboxMessage message) {
        // Deletion waits for confirmation: Yes calls removeMessage, No only logs, so a dismissed
        // row stays in the inbox unless the user confirms.
        DialogUtils.showAlertWithTwoButtons(
            this,
            getString(R.string.app_inbox_sure_want_to_delete),
            getString(R.string.yes), (dialogInterface, which) -> removeMessage(message, dialogInterface, which),
            getString(R.string.no), (dialogInterface, which) -> logger.debug("INBOX_CHECK, onItemRemove = NO"),
            false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.inbox_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        // Returns a key rather than display text for the toolbar title.
        return "via.rider.repository.INBOX_TOOLBAR_TITLE";
    }

}
