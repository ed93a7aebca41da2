/*
 * Wraps Android runtime-permission checks and requests, and keeps a numeric status per permission
 * in the permissions repository, with 0 meaning granted. requestPermissions stores one callback in
 * a static slot, then either answers at once when everything is already granted or asks the
 * system. In the second case the activity must forward its result to onRequestPermissionsResult,
 * which updates stored statuses, splits permissions into granted and denied lists and fires the
 * stored callback once. requestPermissionsWithCallback reduces that to one boolean, and
 * areAllPermissionsPermanentlyDenied reads stored statuses after refreshing granted ones.
 */
package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.components.MessageDialog;
import via.rider.infra.ViaInfra;
import via.rider.infra.logging.ViaLogger;
import via.rider.locator.RepositoryProvider;
import via.rider.infra.interfaces.ActionCallback;

public final class PermissionUtils {

    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    public interface PermissionResultCallback {
        void onResult(int requestCode, @NonNull List<String> granted, @NonNull List<String> denied);
    }

    private static final ViaLogger LOG = ViaLogger.getLogger(PermissionUtils.class);

    /**
     * One static slot: a request made before the previous result arrives replaces that callback,
     * and the earlier caller is not answered.
     */
    private static PermissionResultCallback pendingCallback;

    /**
     * An empty permission list counts as granted, since nothing in it is denied.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    public static void openAppSettings(@NonNull Context context) {
        LOG.debug("Permissions: openPermissionsSettings");

        // The package URI opens this app's details screen; NEW_TASK lets a non-activity context
        // start it, and NO_HISTORY with EXCLUDE_FROM_RECENTS keep that screen out of the back
        // stack and the recents list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    private static List<String> getDeniedPermissions(@NonNull Context context, @NonNull String... permissions) {
        // Runs synchronously over the array and returns the denied permissions in the order given.
        return Observable.fromIterable(Arrays.asList(permissions))
                .filter(permission -> ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                .toList()
                .blockingGet();
    }

    public int getPermissionStatus(String permission) {
        return RepositoryProvider.getInstance().getPermissionsRepository().getPermissionStatus(permission);
    }

    public void setPermissionStatus(String permission, int status) {
        RepositoryProvider.getInstance().getPermissionsRepository().setPermissionStatus(permission, status);
    }

    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // True when the permission is not granted and no rationale is due, which also holds before
        // the permission has ever been requested.
        return !hasPermissions(activity, permission) && !shouldShowRationale(activity, permission);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        // On API level M and below, a rationale counts as due whenever the permission is denied,
        // so on those versions isPermissionPermanentlyDenied is false for every denied permission.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            final int permissionStatus = ContextCompat.checkSelfPermission(activity, permission);
            return permissionStatus == PackageManager.PERMISSION_DENIED;
        } else {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }

    public static boolean isCameraDialogShownAfterBooking() {
        return RepositoryProvider.getInstance().getPermissionsRepository().isCameraPermissionDialogShownAfterBooking();
    }

    public static void setCameraDialogShownAfterBooking(boolean shown) {
        RepositoryProvider.getInstance().getPermissionsRepository().setCameraPermissionDialogShownAfterBooking(shown);
    }

    public static boolean isCameraDialogShownBeforeBoarding() {
        return RepositoryProvider.getInstance().getPermissionsRepository().isCameraPermissionDialogShownBeforeBoarding();
    }

    public static void setCameraDialogShownBeforeBoarding(boolean shown) {
        RepositoryProvider.getInstance().getPermissionsRepository().setCameraPermissionDialogShownBeforeBoarding(shown);
    }

    private void markGrantedPermissions(String... permissions) {
        for (String permission : permissions) {
            // Only granted permissions are touched; a denied one keeps its stored status.
            if (hasPermissions(ViaInfra.getContext(), permission)) {
                //1 = denied
                //2 = denied permanently
                setPermissionStatus(permission, 0);
            }
        }
    }

    private boolean validatePermissionResult(@NonNull List<String> granted, @NonNull String... permissions) {
        LOG.debug("Permissions: validatePermissionResult(); granted: " + Arrays.toString(granted.toArray()) + "; requested: " + Arrays.toString(permissions));

        // An empty request, or no grants at all, counts as failure, so asking for nothing yields
        // false.
        if (granted.size() <= 0 || permissions.length <= 0) {
            return false;
        }

        // Extra entries in granted are ignored; each requested permission must appear there.
        for (String permission : permissions) {
            if (!granted.contains(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when every one of the permissions is stored as permanently denied; statuses are
     * refreshed first.
     */
    public boolean areAllPermissionsPermanentlyDenied(String... permissions) {
        markGrantedPermissions(permissions);

        // The filter keeps permissions not stored as permanently denied, so an empty remainder
        // means all are; an empty argument list therefore returns true.
        return Observable.fromIterable(Arrays.asList(permissions))
                .filter(permission -> !RepositoryProvider.getInstance().getPermissionsRepository().isPermissionDeniedPermanently(permission))
                .toList()
                .blockingGet()
                .isEmpty();
    }

