package via.rider.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.facebook.c;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import hall.georgia.R;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.callbacks.IntentCallback;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.misc.EmailMessage;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.receivers.MailIntentBroadcastReceiver;

/**
 * Static helpers for launching external apps, building email intents with compressed logs
 * attached, and checking Google Play Services.
 */
public final class ActivityUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(ActivityUtils.class);
    /*
 * Checks whether Google Play Services are available on the device.
 * @param activity Current activity
 * @return True if Google Play Services is available. False otherwise
 */
    public static boolean isGooglePlayAvailable(Activity activity) {
        // Check that Google Play services is available
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS returns false. A resolvable error shows the Play Services
        // dialog with request code 9000, but only when the activity is not finishing.
        int googlePlayResult = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        if (googlePlayResult != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(googlePlayResult)  && !activity.isFinishing()) {
                logger.warning("Services not available: " + googlePlayResult);
                // Show error dialog to prompt user to update Google Play Services
                googleApiAvailability.getErrorDialog(activity, googlePlayResult, 9000).show();
            } else {
                // Error can't be resolved by the user, only logged
                logger.warning("Services not available, not resolvable error: " + googlePlayResult);
            }

            return false;
        }

        return true;
    }

    /**
     * Build an email intent for given emailMessage
     *
     * @param emailMessage EmailMessage object with given address
     * @param message Message to send
     * @param attachmentPath Path to attachment
     * @return Intent ready to send email
     */
    private static Intent buildEmailIntent(@NonNull EmailMessage emailMessage, String message, String attachmentPath) {
        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-activity context.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailMessage.getTo()))
                .putExtra(Intent.EXTRA_SUBJECT, emailMessage.getSubject())
                .putExtra(Intent.EXTRA_TEXT, message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        attachFileToIntent(attachmentPath, intent);

        return intent;
    }

    /**
     * Excludes the given packages from the chooser. Each remaining email app gets its own explicit
     * intent. The first becomes the chooser's target and the rest become its initial intents. For
     * example, with apps A, B and C and B excluded, A is the target and C is an initial intent.
     */
    private static Intent createChooserWithoutPackages(@NonNull Intent target, String... packages) {
        List<Intent> targetedShareIntents = new ArrayList<>();

        PackageManager pkgManager = ViaRiderApplication.getInstance2().getPackageManager();
        //get list of the applications that can handle provided intent
        List<ResolveInfo> resInfos = pkgManager.queryIntentActivities(target, 0);
        // With no resolvers or no packages to exclude, the unfiltered target is the only entry.
        if (resInfos != null && !resInfos.isEmpty() && packages != null && packages.length > 0) {
            targetedShareIntents = Observable.fromIterable(resInfos)
                    .filter(resolveInfo -> !Arrays.asList(packages).contains(resolveInfo.activityInfo.packageName)) //filter
                    .map(resolveInfo -> new Intent(target)                   //transform
                            .setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)))
                    .toList().blockingGet();
        } else {
            targetedShareIntents.add(target);
        }

        Intent chooser;

        PendingIntent pendingIntent;
        // Uses the same request code 18 and flag as DialogUtils, so both share one PendingIntent
        // for MailIntentBroadcastReceiver.
        pendingIntent = PendingIntent.getBroadcast(c.e(),
                18,
                new Intent(c.e(), MailIntentBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The three-argument createChooser with an IntentSender exists from API 22. This check
        // uses it only from API 23 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // remove(0) takes the target out of the list so it is not repeated among the initial
            // intents. An empty list falls back to the original target.
            chooser = Intent.createChooser(targetedShareIntents.isEmpty() ? target : targetedShareIntents.remove(0),
                    ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.contact_via), pendingIntent.getIntentSender());
        } else {
            chooser = Intent.createChooser(targetedShareIntents.isEmpty() ? target : targetedShareIntents.remove(0),
                    ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.contact_via));
        }
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

        return chooser;
    }

    private static Intent buildAboutEmailIntent(Optional<WhoAmI> userData, String emailAddress, String attachmentPath, Long riderId) {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

        String[] address = new String[1];
        // An empty or null address falls back to the localized support email.
        address[0] = TextUtils.isEmpty(emailAddress) ? ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.string_support_email)
                : emailAddress;
        intent.putExtra(Intent.EXTRA_EMAIL, address);
        attachFileToIntent(attachmentPath, intent);

        // A missing user is encoded as -1. Wherever an encoded id comes out empty, a localized
        // placeholder is used instead.
        final String userId = StringUtils2.toBase64(userData.isPresent() ? userData.get().getId().longValue() : -1L);
        final String riderID = StringUtils2.toBase64(riderId);
        String body = ViaRiderApplication.getInstance2().getLocalizedResources()
                .getString(R.string.about_mail_body_version, ClientInfoFactory.getVersionName(ViaRiderApplication.getInstance2()),
                        ClientInfoFactory.getVersionCode(ViaRiderApplication.getInstance2()),
                        TextUtils.isEmpty(userId) ? ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.unregistered_user) : userId,
                        TextUtils.isEmpty(riderID) ? ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.unknown) : riderID
                );

        intent.putExtra(Intent.EXTRA_TEXT, body);
        // chooser without the PayPal app
        return createChooserWithoutPackages(intent, "com.paypal.android.p2pmobile");

    }


    /**
     * True while the activity exists and is not finishing.
     */
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Does nothing while the activity is finishing. If no app can open the market URI, a toast is
     * shown instead.
     */
    public static void openPlayStore(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.play_market_uri_prefix, activity.getPackageName())));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Context context = activity;
            int duration = Toast.LENGTH_LONG;

            Toast.makeText(context, activity.getString(R.string.couldnt_launch_market), duration).show();
        }
    }

    /**
     * Checks if a package is installed
     *
     * @param context Parent context
     * @param packageName Package to find
     * @return True if the package is installed, false otherwise
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Returns true only when the package manager knows the package. NameNotFoundException maps
        // to false.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            logger.info("Package " + packageName +" installed on the phone");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            logger.info("Package " + packageName +" in not installed on the phone");
            return false;
        }
    }

    /**
     * Opens an app in the Google Play Store
     *
     * @param context Current activity
     * @param packageName Given package name
     */
    public static void openAppInStore(Context context, String packageName) {
        // An empty package name does nothing. The market URI is tried first and the web store URL
        // second. Any failure, including the fallback failing, is logged and swallowed.
        try {
            if (!TextUtils.isEmpty(packageName)) {
                logger.info("Opeing " + packageName + " in market app");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    intent.setData(Uri.parse(context.getString(R.string.play_market_uri_prefix, packageName)));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    logger.error("Failed to openAppInStore", anfe);
                    intent.setData(Uri.parse(context.getString(R.string.play_market_web_url_prefix, packageName)));
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            logger.error("Failed to openAppInStore", e);
        }
    }


    /**
     * Open default email application
     *
     * @param context Current activity
     */
    public static void openEmailApp(@NonNull Context context) {
        // There is no catch here, so ActivityNotFoundException reaches the caller when no email
        // app exists.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_EMAIL);
        context.startActivity(intent);
    }

    /**
     * Attaches a file reference with lifetime of ViaRiderApplication to the Intent
     * @param attachmentPath Path of the file to attach
     * @param intent Given Intent to attach path of file
     */
    private static void attachFileToIntent(String attachmentPath, Intent intent) {
        // An empty path leaves the intent unchanged. The authority must match a FileProvider
        // declared for this package, or getUriForFile throws.
        if (!TextUtils.isEmpty(attachmentPath)) {
            Uri logsCompressFile = FileProvider.getUriForFile(
                    ViaRiderApplication.getInstance2().getApplicationContext(),
                    "hall.georgia.fileprovider",
                    new File(attachmentPath));
            // Setting ClipData makes the grant flags apply to the attachment URI as well as to the
            // intent data.
            intent.setClipData(ClipData.newUri(ViaRiderApplication.getInstance2().getContentResolver(), attachmentPath, logsCompressFile));
            intent.putExtra(Intent.EXTRA_STREAM, logsCompressFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> resInfoList =  ViaRiderApplication.getInstance2().getPackageManager().queryIntentActivities(intent, 0);
            // Read and write access is also granted explicitly to every app that resolves the
            // intent, since the chooser may hand it to any of them.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = ObjectUtils.resolveOrNull(() -> resolveInfo.activityInfo.packageName);
                if (!TextUtils.isEmpty(packageName)) {
                    ViaRiderApplication.getInstance2().getBaseContext().grantUriPermission(packageName, logsCompressFile,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        }
    }

    /**
     * Compress logs and build an email intent with them attached
     *
     * @param emailMessage EmailMessage object with given address
     * @param message      Message to send
     * @param callback     IntentCallback to receive results
     */
    public static void sendEmailAsync(@NonNull final EmailMessage emailMessage, final String message, final IntentCallback callback) {
        // Log compression runs on a background thread, and the callback runs on the main thread. A
        // null callback skips compression entirely.
        new Thread(() -> {
            if (callback != null) {
                Intent intent = ActivityUtils.buildEmailIntent(emailMessage, message, LogCompressor.compressLogs());
                ActivityUtil.runOnMainThread(() -> callback.onIntentReceived(intent));
            }
        }).start();
    }

    /**
     * Generates a random text string
     *
     * @return String with random letters and numbers
     */
    public static String generateRandomString() {
        // Produces 6 to 8 letters from 'a' through 'y', then one digit from 0 to 8. For example, a
        // draw of 2 gives 8 letters and 9 characters in total. The result is never 'z' and never
        // the digit 9.
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        int randomLength = 6 + random.nextInt(3);
        for (int index = 0; index < randomLength; index++) {
            builder.append((char) (97 + random.nextInt(25)));
        }
        builder.append(random.nextInt(9)); //last to be digit
        return builder.toString();
    }

    /**
     * Compress logs and prepare about screen send intent
     *
     * @param userData Current user data, if any
     * @param callback IntentCallback to receive results
     */
    public static void sendAboutEmailAsync(Optional<WhoAmI> userData, String emailAddress, Long riderId, IntentCallback callback) {
        // Same threading rules as sendEmailAsync: compression off the main thread, callback on it,
        // and nothing at all when the callback is null.
        new Thread(() -> {
            if (callback != null) {
                Intent intent = ActivityUtils.buildAboutEmailIntent(userData, emailAddress, LogCompressor.compressLogs(), riderId);
                ActivityUtil.runOnMainThread(() -> callback.onIntentReceived(intent));
            }
        }).start();
    }

    /**
     * Share text with other application
     * @param activity Current activity
     * @param shareInfo Information string to be shared
     */
    public static void shareText(ViaRiderActivity activity, String shareInfo) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareInfo);
        activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share_using)));
    }

    /**
     * Opens a given URL in a browser
     *
     * @param context Current activity
     * @param url URL to open
     */
    public static void openBrowser(Context context, String url) {
        logger.info("Starting browser with url " + url);

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(browserIntent);
    }

    /**
     * Open an app with the given package name, if not installed, browse from web url
     *
     * @param context Current activity
     * @param appPackage Given app package name
     * @param webUrl Given url
     */
    public static void openApp(Context context, String appPackage, String webUrl) {
        // Resolution order is as follows. An installed app with a launch intent is opened. An
        // installed app without one, or a non-empty package that is not installed, opens the store
        // page. Only an empty package falls back to webUrl. With both empty, nothing happens.
        boolean appInstalled;

        logger.info("Attempt to start app with given params: package: " + appPackage + "; web url: " + webUrl);

        if (!TextUtils.isEmpty(appPackage)) {
            appInstalled = ActivityUtils.isPackageInstalled(context, appPackage);
        } else {
            appInstalled = false;
        }

        if (appInstalled) {
            Intent appPackageLaunchUrl = context.getPackageManager().getLaunchIntentForPackage(appPackage);

            if (appPackageLaunchUrl != null) {
                appPackageLaunchUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(appPackageLaunchUrl);
            } else {
                openAppInStore(context, appPackage);
            }
        } else if (!TextUtils.isEmpty(appPackage)) {
            // App not installed
            openAppInStore(context, appPackage);
        } else if (!TextUtils.isEmpty(webUrl)) {
            openBrowser(context, webUrl);
        }
    }

    /**
     * Brings the activity's screen back to the front, where the pending ride feedback is asked for.
     */
    public static void openPendingFeedback(ViaRiderActivity activity) {
        activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
