/*
 * Styles Leanplum push notifications and picks the activity they open, using string extras from
 * the push payload. Both customize overloads, one for NotificationCompat and one for the platform
 * builder, apply the same steps: default sound, app icon and primary color, an optional title,
 * then a content intent. A "rate" push with a ride id opens DeeplinkingActivity on the rate-ride
 * page. Otherwise a non-empty "page" extra opens it on that page, carrying promo code and
 * subscription id when present. With neither, no content intent is set here.
 */
package via.rider.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.leanplum.LeanplumPushNotificationCustomizer;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.DeeplinkingActivity;

public class DeeplinkNotificationCustomizer implements LeanplumPushNotificationCustomizer {

    private PendingIntent buildActivityPendingIntent(@NonNull Intent intent) {
        intent.putExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA", true);
        // Request code differs per push with FLAG_ONE_SHOT, so the intent can be sent once and
        // PendingIntents from successive pushes keep their own targets.
        return PendingIntent.getActivity(ViaRiderApplication.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * These getters default to an empty string, so the TextUtils.isEmpty checks treat a missing
     * extra and a blank one alike; only the title getter returns null when absent.
     */
    private String getPageExtra(Bundle extras) {
        return extras.getString("page", "");
    }

    private String getPromoCode(Bundle extras) {
        return extras.getString("promo_code", "");
    }

    private String getType(Bundle extras) {
        return extras.getString("type", "");
    }

    private String getRideId(Bundle extras) {
        return extras.getString("ride_id", "");
    }

    private String getSubscriptionId(Bundle extras) {
        return extras.getString("purchase_subscription_id", "");
    }

    private String getPushTitle(Bundle extras) {
        return extras.getString("push_title");
    }

    private PendingIntent buildDeeplinkIntent(@NonNull String page, @Nullable String promoCode, @Nullable String subscriptionId) {
        Intent deeplinkIntent = new Intent(ViaRiderApplication.getInstance(), DeeplinkingActivity.class);
        deeplinkIntent.putExtra("page", page);

        // An empty promo code or subscription id is left off the intent entirely rather than sent
        // as a blank extra.
        if (!TextUtils.isEmpty(promoCode)) {
            deeplinkIntent.putExtra("promo_code", promoCode);
        }

        if (!TextUtils.isEmpty(subscriptionId)) {
            deeplinkIntent.putExtra("purchase_subscription_id", subscriptionId);
        }

        return buildActivityPendingIntent(deeplinkIntent);
    }

    private PendingIntent buildRateRidePendingIntent(@NonNull final String rideId) {
        Intent rateRideIntent = new Intent(ViaRiderApplication.getInstance(), DeeplinkingActivity.class);
        // The target page is fixed here; only the ride id comes from the push.
        rateRideIntent.putExtra("page", "rate_ride_page");
        rateRideIntent.putExtra("ride_id", rideId);
        return buildActivityPendingIntent(rateRideIntent);
    }

    @Override
    public void customize(NotificationCompat.Builder builder, Bundle extras) {
        builder.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setSmallIcon(R.drawable.ic_via_logo_white);
        builder.setColor(ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorPrimary));

        final String title = getPushTitle(extras);

        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }

        final String type = getType(extras);
        final String rideId = getRideId(extras);

        // The rate branch wins even when a "page" extra is also present, and "rate" without a ride
        // id falls through to the page check. Example: type "rate", ride_id "" and page "home"
        // opens the "home" page.
        if ("rate".equals(type) && !TextUtils.isEmpty(rideId)) {
            builder.setContentIntent(buildRateRidePendingIntent(rideId));

        } else {
            final String page = getPageExtra(extras);

            if (!TextUtils.isEmpty(page)) {
                builder.setContentIntent(buildDeeplinkIntent(page, getPromoCode(extras), getSubscriptionId(extras)));
            }
        }
    }

    @Override
    public void customize(Notification.Builder builder, Bundle extras, @Nullable Notification.Style style) {
        builder.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setSmallIcon(R.drawable.ic_via_logo_white);
        builder.setColor(ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorPrimary));

        final String title = getPushTitle(extras);

        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }

        final String type = getType(extras);
        final String rideId = getRideId(extras);

        // Same decision as the NotificationCompat overload; a change to either branch has to be
        // made in both.
        if ("rate".equals(type) && !TextUtils.isEmpty(rideId)) {
            builder.setContentIntent(buildRateRidePendingIntent(rideId));

        } else {
            final String page = getPageExtra(extras);

            if (!TextUtils.isEmpty(page)) {
                builder.setContentIntent(buildDeeplinkIntent(page, getPromoCode(extras), getSubscriptionId(extras)));
            }
        }
    }
}
