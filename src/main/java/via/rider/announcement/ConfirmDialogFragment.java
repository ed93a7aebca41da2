/*
 * Builds a confirm or message dialog from strings and flags in the argument bundle, with click
 * listeners and one-shot dismiss listeners kept in fields. The builder writes only non-empty
 * texts, always writes a message (falling back to a localized server-error string) and maps them
 * to bundle keys. onCreateDialog reads those keys back into a MessageDialog. isEquivalentTo
 * compares two fragments only by their argument bundles, so fragments with different listeners but
 * the same texts count as equivalent.
 */
package via.rider.announcement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import via.rider.ViaRiderApplication;
import via.rider.components.MessageDialog;
import via.rider.infra.utils.ObjectUtils;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Listeners fire at most once: notifyDismissListeners empties the list after calling them.
     */
    private final List<DialogInterface.OnDismissListener> dismissListeners = new ArrayList<>();
    private DialogInterface.OnClickListener positiveListener = null;
    private DialogInterface.OnClickListener negativeListener = null;

    public static ConfirmDialogFragment.ConfirmDialogBuilder newBuilder() {
        return new ConfirmDialogFragment.ConfirmDialogBuilder();
    }

    /**
     * Compares two bundles key by key. The size check runs first, so bundles with different entry
     * counts return false without looking at any values.
     */
    private boolean bundlesEqual(Bundle bundle1, Bundle bundle2) {
        if (bundle1.size() != bundle2.size()) {
            return false;
        } else {
            // With equal sizes, a key held by only one bundle still appears in this union and
            // fails the containsKey test. Example: {a, b} against {a, c} has the union {a, b, c},
            // and "b" fails.
            Set<String> keys = new HashSet<>(bundle1.keySet());
            keys.addAll(bundle2.keySet());

            for (String key : keys) {
                if (!bundle1.containsKey(key) || !bundle2.containsKey(key)) {
                    return false;
                }
                Object value1 = bundle1.get(key);
                Object value2 = bundle2.get(key);

                // Nested bundles are compared by recursion; a mismatch deep inside returns false
                // at this level.
                if (value1 instanceof Bundle && value2 instanceof Bundle && !bundlesEqual((Bundle) value1, (Bundle) value2)) {
                    return false;
                }

                // Handles null values: two nulls match, and a null against a non-null does not.
                if (value1 == null) {
                    if (value2 != null) {
                        return false;
                    }
                } else if (!value1.equals(value2)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * The cast relies on isEquivalentTo having checked the type already. A null argument bundle on
     * either side is not guarded here.
     */
    private Boolean argumentsEqual(Object obj) {
        return this.bundlesEqual(this.getArguments(), ((ConfirmDialogFragment) obj).getArguments());
    }

    /**
     * Passes the current dialog to each registered listener in the order they were added. It then
     * clears the list, so when both onCancel and onDismiss run for the same close, the second call
     * finds nothing to notify.
     */
    private void notifyDismissListeners() {
        Iterator<DialogInterface.OnDismissListener> iterator = this.dismissListeners.iterator();

        while (iterator.hasNext()) {
            DialogInterface.OnDismissListener dialogInterfaceOnDismissListener = iterator.next();
            dialogInterfaceOnDismissListener.onDismiss(this.getDialog());
        }

        this.dismissListeners.clear();
    }

    public void addDismissListener(@NonNull DialogInterface.OnDismissListener listener) {
        this.dismissListeners.add(listener);
    }

    /**
     * Returns true for the same instance and false for other types. Otherwise it compares argument
     * bundles, with Boolean.FALSE as the fallback value given to ObjectUtils.resolveOrElse.
     */
    public boolean isEquivalentTo(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ConfirmDialogFragment)) {
            return false;
        } else {
            Object result = ObjectUtils.resolveOrElse(() -> {
                return this.argumentsEqual(obj);
            }, Boolean.FALSE);
            return (Boolean) result;
        }
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        this.notifyDismissListeners();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Built fresh from the arguments each time the framework asks for a dialog; the listeners
        // come from fields set by the builder.
        MessageDialog messageDialog = new MessageDialog(this.getActivity());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A positive button is always added; with no "positive_button_text" key its label
            // falls back to the localized "ok" string.
            messageDialog.setPositiveAction(bundle.getString("positive_button_text", this.getActivity().getString(hall.georgia.R.string.ok)), this.positiveListener);
            // The negative button appears only when its text is non-empty, so a single-button
            // dialog just omits setNegativeText.
            if (!TextUtils.isEmpty(bundle.getString("negative_button_text", ""))) {
                messageDialog.setNegativeAction(bundle.getString("negative_button_text"), this.negativeListener);
            }

            if (!TextUtils.isEmpty(bundle.getString("dialog_title", ""))) {
                messageDialog.setTitleText(bundle.getString("dialog_title"));
            }

            if (!TextUtils.isEmpty(bundle.getString("dialog_message", ""))) {
                messageDialog.setMessageText(bundle.getString("dialog_message"));
            }

            // Cancelable and selectable are applied only when their keys exist, leaving
            // MessageDialog's own defaults otherwise. The builder writes "is_dialog_cancelable"
            // unless setCancelable(null) was called.
            if (bundle.containsKey("is_dialog_cancelable")) {
                messageDialog.setCancelableByUser(bundle.getBoolean("is_dialog_cancelable", false));
            }

            if (bundle.containsKey("is_text_selectable")) {
                messageDialog.setTextSelectable(bundle.getBoolean("is_text_selectable", false));
            }
        }

        return messageDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        this.notifyDismissListeners();
    }

    public static class ConfirmDialogBuilder {
        private String positiveText = null;
        private String negativeText = null;
        private String title = null;
        private String message = null;
        /**
         * Defaults to false, so built dialogs are not cancelable by the user unless set otherwise.
         * textSelectable starts null, so its key is left out.
         */
        private Boolean cancelable = false;
        private Boolean textSelectable;
        private DialogInterface.OnClickListener positiveListener = null;
        private DialogInterface.OnClickListener negativeListener = null;

        private ConfirmDialogBuilder() {
        }

        public ConfirmDialogFragment build() {
            ConfirmDialogFragment returnValue = new ConfirmDialogFragment();
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(this.positiveText)) {
                bundle.putString("positive_button_text", this.positiveText);
            }

            if (!TextUtils.isEmpty(this.negativeText)) {
                bundle.putString("negative_button_text", this.negativeText);
            }

            if (!TextUtils.isEmpty(this.title)) {
                bundle.putString("dialog_title", this.title);
            }

            // An empty or null message is never stored; the localized server-error text takes its
            // place, so every built dialog shows a message.
            if (!TextUtils.isEmpty(this.message)) {
                bundle.putString("dialog_message", this.message);
            } else {
                bundle.putString("dialog_message", ViaRiderApplication.getInstance2().getLocalizedResources().getString(hall.georgia.R.string.error_server));
            }

            if (this.cancelable != null) {
                bundle.putBoolean("is_dialog_cancelable", this.cancelable);
            }

            if (this.textSelectable != null) {
                bundle.putBoolean("is_text_selectable", this.textSelectable);
            }

            // Only the bundle survives re-creation; the listeners set on the next lines are plain
            // fields.
            returnValue.setArguments(bundle);
            returnValue.setPositiveListener(this.positiveListener);
            returnValue.setNegativeListener(this.negativeListener);
            return returnValue;
        }

        public ConfirmDialogFragment.ConfirmDialogBuilder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialogFragment.ConfirmDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ConfirmDialogFragment.ConfirmDialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public ConfirmDialogFragment.ConfirmDialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public ConfirmDialogFragment.ConfirmDialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public ConfirmDialogFragment.ConfirmDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public ConfirmDialogFragment.ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
