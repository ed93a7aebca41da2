/*
 * Shows a floating delay message with a close icon and a got-it button, both of which dismiss it.
 * The user cannot cancel it by back or by touching outside. isAvailable reports whether there is a
 * non-empty message, so code using the ConditionalDialog contract can skip an empty one. The
 * optional ride supplier only chooses the got-it button's background.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;

public class EtaDelayDialog extends ConditionalDialog implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(EtaDelayDialog.class);

    private ImageView closeIconView;
    private CustomButton gotItButton;
    private Activity activity;
    private CustomTextView bodyText;
    private RideSupplier rideSupplier;
    private String message;

    public EtaDelayDialog(@NonNull Activity activity, @NonNull String messageToUser) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.message = messageToUser;
    }

    public EtaDelayDialog(@NonNull Activity activity, @NonNull String messageToUser, @NonNull RideSupplier rideSupplier) {
        this(activity, messageToUser);
        this.rideSupplier = rideSupplier;
    }

    private void onCancelDialog(DialogInterface dialog) {
        logger.debug("On cancel dialog");
        dismissIfActive();
    }

    @Override
    public boolean isAvailable() {
        return !TextUtils.isEmpty(message);
    }

    /**
     * Dismisses only when the owning activity exists, is not finishing, and the dialog is showing;
     * otherwise it does nothing. This makes repeated calls, or calls while the activity closes,
     * harmless.
     */
    public void dismissIfActive() {
        if ((activity != null) && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGotIt:
            case R.id.ivCloseIcon:
                logger.debug("Close BTN was clicked");
                dismissIfActive();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eta_delay_dialog);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        closeIconView = findViewById(R.id.ivCloseIcon);
        closeIconView.setOnClickListener(this);

        gotItButton = findViewById(R.id.btnGotIt);
        gotItButton.setOnClickListener(this);


        // With no supplier the button keeps the layout's background. SHARED_TAXI gets its own
        // drawable and every other supplier gets the shared fallback.
        if (rideSupplier != null) {
            logger.debug("Show ERA dialog for RideSupplier = " + rideSupplier);
            switch (rideSupplier) {
                case SHARED_TAXI:
                    gotItButton.setBackgroundResource(R.drawable.btn_got_it_shared_taxi);
                    break;
                default:
                    gotItButton.setBackgroundResource(R.drawable.btn_got_it_viapass);
                    break;
            }
        }

        bodyText = findViewById(R.id.tvBody);
        bodyText.setText(message);

        // Back and outside touches are disabled, so the two buttons are the user's only way out.
        // The cancel listener still routes a cancel made in code through dismissIfActive.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(dialog -> onCancelDialog(dialog));
    }

    @Override
    public String toString() {
        return "EtaDelayDialog{" +
                "mRideSupplier=" + rideSupplier +
                ", mMessageToUser='" + message + '\'' +
                ", isShowing()='" + isShowing() + '\'' +
                '}';
    }
}
