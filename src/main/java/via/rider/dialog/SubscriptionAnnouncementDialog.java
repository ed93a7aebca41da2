/*
 * Non-cancelable announcement dialog offering two actions, dismiss and open the subscription form,
 * which it reports to an AnnouncementActionListener. onCreate inflates the layout, binds both
 * buttons and, when AnnouncementHandler.hasContent accepts the announcement, fills the title and
 * body and labels the buttons from the announcement's button list. A button goes to a slot by its
 * action, not by its position in the list. Each click dismisses the dialog first and then reports
 * the matching action.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.callbacks.AnnouncementActionListener;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.AnnouncementHandler;

public class SubscriptionAnnouncementDialog extends ConditionalDialog implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SubscriptionAnnouncementDialog.class);

    private AnnouncementActionListener actionListener;
    private Announcement announcement;
    private CustomButton firstButton;
    private CustomButton secondButton;
    private CustomTextView titleView;
    private CustomTextView bodyView;

    /**
     * SubscriptionAnnouncementDialog constructor. Initializes the dialog
     *
     * @param context        - The context necessary for the parent class to initialize with.
     * @param announcement   - The announcement to show.
     * @param actionListener - The callbacks for button selection.
     */
    public SubscriptionAnnouncementDialog(
            @NonNull Activity context,
            @Nullable Announcement announcement,
            @NonNull AnnouncementActionListener actionListener) {
        super(context, R.style.CustomDialogTheme);

        this.actionListener = actionListener;
        this.announcement = announcement;
    }

    /**
     * A null or empty label hides the button instead of leaving the layout's text visible.
     */
    private void setButtonLabel(@NonNull CustomButton buttonView, @Nullable String label) {
        if (!TextUtils.isEmpty(label)) {
            buttonView.setText(label);
            buttonView.setVisibility(View.VISIBLE);
        } else {
            buttonView.setVisibility(View.GONE);
        }
    }

    private void setTextOrHide(@NonNull CustomTextView textView, @Nullable String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscription_announcement);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        titleView = findViewById(R.id.tvTitle);
        bodyView = findViewById(R.id.tvMessage);
        firstButton = findViewById(R.id.btnFirstAction);
        secondButton = findViewById(R.id.btnSecondAction);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

        // When hasContent rejects the announcement, the views keep the layout's text and
        // visibility.
        if (AnnouncementHandler.hasContent(announcement)) {
            setTextOrHide(titleView, announcement.getTitle());
            setTextOrHide(bodyView, announcement.getBody());
            // Only the dismiss and open subscription form buttons are shown.
            if (announcement.getButtons() != null) {
                // Buttons with any other action are skipped, and a later button with the same
                // action overwrites an earlier one. For [OPEN_SUBSCRIPTION_FORM "Join", DISMISS
                // "Later"], the first button shows "Later" and the second shows "Join". A slot
                // with no matching button keeps its layout label and visibility.
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.DISMISS.equals(button.getAction())) {
                        setButtonLabel(firstButton, button.getLabel());
                    } else if (AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM.equals(button.getAction())) {
                        setButtonLabel(secondButton, button.getLabel());
                    }
                }
            }
        }
    }

    /**
     * Uses the same content check as onCreate, so a dialog counted as available is one whose views
     * get filled when it is created.
     */
    @Override
    public boolean isAvailable() {
        return AnnouncementHandler.hasContent(announcement);
    }

    public void dismissIfShowing() {
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFirstAction:
                logger.debug("AnnouncementButtonAction.DISMISS");
                // Dismiss runs before the listener, so the dialog is already closing when the
                // listener acts on the chosen action.
                dismissIfShowing();
                if (actionListener != null) {
                    actionListener.onAnnouncementAction(AnnouncementButtonAction.DISMISS);
                }
                break;
            case R.id.btnSecondAction:
                logger.debug("AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM");
                dismissIfShowing();
                if (actionListener != null) {
                    actionListener.onAnnouncementAction(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM);
                }
                break;
        }
    }
}
