/*
 * Implements the referral-sharing channels (system share sheet, SMS, email, Facebook, Twitter and
 * WhatsApp) over one ReferralSharingOption. SocialShareFactory picks the subclass by type. The UI
 * reads the view id, icon, name and label resource to draw each button, then calls share with the
 * current activity and whether a ride is in progress. Every share method first calls trackShare,
 * so analytics are logged even when the share then fails. Text comes from the option, with
 * getMessageOrFallback or a channel-specific string filling in for some channels when it is empty.
 * SMS, email, WhatsApp and the Facebook fallback path turn failures into alert dialogs.
 */
package via.rider.util.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.aldabex.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;
import com.twitter.sdk.android.tweetcomposer.l_2;

import hall.georgia.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.social.ReferralSharingOption;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.util.ActivityUtils;
import via.rider.util.AppLaunchUtils;
import via.rider.util.DialogUtils;
import via.rider.util.AldabexTracker;

public abstract class SocialShare {

    /**
     * Package-private and never reassigned; each subclass reads whichever of its message, email,
     * URL or promo fields its channel needs.
     */
    final ReferralSharingOption content;

    public abstract int getViewId();

    @DrawableRes
    public abstract int getIconRes();

    public abstract String getName();

    @StringRes
    public abstract int getLabelRes();

    /**
     * isInRide only feeds the during_ride analytics property; no subclass here branches on it.
     */
    public abstract void share(ViaRiderActivity activity, boolean isInRide);

    public SocialShare(ReferralSharingOption content) {
        this.content = content;
    }

    /**
     * Every channel logs the same Aldabex event, COPY_REFERRAL_CODE. Only the mParticle "channel"
     * property tells the channels apart.
     */
    final void trackShare(ViaRiderActivity activity, String type, boolean isInRide) {
        // Logged as the mParticle event InitiateReferral, with channel set to the literal each
        // subclass passes (general, sms, email, facebook, twitter or whatsapp) and during_ride set
        // to Y or N.
        HashMap<String, String> props = new HashMap<>();
        props.put("channel", type);
        props.put("during_ride", isInRide ? "Y" : "N");
        AnalyticsLogger.logCustomProperty("InitiateReferral", MParticle.EventType.Social, props);

        AldabexTracker.logAldabexEvent(TrackType.SHARE, "COPY_REFERRAL_CODE");
    }

