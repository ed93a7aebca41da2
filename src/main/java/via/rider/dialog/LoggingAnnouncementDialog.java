/*
 * Announcement dialog that overrides only the layout, using the passengers announcement layout.
 * Button actions, callback handling and all other behavior come unchanged from
 * DefaultAnnouncementDialog.
 */
package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;

public class LoggingAnnouncementDialog extends DefaultAnnouncementDialog implements View.OnClickListener {
    private static final ViaLogger mLogger = ViaLogger.getLogger(LoggingAnnouncementDialog.class);
    public LoggingAnnouncementDialog(@NonNull Activity activity, AnnouncementType type, Announcement announcement,
                                     AnnouncementCallback callback) {
        super(activity, type, announcement, callback);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.passengers_announcement_dialog;
    }
}
