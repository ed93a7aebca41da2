/*
 * A dialog with a title, a message and up to two buttons. Setters store values and return this for
 * chaining; onCreate inflates the layout and applies the values through populateViews.
 * populateViews runs only from onCreate, so values set after the dialog is first created are not
 * shown. A button click dismisses first, which fires and then clears the added dismiss listeners,
 * and only then calls that button's listener. For accessibility, the whole content is read as one
 * string when the window appears.
 */
package via.rider.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import java.util.ArrayList;

import via.rider.dialog.ConditionalDialog;
import via.rider.infra.logging.ViaLogger;

/**
 * generic class to be used for message dialogs
 */
public class MessageDialog extends ConditionalDialog implements View.OnClickListener {
    private final static ViaLogger logger = ViaLogger.getLogger(MessageDialog.class);

    private DialogInterface.OnClickListener negativeListener_ = null;
    private DialogInterface.OnClickListener positiveListener_ = null;
    private String negativeText_ = null, positiveText_ = null;
    private String titleText_ = null, messageText_ = null;
    private boolean cancelableByUser_ = false;
    /**
     * One-shot listeners: dismiss notifies each once and then clears the list.
     */
    private ArrayList<DialogInterface.OnDismissListener> dismissListeners_ = new ArrayList<>();
    private boolean textSelectable;

    // Widgets
    private CustomTextView titleView_, messageView_;
    private CustomButton positiveButton_, negativeButton_;
    private View buttonDivider_;

    public MessageDialog(@NonNull Activity activity) {
        // Sets the floating dialog theme and keeps the activity in the inherited mActivity for
        // later checks.
        super(activity, R.style.CustomDialogThemeFloating);

        mActivity = activity;
    }

    private void populateViews() {
        // An empty or null title or message hides its view instead of showing a blank line.
        if (TextUtils.isEmpty(titleText_)) {
            titleView_.setVisibility(View.GONE);
        }
        else {
            titleView_.setText(titleText_);
            titleView_.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(messageText_)) {
            messageView_.setVisibility(View.GONE);
        }
        else {
            messageView_.setText(messageText_);
            messageView_.setVisibility(View.VISIBLE);
            // Selectability is applied only when the message is shown.
            messageView_.setTextIsSelectable(textSelectable);
        }

        negativeButton_.setOnClickListener(this);
        // Without negative text, both the button and the divider next to it are hidden, leaving a
        // single button.
        if (TextUtils.isEmpty(negativeText_)) {
            negativeButton_.setVisibility(View.GONE);
            buttonDivider_.setVisibility(View.GONE);
        }
        else {
            negativeButton_.setText(negativeText_);
            negativeButton_.setVisibility(View.VISIBLE);
            buttonDivider_.setVisibility(View.VISIBLE);
        }

        positiveButton_.setOnClickListener(this);
        // The positive button is always visible; without positiveText it keeps the text from the
        // layout.
        if (!TextUtils.isEmpty(positiveText_)) {
            positiveButton_.setText(positiveText_);
        }
    }

    @Override
    public boolean isAvailable() {
        // True when there is a message or a title to show.
        return !TextUtils.isEmpty(messageText_) || !TextUtils.isEmpty(titleText_);
    }

    public void addDismissListener(@NonNull DialogInterface.OnDismissListener listener) {
        dismissListeners_.add(listener);
    }

    public void dismissIfShowing() {
        // Skips dismissing while the activity is finishing or when the dialog is not on screen.
        if ((mActivity != null) && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Listeners run after the window is dismissed, in the order they were added.
        super.dismiss();

        for (DialogInterface.OnDismissListener listener : dismissListeners_) {
            listener.onDismiss(this);
        }

        dismissListeners_.clear();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Example: title "Error", message "Try again" and positive "OK" give "Error", divider,
            // "Try again", divider, "OK", divider. Empty parts are left out.
            String text = "";
            String divider = mActivity.getResources().getString(R.string.talkback_divider);
            if (!TextUtils.isEmpty(titleText_)) {
                text += titleText_;
                text += divider;
            }

            if (!TextUtils.isEmpty(messageText_)) {
                text += messageText_;
                text += divider;
            }

            if (!TextUtils.isEmpty(negativeText_)) {
                text += negativeText_;
                text += divider;
            }

            if (!TextUtils.isEmpty(positiveText_)) {
                text += positiveText_;
                text += divider;
            }

            event.getText().add(text);

            // Returning true marks the event as fully populated, so super is not called for
            // window-state changes.
            return true;
        }

        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @NonNull
    public MessageDialog setMessageText(@NonNull String messageText) {
        messageText_ = messageText;

        return this;
    }

    @NonNull
    public MessageDialog setTextSelectable(@NonNull boolean textSelectable) {
        this.textSelectable = textSelectable;

        return this;
    }

    @NonNull
    public MessageDialog setTitleText(@Nullable String titleText) {
        titleText_ = titleText;

        return this;
    }

    @NonNull
    public MessageDialog setCancelableByUser(boolean cancelable) {
        cancelableByUser_ = cancelable;

        return this;
    }

    @NonNull
    public MessageDialog setNegativeAction(@NonNull String buttonText, @Nullable DialogInterface.OnClickListener listener) {
        negativeText_ = buttonText;
        negativeListener_ = listener;

        return this;
    }

    @NonNull
    public MessageDialog setPositiveAction(@NonNull String buttonText, @Nullable DialogInterface.OnClickListener listener) {
        positiveText_ = buttonText;
        positiveListener_ = listener;

        return this;
    }

    public MessageDialog showSafely() {
        // Shows the dialog only while the activity is not finishing, destroyed or changing
        // configuration; otherwise it returns without showing.
        if (!mActivity.isFinishing() && !mActivity.isDestroyed() && !mActivity.isChangingConfigurations()) {
            show();
        }

        return this;
    }


    /// View.OnClickListener overrides /////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNegative: {
                // Dismissal comes before the callback, so the dismiss listeners have already run
                // when the button listener is called.
                dismissIfShowing();if (negativeListener_ != null) {
                    negativeListener_.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }

                break;
            }

            case R.id.btnPositive: {
                dismissIfShowing();
                if (positiveListener_ != null) {
                    positiveListener_.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }

                break;
            }
        }
    }

    /// Dialog overrides ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setCanceledOnTouchOutside(false);
        // cancelableByUser_ is read here, so setCancelableByUser must be called before the first
        // show. Taps outside the dialog never cancel it.
        setCancelable(cancelableByUser_);

        setContentView(R.layout.custom_dialog);

        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        titleView_ = (CustomTextView)findViewById(R.id.tvDialogTitle);
        messageView_ = (CustomTextView)findViewById(R.id.tvDialogMessage);
        positiveButton_ = (CustomButton)findViewById(R.id.btnPositive);
        negativeButton_ = (CustomButton)findViewById(R.id.btnNegative);
        buttonDivider_ = findViewById(R.id.dialogButtonsDelimiter);

        populateViews();
    }
}
