package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;

/**
 * Same layout as MissingCpfDialog. The announcement type comes from the caller rather than being
 * fixed.
 */
public class MissingCpfAnnouncementDialog extends DefaultAnnouncementDialog implements View.OnClickListener {

    /**
     * MissingCpfAnnouncementDialog constructor. Initializes the dialog
     *
     * @param context                 - The context necessary for the parent class to initialize with.
     * @param announcementType        - One of @AnnouncementType to indicate what this dialog is for.
     * @param announcement            - The initial announcement.
     * @param announcementCallback - Callback to communicate button clicks to the announcer of the dialog.
     */
    public MissingCpfAnnouncementDialog(@NonNull Activity context,
                                        AnnouncementType announcementType,
                                        Announcement announcement,
                                        AnnouncementCallback announcementCallback) {
        super(context, announcementType, announcement, announcementCallback);
    }

    @Override
    public int getLayoutResId() {
        // This layout is shared with MissingCpfDialog, so editing it changes both dialogs.
        return R.layout.rider_missing_cpf_dialog;
    }

}
