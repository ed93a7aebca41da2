/*
 * Passengers announcement dialog whose positive button opens the login screen instead of
 * OPEN_SSO_LOGIN. The dismissing negative action and the layout are inherited unchanged from
 * PassengersAnnouncementDialog.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

public class LoginScreenAnnouncementDialog extends PassengersAnnouncementDialog {

    public LoginScreenAnnouncementDialog(@NonNull Activity activity,
                                         AnnouncementType type,
                                         Announcement announcement,
                                         AnnouncementCallback callback) {
        super(activity, type, announcement, callback);
    }

    @Override
    public AnnouncementButtonAction getPositiveButtonAction() {
        return AnnouncementButtonAction.OPEN_LOGIN_SCREEN;
    }
}
