/*
 * Keeps one answer code per permission and two camera-dialog flags in their own SharedPreferences
 * file. BaseRepository's typed getters and setters do the storage. Each permission gets its own
 * key, made from a fixed prefix plus the permission string.
 */
package via.rider.infra.repository;

import android.content.Context;

/**
 * What the user answered to each permission request (0 = not denied, 1 = denied, 2 = denied
 * permanently), and whether the camera permission dialogs were shown.
 */
public class PermissionsRepository extends BaseRepository {

    private static final String PERMISSIONS_PREFS = "via.rider.infra.repository.PERMISSIONS_PREFS";
    private static final String PERMISSION_STATUS_PREFIX = "via.rider.infra.repository.PERMISSION_STATUS_";
    private static final String CAMERA_DIALOG_SHOWN_AFTER_BOOKING = "via.rider.infra.repository.CAMERA_DIALOG_SHOWN_AFTER_BOOKING";
    private static final String CAMERA_DIALOG_SHOWN_BEFORE_BOARDING = "via.rider.infra.repository.CAMERA_DIALOG_SHOWN_BEFORE_BOARDING";

    public PermissionsRepository(Context context) {
        super(context, PERMISSIONS_PREFS);
    }

    public int getPermissionStatus(String permission) {
        // A permission never stored reads as 0, the not-denied code.
        return getInt(PERMISSION_STATUS_PREFIX + permission, 0);
    }

    /**
     * There is no range check: any int is stored as given, and only 2 counts as permanent denial.
     */
    public void setPermissionStatus(String permission, int status) {
        setInt(PERMISSION_STATUS_PREFIX + permission, status);
    }

    public boolean isPermissionDeniedPermanently(String permission) {
        // Only code 2 gives true; code 1, a plain denial, gives false.
        return getPermissionStatus(permission) == 2;
    }

    /**
     * Both dialog flags read false until set, and drop() clears them along with every permission
     * code in this file.
     */
    public boolean isCameraPermissionDialogShownAfterBooking() {
        return getBoolean(CAMERA_DIALOG_SHOWN_AFTER_BOOKING, false);
    }

    public void setCameraPermissionDialogShownAfterBooking(boolean shown) {
        setBoolean(CAMERA_DIALOG_SHOWN_AFTER_BOOKING, shown);
    }

    public boolean isCameraPermissionDialogShownBeforeBoarding() {
        return getBoolean(CAMERA_DIALOG_SHOWN_BEFORE_BOARDING, false);
    }

    public void setCameraPermissionDialogShownBeforeBoarding(boolean shown) {
        setBoolean(CAMERA_DIALOG_SHOWN_BEFORE_BOARDING, shown);
    }
}
