/*
 * Collects a phone number and asks the backend to send a password-reset SMS to it. The toolbar
 * send button is enabled only while the field holds text. A tap on it makes the button
 * unclickable, hides the keyboard and runs the Saripaar validator. On success, the code checks
 * connectivity, joins the country-code prefix to the typed digits, shows a progress overlay and
 * sends request y with the two inner listeners. The country row opens CountrySearchActivity with
 * request code 2, and the returned country swaps which formatter watches the field. The failure
 * handler, the no-internet retry and the result dialogs each make the send button clickable again.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.ExtendedTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.error.IncorrectIdentificationDetailsError;
import via.rider.frontend.request.y;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DashedNumberTextWatcher;
import via.rider.util.PhoneMaskTextWatcher;
import via.rider.util.CountryLocator;
import via.rider.util.DialogUtils;

public class ForgotPasswordActivity extends ToolbarActivity implements Validator.ValidationListener, View.OnClickListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(ForgotPasswordActivity.class);

    /**
     * Result-intent key that finishWithSmsSent sets to true just before this screen closes with
     * RESULT_OK.
     */
    private static final String EXTRA_SMS_SENT = "via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT";

    /**
     * Saripaar reads this annotation when validator.validate() runs, so an empty field is reported
     * through onValidationFailed with the given message.
     */
    @Required(order = 1, messageResId = R.string.error_field_required)
    private CustomEditText phoneNumberField;

    private CustomButton sendButton;
    private CustomTextView countryPhoneCodeView;
    private ImageView flagImage;
    private CustomTextView phoneLabel;
    private Validator validator;

    /**
     * At most one of these three watchers is attached to the phone field at a time; applyCountry
     * picks it.
     */
    private PhoneMaskTextWatcher usPhoneFormatter;
    private DashedNumberTextWatcher ilPhoneFormatter;
    private PhoneNumberFormattingTextWatcher defaultPhoneWatcher;
    private View progressLayout;

    /**
     * The send button is created first because the phone field's text watcher, added in
     * initPhoneViews, enables it and sets its description.
     */
    private void initViews() {
        initSendButton();

        initPhoneViews();

        initProgressView();
    }

    private void initPhoneViews() {
        flagImage = (ImageView) findViewById(R.id.ivCountryCode);
        findViewById(R.id.llCountryCode).setOnClickListener(this);

        phoneLabel = (CustomTextView) findViewById(R.id.tvLabelPhoneNumber);
        phoneNumberField = (CustomEditText) findViewById(R.id.cell_phone);
        phoneNumberField.addTextChangedListener(new ExtendedTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text enables sending, and the TalkBack description follows the
                // same flag, so clearing the field disables the button again.
                boolean enabled = phoneNumberField.length() > 0;
                sendButton.setContentDescription(enabled ?
                        getString(R.string.talkback_forgot_pwd_send_btn_enabled) :
                        getString(R.string.talkback_forgot_pwd_send_btn_disabled));
                sendButton.setEnabled(enabled);
            }
        });
        phoneNumberField.setOnFocusChangeListener((v, hasFocus) -> onPhoneFocusChanged(v, hasFocus));
        // The watcher instances are kept in fields so applyCountry can later remove these exact
        // objects before adding another.
        usPhoneFormatter = new PhoneMaskTextWatcher(phoneNumberField);
        ilPhoneFormatter = new DashedNumberTextWatcher(phoneNumberField);
        defaultPhoneWatcher = new PhoneNumberFormattingTextWatcher();
        countryPhoneCodeView = (CustomTextView) findViewById(R.id.country_phone_code);
        // The detected country sets the prefix, flag and formatter before the field takes focus.
        applyCountry(CountryLocator.getCurrentCountry(this));
        focusPhoneField();
    }

    private void initProgressView() {
        progressLayout = findViewById(R.id.progress_layout);
    }

    private void initSendButton() {
        sendButton = (CustomButton) findViewById(R.id.toolbar_button);
        sendButton.setText(getString(R.string.forgot_password_send));
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
        // The button starts disabled until the text watcher sees at least one character.
        sendButton.setEnabled(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.forgot_password;
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected int getHomeDescriptionResId() {
        return R.string.talkback_back_to_login;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator scans this activity's annotated fields and must exist before the send
        // button can be tapped.
        validator = new Validator(this);
        validator.setValidationListener(this);
        initViews();
    }

    /*
       Show the phone label while the field has focus or contains text.
    */
    private void onPhoneFocusChanged(View view, boolean hasFocus) {
        // Uses the field's own focus state and text length, not the hasFocus argument, so the
        // label stays visible after focus leaves as long as text remains.
        phoneNumberField.setHint(getString(R.string.profile_phone_number));
        phoneLabel.setVisibility(phoneNumberField.getText().length() > 0 || phoneNumberField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Closes the no-internet dialog by making sending possible again and reopening the keyboard on
     * the field.
     */
    private void onNoInternetRetry(DialogInterface dialog, int which) {
        sendButton.setClickable(true);
        phoneNumberField.requestFocus();
        KeyboardUtils.forceShowKeyboard(phoneNumberField, this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow finishes without setting a result, so the caller never sees
        // EXTRA_SMS_SENT on this path.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            this.finish();
            return true;
        }
    }

    /**
     * Results come back through onValidationSucceeded or onValidationFailed.
     */
    public void onClickResetPassword(View view) {
        KeyboardUtils.hideKeyboard(this);
        // validate phone fields
        validator.validate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Received result from country picker screen
        if (requestCode == 2 && resultCode == RESULT_OK) {
            KeyboardUtils.showKeyboard(this);

            Country country = (Country) data.getSerializableExtra("result.selected.country.extra");
            if (country != null)
                applyCountry(country);

            phoneNumberField.requestFocus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyCountry(Country country) {
        // The 20-character length filter replaces any filters set before, so repeated calls never
        // stack filters.
        InputFilter[] phoneFilters = new InputFilter[1];
        phoneFilters[0] = new InputFilter.LengthFilter(20);
        phoneNumberField.setFilters(phoneFilters);

        // All three watchers are removed first so switching countries never leaves two formatters
        // running together. The flag resource decides the choice: the US flag gets the mask
        // watcher, the IL flag the dashed one, and any other country the platform formatter.
        phoneNumberField.removeTextChangedListener(usPhoneFormatter);
        phoneNumberField.removeTextChangedListener(ilPhoneFormatter);
        phoneNumberField.removeTextChangedListener(defaultPhoneWatcher);
        if (country.getFlagResId() == R.mipmap.us_flag)
            phoneNumberField.addTextChangedListener(usPhoneFormatter);
        else if (country.getFlagResId() == R.mipmap.il_flag)
            phoneNumberField.addTextChangedListener(ilPhoneFormatter);
        else
            phoneNumberField.addTextChangedListener(defaultPhoneWatcher);

        countryPhoneCodeView.setText(country.getPhoneCode());
        // The Country object is stored on the view so onClick can pass the current choice to the
        // picker.
        countryPhoneCodeView.setTag(country);
        flagImage.setImageResource(country.getFlagResId());
    }

    private void focusPhoneField() {
        phoneNumberField.requestFocus();

        //noinspection ConstantConditions
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onValidationSucceeded() {
        // With no connection, the send button stays unclickable until the dialog's retry handler
        // runs.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, (dialog, which) -> onNoInternetRetry(dialog, which));
            return;
        }
        // The prefix view's text is prepended to the typed text. For example, "+1" and
        // "555-123-4567" become "+1555-123-4567" before normalizePhoneNumber is applied.
        final String phoneNumber = CountryLocator.normalizePhoneNumber(countryPhoneCodeView.getText() + phoneNumberField.getText().toString());
        progressLayout.setVisibility(View.VISIBLE);
        new y(null, phoneNumber, getClientInfo(), getCityId(), new SmsSentResponseListener(this), new ResetErrorListener(this)).send();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        sendButton.setClickable(true);
        String message = failedRule.getFailureMessage();
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the toolbar button makes it unclickable first, so repeated taps cannot start a
        // second validation or request while one is pending.
        if (id != R.id.llCountryCode) {
            if (id == R.id.toolbar_button) {
                sendButton.setClickable(false);
                onClickResetPassword(v);
            }
        } else {
            Intent intent = new Intent(this, CountrySearchActivity.class);
            intent.putExtra("via.rider.activities.CountrySearchActivity.EXTRA_START_FROM_FORGOT_PWD", true);
            intent.putExtra("original.country.extra", (Country) countryPhoneCodeView.getTag());
            // Code 2 ties this launch to the branch in onActivityResult.
            startActivityForResultSlide(intent, 2);
        }
    }

    /**
     * Handles a successful reset request: hides the progress overlay and shows the server's
     * message. Dismissing that dialog returns RESULT_OK with EXTRA_SMS_SENT and closes the screen.
     */
    private class SmsSentResponseListener implements ResponseListener<ForgotPasswordResponse> {

        private Activity activity;

        private SmsSentResponseListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(ForgotPasswordResponse forgotPasswordResponse) {
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showAlertWithListener(activity, forgotPasswordResponse.getMessage(), (dialog, which) -> finishWithSmsSent(dialog, which));
        }

        private void finishWithSmsSent(DialogInterface dialog, int which) {
            sendButton.setClickable(true);
            Intent result = new Intent();
            result.putExtra(EXTRA_SMS_SENT, true);
            ForgotPasswordActivity.this.setResult(RESULT_OK, result);
            KeyboardUtils.hideKeyboard(ForgotPasswordActivity.this);
            ForgotPasswordActivity.this.finish();
        }
    }

    private class ResetErrorListener implements ErrorListener {

        private Activity activity;

        private ResetErrorListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(APIError APIError) {
            progressLayout.setVisibility(View.GONE);
            try {
                throw APIError;
            } catch (IncorrectIdentificationDetailsError incorrectIdentificationDetailsError) {
                showErrorDialog(incorrectIdentificationDetailsError.getMessage());
            } catch (APIError apiError) {
                ForgotPasswordActivity.this.showErrorDialog(apiError, (dialog, which) -> onErrorDismiss(dialog, which));
            }
        }

        private void showErrorDialog(String message) {
            DialogUtils.showAlertWithListener(activity, message, (dialog, which) -> onErrorRetry(dialog, which));
        }

        /**
         * Clearing the text also disables the send button through the field's text watcher, so the
         * user must type a new number.
         */
        private void onErrorRetry(DialogInterface dialog, int which) {
            sendButton.setClickable(true);
            phoneNumberField.setText("");
            phoneNumberField.requestFocus();
            KeyboardUtils.forceShowKeyboard(phoneNumberField, ForgotPasswordActivity.this);
        }

        /**
         * Unlike onErrorRetry, the typed number is kept for another attempt.
         */
        private void onErrorDismiss(DialogInterface dialog, int which) {
            sendButton.setClickable(true);
            KeyboardUtils.forceShowKeyboard(phoneNumberField, ForgotPasswordActivity.this);
        }
    }
}
