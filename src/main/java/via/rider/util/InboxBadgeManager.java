/*
 * Keeps the launcher icon badge in step with the in-app inbox. countUnreadMessages counts messages
 * that are unread and were delivered after a stored cut-off timestamp, then pushes that count to
 * the badge. updateLastDeliveryTimestamp moves the cut-off up to the newest delivery seen, so
 * messages already present stop counting toward the badge. setAppBadge clears the badge to 0 when
 * there are no stored credentials or shouldShowAppBadge returns false.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.repository.AppInboxRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RiderConfigurationRepository;

public class InboxBadgeManager {

    private static final ViaLogger logger = ViaLogger.getLogger(InboxBadgeManager.class);

    /**
     * Returns 0 when the inbox is disabled or there are no credentials; the badge is still set, to
     * 0.
     */
    public static int countUnreadMessages() {
        int response = 0;
        final Context context = ViaRiderApplication.getInstance2();
        // This is the cut-off written by updateLastDeliveryTimestamp.
        long lastTimestamp = new AppInboxRepository(context).getLastDeliveryTimestamp();
        Optional<WhoAmI> credentials = new CredentialsRepository(context).getCredentials();
        boolean isInboxEnabled = RiderConfigurationRepository.getInstance(context).isInboxEnabled();
        if (isInboxEnabled && credentials.isPresent()) {
            ArrayList<LeanplumInboxMessage> messages = (ArrayList<LeanplumInboxMessage>) Leanplum.getInbox().allMessages();
            if (messages != null) {
                logger.debug("INBOX_CHECK, MESSAGES = " + messages.size());
                long currentTime = System.currentTimeMillis();
                for(LeanplumInboxMessage message : messages) {
                    if (message != null) {
                        logger.debug("INBOX_CHECK, msg = " + message.getMessageId() + ", " + message.getTitle());
                        // optLong yields 0 when the key is absent or not a number, so only a
                        // positive expiration_ts triggers the expiry check. Other messages take
                        // the else branch, which applies the same read and delivery tests without
                        // the expiry check.
                        if (message.getData() != null && message.getData().optLong("expiration_ts") > 0) {
                            try {
                                long expirationTime = message.getData().getLong("expiration_ts");
                                // expiration_ts is treated as seconds. For example, 1700 becomes
                                // 1,700,000 ms, and the message is skipped once currentTimeMillis
                                // passes that value.
                                if (expirationTime *1000 < currentTime) { //expired
                                    continue;
                                }
                                if (message.isRead()) {
                                    continue;
                                }
                                if (message.getDeliveryTimestamp() == null) {
                                    continue;
                                }
                                // Because of <=, a delivery exactly at the cut-off counts as
                                // already seen.
                                if (message.getDeliveryTimestamp().getTime() <= lastTimestamp) {
                                    continue;
                                }
                                ++response;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (message.isRead()) {
                                continue;
                            }
                            if (message.getDeliveryTimestamp() == null) {
                                continue;
                            }
                            if (message.getDeliveryTimestamp().getTime() <= lastTimestamp) {
                                continue;
                            }
                            ++response;
                        }
                    }
                }
            } else {
                // Without a message list, falls back to the library's own unread count, which
                // skips the expiry and cut-off filters.
                response = Leanplum.getInbox().unreadCount();
            }
        }

        // The badge is refreshed on every call, including when the count is 0.
        setAppBadge(response);

        return response;
    }

    /**
     * Scans all messages for the latest delivery time and saves it. For example, a stored value of
     * 100 with deliveries at 50, 150 and 120 gives 150. With no list or no later delivery, the
     * stored value is written back unchanged.
     */
    public static void updateLastDeliveryTimestamp() {
        Context context = ViaRiderApplication.getInstance2();
        AppInboxRepository repository = new AppInboxRepository(context);
        long lastTimestamp = repository.getLastDeliveryTimestamp();
        logger.debug("INBOX_CHECK_BADGE, last_timestamp = " + lastTimestamp);
        ArrayList<LeanplumInboxMessage> messages = (ArrayList<LeanplumInboxMessage>) Leanplum.getInbox().allMessages();
        if (messages != null) {
            logger.debug("INBOX_CHECK_BADGE, saveLastDeliveryTimestamp, MESSAGES = " + messages.size());
            for (LeanplumInboxMessage message : messages) {
                if (message != null) {
                    if (message.getDeliveryTimestamp() == null) {
                        continue;
                    }
                    Date deliveryTimestamp = message.getDeliveryTimestamp();
                    // after is strict, so the cut-off never moves backwards.
                    if (deliveryTimestamp.after(new Date(lastTimestamp))) {
                        lastTimestamp = deliveryTimestamp.getTime();
                    }
                    logger.debug("INBOX_CHECK_BADGE, saveLastDeliveryTimestamp, msg = " + message.getMessageId() + ", msg_timestamp = " + message.getDeliveryTimestamp().getTime());
                }
            }

        }
        repository.saveLastDeliveryTimestamp(lastTimestamp);
    }

    /**
     * Shows unreadCount only when credentials exist and shouldShowAppBadge allows it; otherwise it
     * writes 0 to clear the badge.
     */
    public static void setAppBadge(int unreadCount) {
        final Context context = ViaRiderApplication.getInstance2();
        Optional<WhoAmI> credentials = new CredentialsRepository(context).getCredentials();
        if (credentials.isPresent() && shouldShowAppBadge()) {
            logger.debug("INBOX_CHECK, setAppBadge unread = " + unreadCount);
            ShortcutBadger.applyCount(ViaRiderApplication.getInstance2(), unreadCount);
        } else {
            logger.debug("INBOX_CHECK, setAppBadge unread remove: " + credentials.isPresent());
            ShortcutBadger.applyCount(ViaRiderApplication.getInstance2(), 0);
        }
    }

    /**
     * The result is the inbox-enabled setting, forced to false when the launcher query throws or
     * when the count below exceeds 1.
     */
    private static boolean shouldShowAppBadge() {
        final Context context = ViaRiderApplication.getInstance2();
        // the badge is not shown when more than one installed app has the HomeActivity launcher component
        boolean isInboxEnabled = RiderConfigurationRepository.getInstance(context).isInboxEnabled();
        // Matches every launcher activity on the device; the loop then filters them by class name.
        Intent template = new Intent(Intent.ACTION_MAIN, null);
        template.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> apps;
        try {
            PackageManager packageManager = context.getPackageManager();
            apps = packageManager.queryIntentActivities(template, 0);
        } catch (Exception e) {
            logger.error("Can't query packages", e);
            return false;
        }

        int appsCount = 0;
        for (ResolveInfo info : apps) {
            // Null entries, and entries with no activity info or an empty name, are skipped rather
            // than counted.
            if (info != null
                    && info.activityInfo != null
                    && !TextUtils.isEmpty(info.activityInfo.name)
                    && info.activityInfo.name.equals("via.rider.activities.HomeActivity")) {

                logger.debug("INBOX_CHECK_BADGE, info = " + info.activityInfo.name + ", pckg = " + info.activityInfo.packageName);
                appsCount++;
            }
        }
        logger.debug("INBOX_CHECK_BADGE, apps count = " + appsCount);
        if (appsCount > 1) {
            isInboxEnabled = false;
        }
        logger.debug("INBOX_CHECK_BADGE: showAppBadge = " + isInboxEnabled);
        return isInboxEnabled;
    }
}
