/*
 * Shows an AnnouncementDialog for one Announcement inside a DialogFragment and passes close events
 * on to an optional DialogInterface.OnDismissListener. The Builder puts the announcement in the
 * arguments Bundle under the key "announcement" and sets the action listener (session) and the
 * dismiss listener as plain fields. onCreateDialog reads the announcement back and builds the
 * dialog with the activity and that session. Only the announcement travels in the arguments, so
 * both listeners must be set on each instance before it is shown.
 */
package via.rider.announcement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import via.rider.callbacks.AnnouncementActionListener;
import via.rider.dialog.AnnouncementDialog;
import via.rider.infra.entity.announcement.Announcement;

public class AnnouncementDialogFragment2 extends DialogFragment {

    /**
     * Handed to AnnouncementDialog when the dialog is created, so setting it afterwards does not
     * reach a dialog already built.
     */
    private AnnouncementActionListener session;
    /**
     * May stay null; every path that calls it checks for null first.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Public and empty so the fragment manager can recreate the fragment; a fragment made this way
     * has no arguments until setArguments is called.
     */
    public AnnouncementDialogFragment2() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void dispatchCancel(DialogInterface di) {
        if (dismissListener != null) {
            dismissListener.onDismiss(di);
        }
    }

    private void dispatchDismiss(DialogInterface di) {
        if (dismissListener != null) {
            dismissListener.onDismiss(di);
        }
    }

    public AnnouncementDialogFragment2 setSession(AnnouncementActionListener session) {
        this.session = session;
        return this;
    }

    public AnnouncementDialogFragment2 setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * A cancel is followed by onDismiss, which reports it to the dismiss listener, so the listener
     * hears of it once and does not need to tell a cancel from a dismiss.
     */
    @Override
    public void onCancel(@NonNull DialogInterface di) {
        super.onCancel(di);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Needs arguments to be set, as build() does; the announcement read back is null if the
        // Builder never received one.
        Announcement announcement  = (Announcement) getArguments().getSerializable("announcement");
        AnnouncementDialog dialog = new AnnouncementDialog(getActivity(), announcement, session);
        // Both of the dialog's own callbacks also lead to dismissListener, in addition to the
        // fragment's onDismiss.
        dialog.setOnCancelListener((di) -> dispatchCancel(di));
        dialog.setOnDismissListener((di) -> dispatchDismiss(di));

        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface di) {
        super.onDismiss(di);
        if (dismissListener != null) {
            dismissListener.onDismiss(di);
        }
    }

    public static class Builder {
        private Announcement           announcement;
        private AnnouncementActionListener session;
        private DialogInterface.OnDismissListener dismissListener;

        /**
         * Builder fields left unset are passed on as null, both into the Bundle and into the
         * fragment's fields.
         */
        public AnnouncementDialogFragment2 build() {
            AnnouncementDialogFragment2 fragment = new AnnouncementDialogFragment2();
            Bundle                     bundle   = new Bundle();
            bundle.putSerializable("announcement", announcement);

            fragment.setSession(session);
            fragment.setDismissListener(dismissListener);
            fragment.setArguments(bundle);

            return fragment;
        }

        public Builder setAnnouncement(Announcement announcement) {
            this.announcement = announcement;
            return this;
        }

        public Builder setSession(AnnouncementActionListener session) {
            this.session = session;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        private Builder() {
        }
    }
}
