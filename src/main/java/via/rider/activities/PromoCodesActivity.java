/*
 * Submits a promo code to the server and shows the outcome. Done, or the keyboard's done or enter
 * action, disables the button, hides the keyboard and runs the Saripaar validator on the required
 * field. When validation passes, the activity checks connectivity and stored credentials and then
 * sends UsePromoCodeRequest. A successful reply starts a GetAccountRequest; its result is saved in
 * app settings, after which a dialog shows the server's message and closes the screen. Errors from
 * either request go to the same UsePromoCodeErrorListener, which shows invalid-code dialogs, logs
 * out on auth errors, or shows a generic error dialog.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.ExtendedTextWatcher;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPromoCode;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.UsePromoCodeRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.tracking.MParticleTracker;
import via.rider.analytics.preference.WavToggleEvent;
import via.rider.util.ActivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.SessionUtil;

public class PromoCodesActivity extends ToolbarActivity implements Validator.ValidationListener, View.OnClickListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PromoCodesActivity.class);
    private RelativeLayout containerLayout;
    private CustomButton submitButton;
    /**
     * The validator checks that this field is filled in. An empty field routes to
     * onValidationFailed instead of onValidationSucceeded.
     */
    @Required(messageResId = R.string.error_field_required, order = 1)
    private CustomEditText promoCodeEditText;
    private RelativeLayout progressLayout;
    private Validator validator;

    /**
     * Serves as the error callback for both UsePromoCodeRequest and the follow-up
     * GetAccountRequest.
     */
    private class UsePromoCodeErrorListener implements ErrorListener {

        final Activity activity;

        UsePromoCodeErrorListener(Activity activity) {
            // The debug line is written when the listener is created, not when an error arrives.
            LOGGER.debug("OnUsePromoCodeError");
            this.activity = activity;
        }

        /**
         * Focus returns to the field at once. The submit button is re-enabled and the keyboard
         * reopened only when the user dismisses the alert.
         */
        private void showInvalidCodeDialog(String error) {
            PromoCodesActivity.this.promoCodeEditText.requestFocus();
            DialogUtils.showAlertWithListener(this.activity, error, (dialog, i) -> {
                PromoCodesActivity.this.setSubmitEnabled(true);
                KeyboardUtils.showKeyboard(PromoCodesActivity.this);
            });
        }

        public void onErrorResponse(APIError error) {
            PromoCodesActivity.this.setProgressVisible(false);
            try {
                // Rethrowing the error lets the catch clauses select a handler by its runtime
                // type, tried top to bottom. The specific InvalidPromoCode and AuthError cases
                // therefore come before the general APIError.
                throw error;
            } catch (InvalidPromoCode invalidPromo) {
                showInvalidCodeDialog(invalidPromo.getMessage());
            } catch (AuthError ae) {
                // An authentication failure ends the session instead of showing a dialog.
                LogoutHelper.logout(PromoCodesActivity.this, ae);
            } catch (APIError apiError) {
                PromoCodesActivity.this.showErrorDialog(error, null);
            }
        }
    }

    /**
     * Handles a successful promo code submission. The screen is not closed here: the account is
     * refetched first, and onPromoCodeApplied finishes the flow.
     */
    private class UsePromoCodeResponseListener implements ResponseListener<UsePromoCodeResponse> {
        private final Activity activity;

        private UsePromoCodeResponseListener(Activity activity) {
            this.activity = activity;
        }

        /**
         * Only the OK choice opens the code's app or web link before closing; Cancel just closes
         * the screen.
         */
        private void onWavConfirmed(UsePromoCodeResponse usePromoCodeResponse, DialogInterface dialog, int which) {
            PromoCodesActivity.this.openPromoLinks(usePromoCodeResponse);
            PromoCodesActivity.this.finish();
        }

        private void onWavCancelled(DialogInterface dialog, int which) {
            PromoCodesActivity.this.finish();
        }

        private void onDialogDismissed(DialogInterface dialog, int which) {
            PromoCodesActivity.this.finish();
        }

        /**
         * Stores the refreshed account, then resets the button and hides the progress view. When
         * the original response is present, its new balance string is returned to the caller with
         * RESULT_OK under the ride-credit extra key.
         */
        private void onPromoCodeApplied(final UsePromoCodeResponse usePromoCodeResponse, GetAccountResponse response) {
            ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(response);
            PromoCodesActivity.this.setSubmitEnabled(true);
            PromoCodesActivity.this.setProgressVisible(false);
            if (usePromoCodeResponse != null) {
                Intent intent = new Intent();
                intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE", usePromoCodeResponse.getRiderAccount().getAccountBalance().getBalanceAsString());
                PromoCodesActivity.this.setResult(RESULT_OK, intent);
            }
            // WAV codes log a toggle event and ask for confirmation with OK and Cancel, and both
            // buttons finish the activity. Other codes show a single-button alert that finishes
            // the activity when dismissed.
            if (usePromoCodeResponse.isWavCode()) {
                MParticleTracker.getInstance().trackAnalyticsLog(new WavToggleEvent(true, true));
                DialogUtils.showAlertWithTwoButtons(PromoCodesActivity.this, usePromoCodeResponse.getMessage(), PromoCodesActivity.this.getString(R.string.ok),
                        (dialog, which) -> onWavConfirmed(usePromoCodeResponse, dialog, which),
                        PromoCodesActivity.this.getString(R.string.cancel),
                        (dialog, which) -> onWavCancelled(dialog, which),
                        false);
            } else {
                DialogUtils.showAlertWithListener(this.activity, usePromoCodeResponse.getMessage(), (dialog, which) -> onDialogDismissed(dialog, which));
            }
        }

        public void onResponse(UsePromoCodeResponse usePromoCodeResponse) {
            // The account is reloaded after the code is accepted, so the stored settings reflect
            // the new balance before the result is shown.
            GetAccountRequest req = new GetAccountRequest(PromoCodesActivity.this.getCredentialsOrNull(),
                    PromoCodesActivity.this.getCityId(),
                    PromoCodesActivity.this.getClientInfo(),
                    false,
                    response -> onPromoCodeApplied(usePromoCodeResponse, response),
                    PromoCodesActivity.this.new UsePromoCodeErrorListener(PromoCodesActivity.this));
            // Tags the request with the listener class and a label, so a failure can be traced
            // back to this call site.
            req.setFailureInvestigation(new RequestFailureInvestigation(
                            PromoCodesActivity.UsePromoCodeResponseListener.class, "OnUsePromoCodeResponse.onResponse"))
                    .send();
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            this.progressLayout.setVisibility(View.VISIBLE);
        } else {
            this.progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Either a physical enter key or the IME done action triggers submission, but only while the
     * button exists and is enabled. An empty field therefore never submits from the keyboard.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is consumed even when submit is disabled.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            if (!(this.submitButton == null || !this.submitButton.isEnabled())) {
                submitPromoCode();
            }
            return true;
        }
        return false;
    }

    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    public int getLayoutResId() {
        return R.layout.activity_promo_code;
    }

    public int getToolbarResId() {
        return R.id.toolbar;
    }

    protected String getToolbarTitleKey() {
        return "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    }

    private void setSubmitEnabled(boolean enabled) {
        this.submitButton.setEnabled(enabled);
        submitButton.setTextColor(ContextCompat.getColor(this, enabled ? R.color.color_grey100 : R.color.color_grey60));
    }

    /**
     * The button is disabled before validation, so further taps or enter presses are ignored until
     * something re-enables it. The keyboard is hidden before any dialog can appear.
     */
    private void submitPromoCode() {
        setSubmitEnabled(false);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.promoCodeEditText.getWindowToken(), 0);
        validateInput();
    }

    private void validateInput() {
        this.validator.validate();
    }

    /**
     * Nothing is opened unless at least one of the two links is non-empty.
     */
    protected void openPromoLinks(UsePromoCodeResponse usePromoCodeResponse) {
        if (!TextUtils.isEmpty(usePromoCodeResponse.getAppLink()) || !TextUtils.isEmpty(usePromoCodeResponse.getWebLink())) {
            ActivityUtils.openApp(this, usePromoCodeResponse.getAppLink(), usePromoCodeResponse.getWebLink());
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.toolbarDone) {
            submitPromoCode();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.containerLayout = (RelativeLayout) findViewById(R.id.promo_code_container);
        this.validator = new Validator(this);
        this.validator.setValidationListener(this);
        this.submitButton = (CustomButton) findViewById(R.id.toolbarDone);
        this.submitButton.setOnClickListener(this);
        this.progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        this.promoCodeEditText = (CustomEditText) findViewById(R.id.promo_code_et);
        // Submit starts disabled; the watcher below enables it once the field is non-empty and
        // disables it again when the field is cleared.
        setSubmitEnabled(false);
        this.promoCodeEditText.addTextChangedListener(new ExtendedTextWatcher() {
            public void afterTextChanged(Editable inboxEditable) {
                PromoCodesActivity.this.setSubmitEnabled(inboxEditable.length() > 0);
            }
        });
        this.promoCodeEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        // The extra prefills the field and puts the cursor at the end. Setting the text fires the
        // watcher, which enables submit when the code is non-empty.
        if (getIntent() != null && getIntent().hasExtra("promo_code")) {
            String promoCode = getIntent().getStringExtra("promo_code");
            this.promoCodeEditText.setText(promoCode);
            this.promoCodeEditText.setSelection(promoCode.length());
        }
        this.containerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enabling the button lets the user correct the input and try again.
     */
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        setSubmitEnabled(true);
    }

    public void onValidationSucceeded() {
        // When offline, a connection dialog is shown and the method returns before the progress
        // view appears.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
            return;
        }
        setProgressVisible(true);
        Optional<WhoAmI> creds = credentialsRepository.getCredentials();
        // Without stored credentials the user is logged out instead of sending the request.
        if (!creds.isPresent()) {
            SessionUtil.logout(this);
            return;
        }
        String promoCode = this.promoCodeEditText.getText().toString();
        // The entered code is recorded in analytics before the request goes out.
        AnalyticsLogger.logCustomProperty("Entered promo code", "code", promoCode);
        new UsePromoCodeRequest(creds.get(),
                getCityId(),
                promoCode,
                getClientInfo(),
                new UsePromoCodeResponseListener(this),
                new UsePromoCodeErrorListener(this)).send();
    }
}
