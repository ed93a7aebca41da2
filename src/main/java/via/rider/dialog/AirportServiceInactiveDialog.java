/*
 * Shows a floating notice with optional header and body text, a close icon and a got-it button,
 * and reports the end of each showing to the caller through one callback. Cancel, dismiss and both
 * buttons all lead into invokeCallbackOnce, whose callbackFired flag lets the callback run at most
 * once per showing. show clears the flag, so a reused instance reports again each time it is
 * shown.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.activities.MapActivity;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.dialog.BaseDialog;

public class AirportServiceInactiveDialog extends BaseDialog implements View.OnClickListener {

    private ImageView closeButton;
    private CustomButton gotItButton;
    private Activity activity;
    private MapActivity.SimpleCallback callback;
    private CustomTextView serviceBodyText, serviceHeaderText;
    private String header, body;
    private boolean callbackFired;

    public AirportServiceInactiveDialog(Activity activity, MapActivity.SimpleCallback callback, @Nullable String header, @Nullable String body) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.callback = callback;
        this.header = header;
        this.body = body;
    }

    private void onCancelled(DialogInterface dialogInterface) {
        invokeCallbackOnce();
    }

    /**
     * Runs on every dismiss, including the one that cancel and the buttons cause; the flag keeps one
     * close from invoking the callback more than once.
     */
    private void onDismissed(DialogInterface dialogInterface) {
        invokeCallbackOnce();
    }

    /**
     * Checks for a null callback and for the flag. The flag is set before the call, so a dismiss
     * started from inside the callback cannot run it a second time.
     */
    private void invokeCallbackOnce() {
        if (callback != null && !callbackFired) {
            callbackFired = true;
            callback.method();
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // When the window appears, fills the event with one combined text and returns true,
        // skipping the default handling. Empty parts are left out: a header "Closed" with an empty
        // body gives "Closed", divider, got-it label, divider, second label, divider.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String dialogContent = "";
            String divider = activity.getResources().getString(R.string.talkback_divider);
            if (!TextUtils.isEmpty(header)) {

                dialogContent += header + divider;
            }
            if (!TextUtils.isEmpty(body)) {
                dialogContent += body + divider;
            }
            dialogContent += activity.getResources().getString(R.string.got_it) + divider;
            dialogContent += activity.getResources().getString(R.string.call_driver_positive) + divider;

            event.getText().add(dialogContent);
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGotIt:
            case R.id.ivInactiveClose:
                dismiss();
                // The callback is invoked here unless the dismiss listener already invoked it.
                invokeCallbackOnce();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airport_service_inactive_dialog);

        // Touching outside counts as a cancel, which also dismisses, so both listeners fire; the
        // flag turns that into a single callback.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(dialog -> onCancelled(dialog));
        setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));

        // setStatusBarColor exists only from API 21, so older devices skip the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        closeButton = findViewById(R.id.ivInactiveClose);
        closeButton.setOnClickListener(this);

        gotItButton = findViewById(R.id.btnGotIt);
        gotItButton.setOnClickListener(this);

        // The texts are set only when both strings are non-null; otherwise the layout's own texts
        // stay. The spoken summary still uses whichever string is non-empty.
        if (header != null && body != null) {
            serviceHeaderText = findViewById(R.id.txtServiceInactiveHeader);
            serviceHeaderText.setText(header);
            serviceBodyText = findViewById(R.id.txtServiceInactiveBody);
            serviceBodyText.setText(body);
        }
    }

    public void show() {
        callbackFired = false;
        super.show();
    }

}
