package via.rider.dialog;

import android.app.Activity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import hall.georgia.R;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * Terms-and-conditions announcement. Its accept action is tied to acceptance of the terms, and its
 * body is rendered as HTML in a scrollable layout.
 */
public class TermsAndConditionsAnnouncementDialog extends DefaultAnnouncementDialog {
    /**
     * TermsAndConditionsAnnouncementDialog constructor. Initializes the dialog
     *
     * @param context                 - The context necessary for the parent class to initialize with.
     * @param announcement            - The initial announcement.
     * @param announcementCallback - Callback to communicate button clicks to the announcer of the dialog.
     */
    public TermsAndConditionsAnnouncementDialog(@NonNull Activity context,
                                                Announcement announcement,
                                                AnnouncementCallback announcementCallback) {
        super(context, AnnouncementType.TERMS_AND_CONDITIONS, announcement, announcementCallback);
    }

    @Override
    public AnnouncementButtonAction getDismissAction() {
        return AnnouncementButtonAction.DISMISS;
    }

    @Override
    public AnnouncementButtonAction getAcceptAction() {
        return AnnouncementButtonAction.ACCEPT_TERMS_AND_CONDITIONS;
    }

    @Override
    protected void bindBody(TextView bodyView, Announcement announcement) {
        // The legacy HTML mode separates block elements with blank lines. A null body is not
        // checked here.
        bodyView.setText(HtmlCompat.fromHtml(announcement.getBody(), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.scrollable_announcement_dialog;
    }

}
