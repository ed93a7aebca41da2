/*
 * Lets the rider type a QR code by hand instead of scanning it, using one of two layouts chosen by
 * the app configuration: a fixed-length code box (FIXED) or a free-text field with a done button
 * (CUSTOM). Any other setting hides both. Each submitted code goes to the listener set through
 * setQrScanResultListener, and input is dropped until that listener is set. The owner reports the
 * verdict through showResult. On success it hides the inputs and plays a success animation. On
 * failure it restores the inputs, rejects the code and clears the text. resetView returns to the
 * input state and also runs once during construction.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import hall.georgia.R;

import via.rider.components.verification.InputCodeView;
import via.rider.frontend.entity.rider.QRManualInput;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.walking.VoidCallback;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DialogUtils;

public class QrEnterManuallyView extends LinearLayout implements InputCodeView.CodeEnteredListener {
    private InputCodeView inputCodeView;
    private LottieAnimationView scanResultAnimation;
    private ImageView backButton;
    private TextView titleView;
    private View  scanResultLayout;
    private View inputCodeLayout;
    private TextView customQrCodeText;
    /**
     * Receives every code submitted from either input mode; while it is null, onDoneClicked and
     * onCodeEntered ignore the input.
     */
    private BarcodeAnalyzer.BarcodeListener qrScanResultListener;
    private ViewGroup inputCodeCustomLayout;
    private View doneButton;

    public QrEnterManuallyView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        inflate(getContext(), R.layout.view_qr_scan_enter_manually, this);

        findViewById(R.id.rlInstructions).setBackgroundResource(R.color.primaryPickupColor);
        titleView = findViewById(R.id.tvDialogTitle);
        backButton = findViewById(R.id.ivBack);
        inputCodeLayout = findViewById(R.id.llInputCode);
        inputCodeView = findViewById(R.id.inputCodeView);
        // Codes completed in the box come back to this view through onCodeEntered.
        inputCodeView.setCodeEnteredListener(this);
        inputCodeView.setUp();
        inputCodeView.setEnabled(true);
        scanResultLayout = findViewById(R.id.clScanResult);
        scanResultAnimation = findViewById(R.id.lottieScanResult);
        inputCodeCustomLayout = findViewById(R.id.llInputCodeCustom);
        doneButton = findViewById(R.id.btnDone);
        customQrCodeText = findViewById(R.id.tvCustomQRCode);
        // The watcher enables the done button only while the field holds non-whitespace text.
        customQrCodeText.addTextChangedListener(getCustomQRCodeWatcher());
        doneButton.setOnClickListener(getDoneClickListener());
        // Starts in the input state, which also selects the layout for the configured mode and
        // empties both inputs.
        resetView();
    }

    /**
     * The configured flag is read again on every call, with false passed as the alternative value.
     */
    private boolean isQrServerValidationEnabled() {
        return ObjectUtils.resolveOrElse(() -> loadServerValidation(), false);
    }

    /**
     * Sends the raw, untrimmed text and skips only a fully empty string, so the done button's
     * enabled state is what keeps whitespace-only entries out.
     */
    private void onDoneClicked(View view) {
        if(qrScanResultListener == null) {
            return;
        }
        String input = customQrCodeText.getText().toString();

        if(!TextUtils.isEmpty(input)) {
            qrScanResultListener.onBarcodeScanned(input);
            // Clearing after sending makes the next entry start empty.
            customQrCodeText.setText("");
        }
    }

    private TextWatcher getCustomQRCodeWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means an entry of only spaces, such as two blanks, counts as empty and
                // leaves the button disabled.
                String input = s.toString().trim();
                if (input.length() == 0) {
                    doneButton.setEnabled(false);
                    return;
                }
                else doneButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }


    private View.OnClickListener getDoneClickListener() {
        return (View view)-> onDoneClicked(view);
    }

    private QRManualInput getQRManualInput() {
        // FIXED is passed as the alternative value, which makes the code box the default layout.
        return ObjectUtils.resolveOrElse(() ->  loadQrManualInput(), QRManualInput.FIXED);
    }

    private QRManualInput loadQrManualInput() {
        return RiderConfigurationRepository.getInstance(getContext())
                .getAppConfigurationMap()
                .getQRManualInput();
    }

    private Boolean loadServerValidation() {
        return RiderConfigurationRepository.getInstance(getContext())
                .getAppConfigurationMap()
                .isQRServerValidation();
    }

    /**
     * Dismissing the failure alert rejects the code in the box and empties the free-text field,
     * matching the inline failure branch of showResult.
     */
    private void onScanFailDialogClick(DialogInterface dialogInterface, int which) {
        inputCodeView.onCodeRejected();
        customQrCodeText.setText( "");
    }

    @Override
    public void onCodeEntered(String input, boolean isFilledCompletely) {
        if(isFilledCompletely && qrScanResultListener != null) {
            final String code = inputCodeView.getCode();
            qrScanResultListener.onBarcodeScanned(code);
            inputCodeView.reset(true);
        }
    }

    public void clearInput() {
        inputCodeView.clearInput();
    }

    /**
     * Public so the owner can go back to entry after a result; it hides the result animation area
     * and empties both inputs.
     */
    public void resetView() {
        setInputCodeLayoutVisibility(VISIBLE);
        scanResultLayout.setVisibility(GONE);
        customQrCodeText.setText("");
        inputCodeView.reset(true);
    }

    /**
     * Each layout gets GONE unless it matches the mode, so at most one is shown; with DISABLED
     * neither appears even when VISIBLE is requested.
     */
    private void setInputCodeLayoutVisibility(int visibility) {
        QRManualInput qrManualInput = getQRManualInput();
        inputCodeLayout.setVisibility(QRManualInput.FIXED.equals(qrManualInput) ? visibility : GONE);
        inputCodeCustomLayout.setVisibility(QRManualInput.CUSTOM.equals(qrManualInput) ? visibility : GONE);
    }

    /**
     * On success the callback runs when the animation ends or is cancelled, and on failure it runs
     * at once. Server validation or alertOnFail selects the inline rejection; otherwise a dialog
     * is built from activity, which must then be non-null.
     */
    public void showResult(boolean valid, Activity activity, VoidCallback callback, boolean alertOnFail) {
        // The boxes are disabled while the success state shows and re-enabled after a rejection.
        inputCodeView.setEnabled(!valid);

        if (valid) {
            scanResultLayout.setVisibility(VISIBLE);
            setInputCodeLayoutVisibility(GONE);

            scanResultAnimation.setAnimation("qr_code_manual_success.json");
            // Listeners left from an earlier result are removed first, and each handler removes
            // them again, so nothing carries over to the next result.
            scanResultAnimation.removeAllAnimatorListeners();
            scanResultAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (callback != null)
                        callback.run();

                    scanResultAnimation.removeAllAnimatorListeners();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null)
                        callback.run();

                    scanResultAnimation.removeAllAnimatorListeners();
                }
            });
            scanResultAnimation.playAnimation();
        } else {
            scanResultLayout.setVisibility(GONE);
            // Stops any running result animation before the inputs come back.
            scanResultAnimation.cancelAnimation();
            setInputCodeLayoutVisibility(VISIBLE);
            if (isQrServerValidationEnabled() || alertOnFail) {
                inputCodeView.onCodeRejected();
                customQrCodeText.setText("");
            } else {
                DialogUtils.showAlertWithListener(activity, activity.getString(R.string.qr_scan_fail), this::onScanFailDialogClick);
            }
            if (callback != null) {
                callback.run();
            }
        }
    }

// public API

    public void setOnBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setQrScanResultListener(BarcodeAnalyzer.BarcodeListener listener) {
        this.qrScanResultListener = listener;
    }

    // The code length is the number of digits of the given value.
    public void setQRVerificationCode(int riderLength) {
        if(inputCodeView != null) {
            String input = String.valueOf(riderLength);
            if(!TextUtils.isEmpty(input)) {
                inputCodeView.setCodeLength(input.length());
            }
        }

    }

    public void setTitle(String text) { titleView.setText(text); }
}