    /**
     * Returns message unchanged unless it is null or empty. In that case it formats the fallback
     * body string with the rider's referral code as its only argument, using "" when the account
     * response or its rider account is null. For a null message and code ABC123, the result is the
     * fallback body with ABC123 inserted. Only the SMS and email bodies go through this.
     */
    final String getMessageOrFallback(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            GetAccountResponse account = ViaRiderApplication.getInstance().getAppSettings().getAccountResponse();
            String code = account != null && account.getRiderAccount() != null
                    ? account.getRiderAccount().getReferralCode()
                    : "";
            return String.format(context.getResources().getString(R.string.refer_friend_fallback_body), code);

        } else {
            return message;
        }
    }

    public static class NativeShare extends SocialShare {

        public NativeShare(ReferralSharingOption content) {
            super(content);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareGeneral;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_general;
        }

        @Override
        public String getName() {
            return "Native";
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_system_options;
        }

        @Override
        public void share(ViaRiderActivity activity, boolean isInRide) {
            trackShare(activity, "general", isInRide);
            // The share message goes out as it is, with no fallback when it is empty.
            ActivityUtils.shareText(activity, content.getShareMessage());
        }
    }

    public static class SmsShare extends SocialShare {

        public SmsShare(ReferralSharingOption content) {
            super(content);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareSMS;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_text;
        }

        @Override
        public String getName() {
            return "SMS";
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_sms;
        }

        @Override
        public void share(ViaRiderActivity activity, boolean isInRide) {
            trackShare(activity, "sms", isInRide);
            try {
                // smsto: with no number opens the composer without a recipient, leaving the rider
                // to choose one.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", getMessageOrFallback(activity, content.getShareMessage()));
                sendIntent.putExtra("compose_mode", true);
                activity.startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                DialogUtils.showAlert(activity, activity.getString(R.string.error_no_sendsms_activity));
            } catch (Exception e) {
                DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_exception));
            }
        }
    }

    public static class EmailShare extends SocialShare {

        public EmailShare(ReferralSharingOption content) {
            super(content);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareEmail;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_email;
        }

        @Override
        public String getName() {
            return "Email";
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_email;
        }

        @Override
        public void share(ViaRiderActivity activity, boolean isInRide) {
            trackShare(activity, "email", isInRide);
            String body = getMessageOrFallback(activity, content.getEmailBody());
            String subject = content.getEmailSubject();
            // Only null triggers the fallback subject; an empty subject from the server is sent as
            // it is.
            if (subject == null) {
                subject = activity.getResources().getString(R.string.refer_friend_fallback_subject);
            }
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                // Intent.setData clears the type set a few lines above, so the Intent that starts
                // carries only the mailto: data; swapping the two calls would keep text/plain on
                // it.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                DialogUtils.showAlert(activity, activity.getString(R.string.error_no_sendmail_activity));
            } catch (Exception e) {
                DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_exception));
            }
        }
    }

    public static class FacebookShare extends SocialShare {

        public FacebookShare(ReferralSharingOption content) {
            super(content);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareFacebook;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_facebook;
        }

        @Override
        public String getName() {
            return "Facebook";
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_fb;
        }

        private String getPromoText() {
            return content.getFacebookWithPromoCode();
        }
        private String getShareLink() {
            return content.getShareUrl();
        }

        /**
         * Tries each activity name in the given order inside packageName and stops at the first
         * startActivity that does not throw; each failure is only printed. If the first class is
         * absent, its launch throws and the second name is tried. When every name fails, or the
         * list is empty, it throws ActivityNotFoundException so that share() falls back to the
         * browser.
         */
        private void shareToAnyActivity(Activity activity, String packageName, List<String> activityNames, String shareMessage) {
            for (String activityName : activityNames) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(packageName, activityName);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            throw new ActivityNotFoundException("No matching activity found");
        }

        private void shareViaFacebookApp(ViaRiderActivity activity) {
            // Candidate share handler classes inside the Facebook app, tried first to last; any of
            // them may be absent.
            LinkedList<String> names = new LinkedList<>();
            names.add("com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
            names.add("com.facebook.composer.shareintent.ImplicitShareIntentHandler");
            names.add("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
            shareToAnyActivity(activity, "com.facebook.katana", names, content.getShareMessage());
        }

        private void shareViaBrowser(ViaRiderActivity activity) {
            try {
                // Opens the share URL, not the promo text. Any failure, including having no
                // browser, shows general_sharing_error, which is a different string from the
                // general_sharing_exception used elsewhere.
                Uri webpage = Uri.parse(getShareLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                activity.startActivity(intent);
            } catch (Exception e) {
                DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_error));
            }
        }

        @Override
        public void share(ViaRiderActivity activity, boolean isInRide) {
            trackShare(activity, "facebook", isInRide);

            FacebookDialogBase shareDialog = new ShareDialog(activity);
            // canShow is a static check on the SDK dialog; when it passes, only the dialog path
            // runs and neither app nor browser fallback is tried.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                // The builder receives the share message and the promo field parsed as a Uri,
                // while the browser fallback below uses getShareLink instead.
                builder.s(content.getShareMessage());
                builder.h(Uri.parse(getPromoText()));
                shareDialog.g(builder.build());
            } else {
                try {
                    shareViaFacebookApp(activity);
                } catch (ActivityNotFoundException e) {
                    shareViaBrowser(activity);
                } catch (Exception e) {
                    DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_exception));
                }
            }
        }
    }

    public static class TwitterShare extends SocialShare {

        public TwitterShare(ReferralSharingOption content) {
            super(content);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareTwitter;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_twitter;
        }

        @Override
        public String getName() {
            return "Twitter";
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_twitter;
        }

        private String getTweetText(Context context) {
            // The local variable shadows the field, hence this.content; a null or empty share
            // message falls back to the twitter_share_text string.
            String content = this.content.getShareMessage();
            return TextUtils.isEmpty(content) ? context.getResources().getString(R.string.twitter_share_text) : content;
        }

        @Override
        public void share(ViaRiderActivity activity, boolean isInRide) {
            trackShare(activity, "twitter", isInRide);

            l_2.a_2 composer = new l_2.a_2(activity);
            composer.e(getTweetText(activity));
            composer.d();
        }
    }

    public static class WhatsappShare extends SocialShare {

        public WhatsappShare(ReferralSharingOption content) {
            super(content);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareWhatsapp;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_whatapp;
        }

        @Override
        public String getName() {
            return "Whatsapp";
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_whatsapp;
        }

        @Override
        public void share(ViaRiderActivity activity, boolean isInRide) {
            // Tracked before the install check, so the event is logged even when WhatsApp is
            // missing and only an alert follows.
            trackShare(activity, "whatsapp", isInRide);
            // check whatsapp is installed
            if (!AppLaunchUtils.isAppLaunchable(activity, "com.whatsapp")) {
                DialogUtils.showAlert(activity, activity.getString(R.string.whatsapp_sharing_exception));
            } else {
                try {
                    String shareMessage = content.getShareMessage();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // setPackage limits the send to WhatsApp, and the raw share message is sent
                    // with no fallback. ActivityNotFoundException is still caught in case the app
                    // is launchable but has no handler for this Intent.
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DialogUtils.showAlert(activity, activity.getString(R.string.whatsapp_sharing_exception));
                } catch (Exception e) {
                    DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_exception));
                }
            }
        }
    }
}
