/*
 * Finds the service that the app's manifest registers for the Firebase messaging action, creates
 * it with Robolectric and calls onMessageReceived on it directly. It then reads the posted
 * notifications back from the shadow NotificationManager. The count builds up across the steps: 1
 * after the campaign push, still 1 after the first chat push, then 2 once the chat account key is
 * set.
 */
package via.rider.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.locator.RepositoryProvider;

/** Pushes reach the app as Firebase hands them on: to the service the manifest registers for messaging events. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void aLeanplumPushAndAChatPushAreEachShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves within this app's package only. If no service matches, this gives null and the
        // next line throws.
        ResolveInfo registered = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(
                Class.forName(registered.serviceInfo.name).asSubclass(FirebaseMessagingService.class)).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A Leanplum campaign message whose action is only a name opens the app, marked as launched from a push.
        service.onMessageReceived(new RemoteMessage(Map.of("lp_message", "Your first ride is on us",
                "lp_occurrence_id", "1", "_lpx", "{\"__name__\":\"\"}",
                "lp_channel", "{\"id\":\"offers\",\"name\":\"Offers\",\"importance\":3}")));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification campaign = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your first ride is on us", shadowOf(campaign).getContentText().toString());
        // Reads the "_lpx" extra from the intent wrapped by the notification's tap PendingIntent.
        String action = shadowOf(campaign.contentIntent).getSavedIntent().getStringExtra("_lpx");
        assertTrue(action, action.contains("app_launch_from_push_notification=true") && action.contains("Open URL"));

        // A chat message is dropped until the rider's chat account is known, then shown.
        Map<String, String> chat = Map.of("smoochNotification", "true",
                "message", "{\"_id\":\"m1\",\"name\":\"Driver\",\"text\":\"I'm at the corner\"}");
        service.onMessageReceived(new RemoteMessage(chat));
        // Still one notification: the chat push was dropped because no chat account key was set
        // yet.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Sets the key on the credentials repository that RepositoryProvider hands out. This lets
        // the resent chat push through.
        RepositoryProvider.getInstance().getCredentialsRepository().setSunshineChatAccountKey("chat-account");
        service.onMessageReceived(new RemoteMessage(chat));
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        // Index 1 is the second notification posted.
        Notification message = shadowOf(notifications).getAllNotifications().get(1);
        assertEquals("Driver", shadowOf(message).getContentTitle().toString());
        assertEquals("I'm at the corner", shadowOf(message).getContentText().toString());
    }
}
