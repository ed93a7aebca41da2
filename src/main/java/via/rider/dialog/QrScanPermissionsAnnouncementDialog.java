/*
 * Announcement dialog that differs from DefaultAnnouncementDialog only in its layout, the QR scan
 * permissions layout. Button actions and callbacks are inherited unchanged.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;

public class QrScanPermissionsAnnouncementDialog extends DefaultAnnouncementDialog {
    public QrScanPermissionsAnnouncementDialog(@NonNull Activity activity,
                                               AnnouncementType type,
                                               Announcement announcement,
                                               AnnouncementCallback callback) {
        super(activity, type, announcement, callback);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.qr_scan_permissions_announcment_dialog;
    }

}
