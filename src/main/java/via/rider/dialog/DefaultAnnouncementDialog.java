/*
 * Inflates the subclass's layout, fills title, subtitle and body while hiding empty ones, and
 * shows each of the two buttons only if the announcement has a button with the matching action.
 * Those actions come from the type when one is given, otherwise from the announcement; subclasses
 * may override either. A tap dismisses the dialog first and then calls onConfirm or onBack. A
 * cancel calls onCancel, and touching outside does not cancel. isAvailable lets the dialog be
 * shown only when the announcement has content.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.util.AnnouncementHandler;

/**
 * Two-button dialog for a server announcement. The announcement gives title, subtitle, body and
 * button labels; the button whose action is the accept action confirms, the one whose action is
 * the dismiss action goes back. Which actions those are comes from the announcement type unless a
 * subclass says otherwise.
 */
public abstract class DefaultAnnouncementDialog extends ConditionalDialog implements View.OnClickListener {

    /**
     * What the dialog is shown for, with the actions of its confirm and back buttons.
     */
    public enum AnnouncementType {
        /**
         * The actions only choose which announcement button labels each view. onClick calls
         * onConfirm or onBack whatever the action, so RIDE_CREDIT's back button, matched by
         * OPEN_BILLING, still reaches onBack.
         */
        BOARD_RIDE(AnnouncementButtonAction.BOARD_RIDE, AnnouncementButtonAction.DISMISS),
        PASSENGERS_ESTIMATE(AnnouncementButtonAction.ESTIMATE_YES, AnnouncementButtonAction.ESTIMATE_DISMISS),
        PASSENGERS_UPDATE_POSSIBLE(AnnouncementButtonAction.UPDATE_POSSIBLE, AnnouncementButtonAction.DISMISS),
        PASSENGERS_UPDATE_IMPOSSIBLE(AnnouncementButtonAction.UPDATE_IMPOSSIBLE_REBOOK, AnnouncementButtonAction.UPDATE_IMPOSSIBLE_DISMISS),
        QR_CODE_PERMISSION(AnnouncementButtonAction.OPEN_CAMERA_PERMISSION, AnnouncementButtonAction.DISMISS),
        RIDE_CREDIT(AnnouncementButtonAction.OPEN_PURCHASE_CREDIT, AnnouncementButtonAction.OPEN_BILLING),
        VIA_PASS(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM, AnnouncementButtonAction.OPEN_BILLING),
        SKIP_BILLING_PURCHASE(AnnouncementButtonAction.OPEN_BILLING, AnnouncementButtonAction.DISMISS),
        SSO_LOGIN(AnnouncementButtonAction.OPEN_SSO_LOGIN, AnnouncementButtonAction.DISMISS),
        TERMS_AND_CONDITIONS(AnnouncementButtonAction.ACCEPT_TERMS_AND_CONDITIONS, AnnouncementButtonAction.DISMISS),
        RIDER_MISSING_CPF(AnnouncementButtonAction.OPEN_WEBVIEW, AnnouncementButtonAction.DISMISS),
        TOURIST_MISSING_CPF(AnnouncementButtonAction.OPEN_WEBVIEW, AnnouncementButtonAction.DISMISS);

        private final AnnouncementButtonAction positiveAction;
        private final AnnouncementButtonAction negativeAction;

        /**
         * Each constant pairs the action for the confirm button with the action for the back
         * button, in that order.
         */
        AnnouncementType(AnnouncementButtonAction positiveAction, AnnouncementButtonAction negativeAction) {
            this.positiveAction = positiveAction;
            this.negativeAction = negativeAction;
        }

        public AnnouncementButtonAction getPositiveAction() {
            return positiveAction;
        }

        public AnnouncementButtonAction getNegativeAction() {
            return negativeAction;
        }
    }

    /**
     * Told which button closed the dialog: confirm, back, or a cancel by the back key.
     */
    public interface AnnouncementCallback {
        /**
         * The only method implementers must write; onBack and onCancel do nothing by default.
         */
        void onConfirm();

        default void onBack() {
        }

        default void onCancel() {
        }
    }

    protected final Activity activity;
    protected final AnnouncementType type;
    protected final Announcement announcement;
    protected final AnnouncementCallback callback;

    /**
     * Assigned in onCreate and null before it. onClick tells the buttons apart by identity against
     * these fields.
     */
    private CustomButton negativeButton;
    private CustomButton positiveButton;

