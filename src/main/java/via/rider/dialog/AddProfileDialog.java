/*
 * Confirmation dialog that shows a title, a message and up to two labelled buttons, and reports
 * the user's choice through ProfileConfirmCallback. onCreate inflates the layout, wires the close
 * icon and both buttons to onClick, and hides any button whose label is empty. Every exit path
 * goes through notifyResult: the positive button gives onConfirmed, while the close icon, the
 * negative button and a cancel give onDismiss. Click handlers notify first and then dismiss, but
 * only while the owning activity is alive and the dialog is on screen. For screen readers, all of
 * the dialog's text is read as one announcement when the window appears.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

public class AddProfileDialog extends ConditionalDialog implements View.OnClickListener {

    private final static ViaLogger logger = ViaLogger.getLogger(AddProfileDialog.class);

    private CustomTextView titleView;
    private CustomTextView messageView;
    private ImageView closeIcon;
    private CustomButton positiveButton;
    private CustomButton negativeButton;
    private ProfileConfirmCallback callback;
    private String title;
    private String message;
    private String negativeText;
    private String positiveText;

    public AddProfileDialog(Activity mActivity, String title, String message, String negativeLabel, String positiveLabel, ProfileConfirmCallback profileConfirmCallback) {
        super(mActivity, R.style.CustomDialogTheme);
        this.mActivity = mActivity;
        this.callback = profileConfirmCallback;
        this.title = title;
        this.message = message;
        this.negativeText = negativeLabel;
        this.positiveText = positiveLabel;
    }

    /**
     * Reports a cancel of the dialog as a dismissal, never as a confirmation.
     */
    private void onCancelRequested(DialogInterface dialog) {
        notifyResult(false);
    }

    /**
     * A null callback makes every result a no-op, so the dialog still closes normally without a
     * listener.
     */
    private void notifyResult(boolean result) {
        if (callback != null) {
            if (result) {
                callback.onConfirmed();
            } else {
                callback.onDismiss();
            }
        }
    }

    /**
     * The dialog counts as available only with a non-empty message; title and button labels may be
     * empty.
     */
    @Override
    public boolean isAvailable() {
        return !TextUtils.isEmpty(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_profile_dialog);

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        }
        setOnCancelListener(di -> onCancelRequested(di));

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        closeIcon = findViewById(R.id.ivDeleteProfileClose);
        negativeButton = findViewById(R.id.btnNegative);
        positiveButton = findViewById(R.id.btnPositive);

        closeIcon.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        // An empty title or message leaves whatever text the layout defines, but an empty button
        // label hides that button, so a null negativeText gives a single-button dialog.
        if (!TextUtils.isEmpty(title)) titleView.setText(title);
        if (!TextUtils.isEmpty(message)) messageView.setText(message);
        if (!TextUtils.isEmpty(negativeText)) negativeButton.setText(negativeText);
        else negativeButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(positiveText)) positiveButton.setText(positiveText);
        else positiveButton.setVisibility(View.GONE);
    }

    public void dismissIfShowing() {
        // Skips dismiss when the activity is gone or finishing, or when the dialog is not showing,
        // so repeated or late calls do nothing.
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        boolean result;

        // On the window-appeared event the default text is replaced by one string built from the
        // fields; all other events keep the default behaviour.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String talkbackDivider = mActivity.getResources().getString(R.string.talkback_divider);
            String dialogTalkbackText = "";
            if (!TextUtils.isEmpty(title)) {
                dialogTalkbackText += title;
            }

            if (!TextUtils.isEmpty(message)) {
                dialogTalkbackText += message;
            }
            // Title and message are joined with no divider, and a divider follows each section
            // even when it is empty; with divider ". ", title "Add", message "Join?", empty
            // negativeText and positiveText "Yes" the text is "AddJoin?. . Yes. ".
            dialogTalkbackText += talkbackDivider;

            if (!TextUtils.isEmpty(negativeText)) {
                dialogTalkbackText += negativeText;
            }
            dialogTalkbackText += talkbackDivider;

            if (!TextUtils.isEmpty(positiveText)) {
                dialogTalkbackText += positiveText;
            }
            dialogTalkbackText += talkbackDivider;

            event.getText().add(dialogTalkbackText);
            result = true;
        } else {
            result = super.dispatchPopulateAccessibilityEvent(event);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDeleteProfileClose:
            case R.id.btnNegative:
                // The callback runs before dismissal, and dismiss does not fire the cancel
                // listener, so onDismiss is reported once per click.
                notifyResult(false);
                dismissIfShowing();
                break;

            case R.id.btnPositive:
                notifyResult(true);
                dismissIfShowing();
                break;
        }
    }

    public interface ProfileConfirmCallback {
        void onConfirmed();

        void onDismiss();
    }

}//End of class
