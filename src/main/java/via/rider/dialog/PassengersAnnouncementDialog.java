/*
 * Announcement dialog with fixed button actions, whatever the announcement holds: the negative
 * button dismisses and the positive one is OPEN_SSO_LOGIN. It uses the passengers announcement
 * layout, and LoginScreenAnnouncementDialog extends it, replacing only the positive action.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

public class PassengersAnnouncementDialog extends DefaultAnnouncementDialog {
    public PassengersAnnouncementDialog(@NonNull Activity activity, AnnouncementType type, Announcement announcement,
                                        AnnouncementCallback callback) {
        super(activity, type, announcement, callback);
    }

    @Override
    public AnnouncementButtonAction getNegativeButtonAction() {
        return AnnouncementButtonAction.DISMISS;
    }

    @Override
    public AnnouncementButtonAction getPositiveButtonAction() {
        return AnnouncementButtonAction.OPEN_SSO_LOGIN;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.passengers_announcement_dialog;
    }
}
