package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;

/**
 * Board-ride announcement with a fixed BOARD_RIDE type. Only the layout differs from the default
 * announcement dialog.
 */
public class BoardRideAnnouncementDialog extends DefaultAnnouncementDialog {

    /**
     * BoardRideAnnouncementDialog constructor. Initializes the dialog
     *
     * @param context                 - The context necessary for the parent class to initialize with.
     * @param announcement            - The initial announcement.
     * @param announcementCallback - Callback to communicate button clicks to the announcer of the dialog.
     */
    public BoardRideAnnouncementDialog(@NonNull Activity context,
                                       Announcement announcement,
                                       AnnouncementCallback announcementCallback) {
        super(context, AnnouncementType.BOARD_RIDE, announcement, announcementCallback);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.passengers_announcement_dialog;
    }

}
