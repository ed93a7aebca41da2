package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;

/**
 * Missing-CPF announcement dialog. All behavior comes from DefaultAnnouncementDialog; this class
 * only supplies the layout.
 */
public class MissingCpfDialog extends DefaultAnnouncementDialog implements View.OnClickListener {


    /**
     * MissingCpfDialog constructor. Initializes the dialog
     *
     * @param context                 - The context necessary for the parent class to initialize with.
     * @param announcementType        - One of @AnnouncementType to indicate what this dialog is for/
     * @param announcement            - The initial announcement.
     * @param onActionCallback - Callback to communicate button clicks to the announcer of the dialog.
     */
    public MissingCpfDialog(@NonNull Activity context, AnnouncementType announcementType, Announcement announcement, AnnouncementCallback onActionCallback) {
        super(context, announcementType, announcement, onActionCallback);
    }


    @Override
    public int getLayoutResId() {
        // This is the same layout that MissingCpfAnnouncementDialog uses, so changing it affects
        // both dialogs.
        return R.layout.rider_missing_cpf_dialog;
    }

}//End of class
