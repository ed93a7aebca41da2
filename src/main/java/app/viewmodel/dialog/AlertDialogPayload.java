/*
 * Holds the texts of an alert dialog and turns them into strings against Resources when the dialog
 * is made. Builder fills one private instance field by field, and build() copies those fields into
 * a new payload, so a payload already built keeps its values while the builder goes on being
 * changed. Each text getter prefers literal text over a resource id and gives null when neither
 * was set; button texts come only from resource ids.
 */
package app.viewmodel.dialog;

import android.content.res.Resources;

/**
 * Content of an alert dialog kept in a state payload: title, message and button texts, each
 * given as text or as a string resource, and whether the dialog can be cancelled. Built with
 * {@link Builder}.
 */
public class AlertDialogPayload {

    /**
     * Title and message can each be set both ways; when both are set, the string wins in text():
     * setTitle("Hi") plus setTitle(someRes) gives "Hi".
     */
    private String mTitle;
    private Integer mTitleRes;
    private String mMessage;
    private Integer mMessageRes;
    private Integer mPositiveButtonRes;
    private Integer mNegativeButtonRes;
    /**
     * True by default, so a payload built without setCancelable can be dismissed.
     */
    private boolean mCancelable = true;

    /**
     * Private, so instances come only from Builder.
     */
    private AlertDialogPayload() {
    }

    public String title(Resources resources) {
        return text(resources, mTitle, mTitleRes);
    }

    public String message(Resources resources) {
        return text(resources, mMessage, mMessageRes);
    }

    public String positiveText(Resources resources) {
        // Passes null as the text, so the label rests on the resource id alone.
        return text(resources, null, mPositiveButtonRes);
    }

    public String negativeText(Resources resources) {
        return text(resources, null, mNegativeButtonRes);
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    private static String text(Resources resources, String text, Integer textRes) {
        if (text != null) {
            return text;
        }
        // Resources is read only when no literal text exists and a resource id was set; with
        // neither, the result is null without touching resources.
        return textRes != null ? resources.getString(textRes) : null;
    }

    /**
     * Builds an {@link AlertDialogPayload}; a dialog is cancelable unless set otherwise.
     */
    public static class Builder {

        private final AlertDialogPayload mPayload = new AlertDialogPayload();

        public Builder setTitle(String title) {
            mPayload.mTitle = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            mPayload.mTitleRes = titleRes;
            return this;
        }

        public Builder setMessage(String message) {
            mPayload.mMessage = message;
            return this;
        }

        public Builder setMessage(int messageRes) {
            // Delegates, so both names set the same field.
            return setMessageRes(messageRes);
        }

        public Builder setMessageRes(int messageRes) {
            mPayload.mMessageRes = messageRes;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonRes) {
            mPayload.mPositiveButtonRes = positiveButtonRes;
            return this;
        }

        public Builder setPositiveButtonText(int positiveButtonRes) {
            return setPositiveButton(positiveButtonRes);
        }

        public Builder setNegativeButton(int negativeButtonRes) {
            mPayload.mNegativeButtonRes = negativeButtonRes;
            return this;
        }

        public Builder setNegativeButtonText(int negativeButtonRes) {
            return setNegativeButton(negativeButtonRes);
        }

        public Builder setCancelable(boolean cancelable) {
            mPayload.mCancelable = cancelable;
            return this;
        }

        public AlertDialogPayload build() {
            // Copies rather than handing out mPayload, so later calls on a reused builder leave
            // the returned payload unchanged.
            AlertDialogPayload payload = new AlertDialogPayload();
            payload.mTitle = mPayload.mTitle;
            payload.mTitleRes = mPayload.mTitleRes;
            payload.mMessage = mPayload.mMessage;
            payload.mMessageRes = mPayload.mMessageRes;
            payload.mPositiveButtonRes = mPayload.mPositiveButtonRes;
            payload.mNegativeButtonRes = mPayload.mNegativeButtonRes;
            payload.mCancelable = mPayload.mCancelable;
            return payload;
        }
    }

    /**
     * {@link Builder} under the name some callers use.
     */
    public static class AlertDialogPayloadBuilder extends Builder {
    }
}
