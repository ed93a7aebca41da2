/*
 * Signs a rider in and refreshes the city configurations until the inbox is enabled. It then puts
 * Leanplum inbox messages into the SDK's inbox through reflection and opens InboxActivity. The
 * first test checks that the badge counts the delivered messages, that both are listed, and that
 * opening the inbox clears the badge. It also checks that removing a message brings up a
 * confirmation dialog. The second test confirms a removal and checks that a short message shown in
 * the long one's row is no longer cut to a line cap.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.ScreenRider.texts;
import static via.rider.activities.ScreenRider.waitUntil;
import static via.rider.activities.JobSteps.layout;
import static via.rider.activities.JobSteps.screenshot;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.LeanplumInbox;
import com.leanplum.LeanplumInboxMessage;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.CitySynchronizer;
import via.rider.util.InboxBadgeManager;

/** The rider's inbox: delivered messages are counted on the badge, listed, and read. */
@RunWith(RobolectricTestRunner.class)
public class InboxScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void deliveredMessagesShowOnTheBadgeAndInTheInbox() throws Exception {
        ScreenRider.signIn("Gus");
        CitySynchronizer.refreshConfigurations(RuntimeEnvironment.getApplication());
        RiderConfigurationRepository config = RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication());
        // Messages are delivered only once the refreshed configuration turns the inbox on.
        waitUntil(config::isInboxEnabled);
        assertTrue("the menu has no inbox", config.isInboxEnabled());
        // Each id has the form "N##1". The two messages get distinct keys in the map deliver
        // builds.
        deliver(message("1##1", "Ride for less this weekend", "Half price on Saturday"),
                message("2##1", "New stop near you", "Now picking up at Main St"));

        // Both delivered messages are still unread at this point, so the badge count is 2.
        assertEquals(2, InboxBadgeManager.countUnreadMessages());

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class)).setup().get();
        RecyclerView list = inbox.findViewById(R.id.inboxRecyclerView);
        // A RecyclerView makes its rows only during layout. Measuring at 1080 by 1920 and idling
        // the looper creates the rows before their text is read.
        layout(inbox.getWindow().getDecorView());
        String shown = texts(list);
        assertTrue(shown, shown.contains("Ride for less this weekend") && shown.contains("New stop near you"));
        // With messages listed, the empty-inbox view stays hidden.
        assertEquals(View.GONE, inbox.findViewById(R.id.rlEmptyInbox).getVisibility());
        screenshot(inbox, "Inbox");

        // Opening the inbox counts everything delivered so far as seen: the badge clears.
        assertEquals(0, InboxBadgeManager.countUnreadMessages());

        // Removing a message asks first, through the dialog queue.
        assertTrue(list.getChildAt(0).findViewById(R.id.ivRemoveNotification).performClick());
        // The confirmation comes through the dialog queue, so the test waits until ScreenRider
        // sees dialog text.
        waitUntil(() -> ScreenRider.dialogTexts() != null);
        assertTrue(String.valueOf(ScreenRider.dialogTexts()),
                String.valueOf(ScreenRider.dialogTexts()).contains(inbox.getString(R.string.app_inbox_sure_want_to_delete)));
    }

    @Test
    public void aShortMessageMovedIntoALongOnesCardShowsAllItsLines() throws Exception {
        ScreenRider.signIn("Ivy");
        CitySynchronizer.refreshConfigurations(RuntimeEnvironment.getApplication());
        waitUntil(RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication())::isInboxEnabled);
        // Sixty copies of the 12-character "Ride with us" with 59 spaces make a 779-character
        // title and subtitle.
        String longText = String.join(" ", Collections.nCopies(60, "Ride with us"));
        // The short message is built before the pause, so its currentTimeMillis timestamp is at
        // least 5 ms older than the long one's.
        LeanplumInboxMessage shortMessage = message("4##1", "New stop near you", "Now picking up at Main St");
        Thread.sleep(5); // the inbox lists the newest message first: the long one
        deliver(message("3##1", longText, longText), shortMessage);

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class)).setup().get();
        RecyclerView list = inbox.findViewById(R.id.inboxRecyclerView);
        layout(inbox.getWindow().getDecorView());
        TextView subtitle = list.getChildAt(0).findViewById(R.id.inboxSubtitle);
        // A cap below Integer.MAX_VALUE means the long subtitle is cut.
        assertTrue("the long message was not cut", subtitle.getMaxLines() < Integer.MAX_VALUE);

        // Removing the long message moves the short one into its card.
        assertTrue(list.getChildAt(0).findViewById(R.id.ivRemoveNotification).performClick());
        waitUntil(() -> ScreenRider.dialogTexts() != null);
        // Clicking the positive button confirms the removal.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick());
        layout(inbox.getWindow().getDecorView());

        subtitle = list.getChildAt(0).findViewById(R.id.inboxSubtitle);
        assertEquals("Now picking up at Main St", subtitle.getText().toString());
        // Row 0 now shows the short message with no line cap, so the long message's cap was not
        // carried into the row.
        assertEquals(Integer.MAX_VALUE, subtitle.getMaxLines());
    }

    /** Builds a message as the marketing SDK does when its inbox syncs. */
    static LeanplumInboxMessage message(String id, String title, String subtitle) throws Exception {
        // The SDK's private static constructMessage is reached by reflection and is called with
        // the id, the current time, null, false and the field map.
        Method construct = LeanplumInboxMessage.class.getDeclaredMethod("constructMessage", String.class, Long.class,
                Long.class, boolean.class, Map.class);
        construct.setAccessible(true);
        Map<String, Object> args = new HashMap<>();
        // The title and subtitle are passed in the map under the keys "Title" and "Subtitle".
        args.put("Title", title);
        args.put("Subtitle", subtitle);
        return (LeanplumInboxMessage) construct.invoke(null, id, System.currentTimeMillis(), null, false, args);
    }

    /** Hands the messages to the SDK's inbox, as its sync with the messaging service would. */
    static void deliver(LeanplumInboxMessage... messages) throws Exception {
        // A LinkedHashMap keeps the messages in the order given. A repeated id replaces the
        // earlier message but keeps its first position, while messages.length still counts both.
        Map<String, LeanplumInboxMessage> all = new LinkedHashMap<>();
        for (LeanplumInboxMessage m : messages) {
            all.put(m.getMessageId(), m);
        }
        Method instance = LeanplumInbox.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Method update = LeanplumInbox.class.getDeclaredMethod("update", Map.class, int.class, boolean.class);
        update.setAccessible(true);
        // The private getInstance and update(Map, int, boolean) are called on the inbox singleton
        // with the map, the message count and false.
        update.invoke(instance.invoke(null), all, messages.length, false);
    }
}