    /**
     * Type may be null, but then the announcement must be non-null, because the action getters and
     * onCreate read it directly.
     */
    public DefaultAnnouncementDialog(@NonNull Activity activity, @Nullable AnnouncementType type,
                                     Announcement announcement, AnnouncementCallback callback) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.type = type;
        this.announcement = announcement;
        this.callback = callback;
    }

    @LayoutRes
    public abstract int getLayoutResId();

    /**
     * The action of the confirm button: the type's, or the announcement's own when there is no
     * type.
     */
    public AnnouncementButtonAction getPositiveButtonAction() {
        // For example, with type VIA_PASS the confirm action is OPEN_SUBSCRIPTION_FORM even if the
        // announcement names another.
        return type != null ? type.getPositiveAction() : announcement.getPositiveAction();
    }

    public AnnouncementButtonAction getNegativeButtonAction() {
        return type != null ? type.getNegativeAction() : announcement.getNegativeAction();
    }

    /**
     * Button matching in onCreate calls these, so overriding getPositiveButtonAction also changes
     * which label the confirm button takes.
     */
    public AnnouncementButtonAction getAcceptAction() {
        return getPositiveButtonAction();
    }

    public AnnouncementButtonAction getDismissAction() {
        return getNegativeButtonAction();
    }

    /**
     * Hook for subclasses to format the body; onCreate calls it only when the body is non-empty.
     */
    protected void bindBody(TextView bodyView, Announcement announcement) {
        bodyView.setText(announcement.getBody());
    }

    /**
     * Tolerates a layout without the given view. Text is set only when shown, so a hidden view
     * keeps whatever text it had.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (textView == null) {
            return;
        }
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
        // Must come before the findViewById calls, which search this content.
        setContentView(getLayoutResId());
        setCanceledOnTouchOutside(false);
        // Runs only on a cancel such as the back key; dismiss() from onClick does not cancel, so a
        // button tap never also reaches onCancel.
        setOnCancelListener(dialog -> {
            if (callback != null) {
                callback.onCancel();
            }
        });

        TextView titleView = findViewById(R.id.tvTitle);
        TextView subtitleView = findViewById(R.id.tvSubtitle);
        TextView bodyView = findViewById(R.id.tvMessage);
        // The first action view is the back button and the second is the confirm button. Unlike
        // the texts, these are not null-checked, so the layout must contain both ids.
        negativeButton = findViewById(R.id.btnFirstAction);
        positiveButton = findViewById(R.id.btnSecondAction);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        setTextOrHide(titleView, announcement.getTitle());
        setTextOrHide(subtitleView, announcement.getSubtitle());
        if (bodyView != null) {
            if (!TextUtils.isEmpty(announcement.getBody())) {
                bindBody(bodyView, announcement);
                bodyView.setVisibility(View.VISIBLE);
            } else {
                bodyView.setVisibility(View.GONE);
            }
        }

        // Each button shows the label of the announcement button with its action; a button whose
        // action the announcement does not offer is hidden.
        negativeButton.setVisibility(View.GONE);
        // Both start hidden, so a dialog whose announcement lacks either action shows no button
        // for it.
        positiveButton.setVisibility(View.GONE);
        if (announcement.getButtons() != null) {
            for (AnnouncementButton button : announcement.getButtons()) {
                // A button without an action matches neither side, and skipping it keeps equals
                // from being called on null.
                if (button.getAction() == null) {
                    continue;
                }
                // With else-if, when the accept and dismiss actions are equal, a matching button
                // labels only the confirm view. If two buttons share the accept action, the later
                // one's label wins.
                if (button.getAction().equals(getAcceptAction())) {
                    positiveButton.setText(button.getLabel());
                    positiveButton.setVisibility(View.VISIBLE);
                } else if (button.getAction().equals(getDismissAction())) {
                    negativeButton.setText(button.getLabel());
                    negativeButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shown only for an announcement with content.
     */
    @Override
    public boolean isAvailable() {
        // The check is delegated to AnnouncementHandler; a dialog with no content reports itself
        // unavailable.
        return AnnouncementHandler.hasContent(announcement);
    }

    @Override
    public void onClick(View view) {
        if (view == positiveButton) {
            // Dismisses before the callback, so a callback that opens another dialog does not find
            // this one still showing.
            dismissIfShowing();
            if (callback != null) {
                callback.onConfirm();
            }
        } else if (view == negativeButton) {
            dismissIfShowing();
            if (callback != null) {
                callback.onBack();
            }
        }
    }

    /**
     * Skips when the activity is null or finishing or the dialog is not showing, so repeated calls
     * are harmless.
     */
    public void dismissIfShowing() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
}
