/*
 * Shows a single-choice list of photo actions and a negative button that only closes the dialog.
 * The caller supplies the option texts. A tap compares the chosen text with three localized
 * strings, calls the matching listener method, then dismisses. mActivity is an inherited field,
 * assigned in the constructor and used for strings, the adapter context and the finishing checks.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.components.CustomButton;

public class PhotoOptionsDialog extends ConditionalDialog {
    private ListView listView;
    private CustomButton confirmButton;
    private String[] options;
    private PhotoOptionsListener listener;

    public interface PhotoOptionsListener {
        void onDeletePhoto();

        void onTakePhoto();

        void onChooseExisting();
    }

    public PhotoOptionsDialog(@NonNull Activity activity, String[] options, PhotoOptionsListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        mActivity = activity;
        this.options = options;
        this.listener = listener;
    }

    private void setupList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, options);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener((parent, view, position, id) -> onItemChosen(parent, view, position, id));
        confirmButton.setOnClickListener(v -> onConfirm(v));
    }

    /**
     * Options are matched by their displayed text, so each must equal take_new_photo,
     * choose_from_existing or delete_current_photo in the current locale. Any other text only
     * dismisses, and a null entry throws on equals.
     */
    private void onItemChosen(AdapterView<?> parent, View view, int position, long id) {
        String selection = (String) parent.getItemAtPosition(position);

        if (selection.equals(mActivity.getString(R.string.take_new_photo))) {
            if (listener != null) listener.onTakePhoto();
        } else if (selection.equals(mActivity.getString(R.string.choose_from_existing))) {
            if (listener != null) listener.onChooseExisting();
        } else if (selection.equals(mActivity.getString(R.string.delete_current_photo))) {
            if (listener != null) listener.onDeletePhoto();
        }

        dismissIfActive();
    }

    private void onConfirm(View v) {
        dismissIfActive();
    }

    @Override
    public boolean isAvailable() {
        return (options != null) && (options.length > 0);
    }

    /**
     * Dismisses only when the activity exists, is not finishing and the dialog is showing;
     * otherwise it does nothing.
     */
    public void dismissIfActive() {
        if ((mActivity != null) && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // Each option is followed by a divider, then another divider and the cancel label: options
        // A and B read A, divider, B, divider, divider, cancel.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            StringBuilder builder = new StringBuilder();
            String divider = mActivity.getResources().getString(R.string.talkback_divider);
            for (String option : options) {
                builder.append(option).append(divider);
            }
            builder.append(divider).append(mActivity.getString(R.string.cancel));
            event.getText().add(builder.toString());
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Skips show while the activity is finishing and returns this either way, so the call can be
     * chained.
     */
    public PhotoOptionsDialog showIfActive() {
        if (!mActivity.isFinishing()) {
            show();
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_dialog);

        // setupList needs both of these views, so it runs only after the lookups.
        listView = (ListView) findViewById(R.id.lvPhotoOptions);
        confirmButton = (CustomButton) findViewById(R.id.btnNegative);
        setupList();
    }
}