    public static MessageDialog askToGrantPermissionsThroughSettings(@NonNull Activity activity, @NonNull String message, @NonNull ActionCallback<Boolean> result) {
        LOG.debug("Permissions: askToGrantPermissionsThroughSettings");

        // Each button only reports true or false to result; opening settings, for example through
        // openAppSettings, is left to the caller.
        return DialogUtils.showAlertWithTwoButtons(activity, message, activity.getString(R.string.yes),
                (dialog, which) -> {
                    LOG.debug("Permissions: askToGrantPermissionsThroughSettings: ok");
                    result.call(true);
                },
                activity.getString(R.string.no),
                (dialog, which) -> {
                    LOG.debug("Permissions: askToGrantPermissionsThroughSettings: no");
                    result.call(false);
                },
                false);
    }

    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LOG.debug("Permissions: onRequestPermissionsResult(); requested: " + Arrays.toString(permissions) + "; result: " + Arrays.toString(grantResults));

        // Statuses are saved before the callback runs, so the callback already sees the updated
        // repository values.
        handlePermissionResults(activity, permissions, grantResults);

        if (pendingCallback != null) {
            final List<String> granted = new ArrayList<>();
            final List<String> denied = new ArrayList<>();

            // Empty arrays, which the system can deliver when its dialog is cancelled, leave both
            // lists empty, and the callback still fires.
            if (permissions.length > 0 && grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permissions[i]);
                    } else {
                        denied.add(permissions[i]);
                    }
                }
            }

            LOG.debug("Permissions: onRequestPermissionsResult(); already granted: " + Arrays.toString(granted.toArray()) + "; denied: " + Arrays.toString(denied.toArray()));

            // The slot is cleared before the call, so the callback can start a new request without
            // its new callback being wiped afterwards.
            final PermissionResultCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onResult(requestCode, granted, denied);
        }
    }

    private void handlePermissionResults(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the array lengths differ, no stored status is updated.
        if (grantResults.length > 0 && permissions.length == grantResults.length) {
            for (int i = 0; i < permissions.length; i++) {
                final String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    setPermissionStatus(permission, 0);
                } else {
                    //1 = denied
                    //2 = denied permanently
                    int permissionStatus = ((getPermissionStatus(permission) == 2 || getPermissionStatus(permission) == 1) && !shouldShowRationale(activity, permission)) ? 2 : 1;
                    // A denial becomes 2 only if the permission was already stored as 1 or 2 and
                    // no rationale is due now. Example: a first denial from 0 stores 1, a later
                    // denial after which the system shows no rationale stores 2, and a denial
                    // while a rationale is still due stays 1.
                    setPermissionStatus(permission, permissionStatus);
                }
            }
        }
    }

    /**
     * Reports true only when every requested permission is in the granted list.
     */
    private void onPermissionsResult(ActionCallback result, String[] permissions, int requestCode, @NonNull List<String> granted, @NonNull List<String> denied) {
        final boolean isAllPermissionsGranted = validatePermissionResult(granted, permissions);
        result.call(isAllPermissionsGranted);
    }

    public synchronized void requestPermissions(@NonNull Activity activity, int requestCode, @NonNull PermissionResultCallback callback, @NonNull String... permissions) {
        LOG.debug("Permissions: requestPermissions() " + Arrays.toString(permissions));

        final List<String> deniedPermissions = getDeniedPermissions(activity, permissions);

        // Set before either branch, so the already-granted path below reaches it synchronously
        // through onRequestPermissionsResult.
        pendingCallback = callback;

        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            LOG.debug("Permissions: requestPermissions(): all permissions already granted");

            // Builds a full grant result so the already-granted case follows the same status and
            // callback path as a system answer, resetting each stored status to 0.
            final int[] grantedResult = new int[permissions.length];
            Arrays.fill(grantedResult, PackageManager.PERMISSION_GRANTED);

            onRequestPermissionsResult(activity, requestCode, permissions, grantedResult);
        } else {
            LOG.debug("Permissions: requestPermissions(); requesting " + Arrays.toString(deniedPermissions.toArray()));
            // All requested permissions are passed, not only the denied ones, and the answer
            // arrives later through the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public synchronized void requestPermissionsWithCallback(@NonNull Activity activity, int requestCode, @NonNull ActionCallback<Boolean> result, @NonNull String... permissions) {
        // The lambda keeps the original permissions array, so success is judged against what was
        // asked for, not against what the system returned.
        requestPermissions(activity, requestCode, (code, granted, denied) -> onPermissionsResult(result, permissions, code, granted, denied), permissions);
    }
}
