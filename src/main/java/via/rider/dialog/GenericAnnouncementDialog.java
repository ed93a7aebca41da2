/*
 * Announcement dialog whose two button actions come straight from the Announcement passed in,
 * rather than being fixed in code as in the sibling subclasses. It uses the passengers
 * announcement layout.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

public class GenericAnnouncementDialog extends DefaultAnnouncementDialog {

    public GenericAnnouncementDialog(@NonNull Activity activity, AnnouncementType type, Announcement announcement,
                                     AnnouncementCallback callback) {
        super(activity, type, announcement, callback);
    }

    @Override
    public AnnouncementButtonAction getNegativeButtonAction() {
        return announcement.getNegativeAction();
    }

    @Override
    public AnnouncementButtonAction getPositiveButtonAction() {
        return announcement.getPositiveAction();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.passengers_announcement_dialog;
    }

}
