/*
 * Two-choice dialog that shows a header, an explanation under each of two option rows and an
 * optional logo, and reports which row was tapped through EditRidesCallback. onCreate inflates the
 * layout, stops the back key and outside taps from cancelling it, and binds the close icon and
 * both rows to onClick. Each row notifies the callback before dismissing, while the close icon
 * dismisses without any callback. Dismissal happens only while the activity is alive and the
 * dialog is showing.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.components.CustomTextView;
import via.rider.infra.dialog.BaseDialog;

public class EditAllRidesDialog extends BaseDialog implements View.OnClickListener {


    private Activity activity;
    /**
     * Checked for null before each call, so a missing callback only suppresses notification and
     * the dialog still closes.
     */
    private @Nullable EditRidesCallback callback;
    private @NonNull String headerText, positiveText, negativeText;
    private @DrawableRes int logoResId;

    private ImageView closeIcon;
    private LinearLayout negativeButton;
    private LinearLayout positiveButton;
    private CustomTextView headerView;
    private CustomTextView positiveExplanationView;
    private CustomTextView negativeExplanationView;
    private ImageView logoView;

    public EditAllRidesDialog(@NonNull Activity context,
                              @NonNull EditRidesCallback callback,
                              @NonNull String header, @NonNull String positiveText, @NonNull String negativeText,
                              @DrawableRes int logo) {

        super(context, R.style.CustomDialogThemeFloating);
        this.activity = context;
        this.callback = callback;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.headerText = header;
        this.logoResId = logo;
    }

    private void onCancelRequested(DialogInterface dialog) {
        dismissIfShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_all_rides_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
        // With both set to false, the back key and outside taps do not cancel the dialog, so the
        // cancel listener below runs only if cancel() is called directly.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(di -> onCancelRequested(di));

        closeIcon = findViewById(R.id.ivCloseIcon);
        closeIcon.setOnClickListener(this);

        positiveButton = findViewById(R.id.btnPositive);
        positiveButton.setOnClickListener(this);

        negativeButton = findViewById(R.id.btnNegative);
        negativeButton.setOnClickListener(this);

        headerView = findViewById(R.id.tvMessageHeader);
        positiveExplanationView = findViewById(R.id.tvPositiveExplanation);
        negativeExplanationView = findViewById(R.id.tvNegativeExplanation);
        logoView = findViewById(R.id.ivRepeatLogo);

        headerView.setText(headerText);
        positiveExplanationView.setText(positiveText);
        negativeExplanationView.setText(negativeText);
        // A logo id of 0 means no logo, and the image view is removed from the layout instead of
        // being given a resource.
        if (logoResId != 0) {
            logoView.setImageResource(logoResId);
            logoView.setVisibility(View.VISIBLE);
        } else logoView.setVisibility(View.GONE);
    }


    public void dismissIfShowing() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closing reports nothing to the callback; only the two rows produce a result.
            case R.id.ivCloseIcon:
                dismissIfShowing();
                break;
            
            case R.id.btnPositive:
                // The callback runs first and the dismiss follows, so the callback runs while the
                // dialog is still showing.
                if (callback != null)
                    callback.onPositive();
                dismissIfShowing();
                break;
            
            case R.id.btnNegative:
                if (callback != null)
                    callback.onNegative();
                dismissIfShowing();
                break;
        }
    }

    public interface EditRidesCallback {
        void onPositive();

        void onNegative();
    }

}
