/*
 * Announcement dialog with fixed button actions: the positive button is OPEN_URL and the negative
 * one dismisses, whatever actions the announcement holds, unlike GenericAnnouncementDialog. It
 * uses the passengers announcement layout.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

public class UrlAnnouncementDialog extends DefaultAnnouncementDialog {

    public UrlAnnouncementDialog(@NonNull Activity activity, AnnouncementType type, Announcement announcement,
                                 AnnouncementCallback callback) {
        super(activity, type, announcement, callback);
    }

    @Override
    public AnnouncementButtonAction getPositiveButtonAction() {
        return AnnouncementButtonAction.OPEN_URL;
    }

    @Override
    public AnnouncementButtonAction getNegativeButtonAction() {
        return AnnouncementButtonAction.DISMISS;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.passengers_announcement_dialog;
    }

}
