/*
 * Fixes the confirm action to cancelling the prescheduled ride and the back action to DISMISS, and
 * uses the passengers announcement layout. The announcement gives only texts and button labels: a
 * button is shown only if the announcement has a button with one of these two actions.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * Announcement asking the rider to confirm cancelling a prescheduled ride; confirm cancels,
 * back dismisses.
 */
public class CancelPrescheduledRideDialog extends DefaultAnnouncementDialog {

    /**
     * Passes a null type, but the overrides below take over before the null-type fallback to the
     * announcement's own actions is reached.
     */
    public CancelPrescheduledRideDialog(@NonNull Activity activity, Announcement announcement,
                                        AnnouncementCallback callback) {
        super(activity, null, announcement, callback);
    }

    @Override
    public AnnouncementButtonAction getPositiveButtonAction() {
        return AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE;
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
