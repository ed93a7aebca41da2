package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;

public class SkipBillingAnnouncementDialog extends DefaultAnnouncementDialog implements View.OnClickListener {
    /**
     * SkipBillingAnnouncementDialog constructor. Initializes the dialog
     *
     * @param context                 - The context necessary for the parent class to initialize with.
     * @param announcementType        - One of @AnnouncementType to indicate what this dialog is for/
     * @param announcement            - The initial announcement.
     * @param announcementCallback - Callback to communicate button clicks to the announcer of the dialog.
     */
    public SkipBillingAnnouncementDialog(
            @NonNull Activity context,
            AnnouncementType announcementType,
            Announcement announcement,
            AnnouncementCallback announcementCallback) {
        super(context, announcementType, announcement, announcementCallback);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.skip_billing_announcement_dialog;
    }

}
