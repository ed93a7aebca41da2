/*
 * The phone and password fields are shown or hidden once in onCreate. That visibility then decides
 * both when Next is enabled and which values go into the RiderInfo sent on. Submit builds one
 * RiderInfo and either creates the account directly or starts SMS verification and passes it on.
 * Both paths show progress and disable Next until a reply comes back. A created account is handed
 * to AccountViewModel, and the app restarts on the main screen activity with this screen cleared.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.agreements.BaseLegalAgreementsAnalyticsLog;
import via.rider.analytics.logs.agreements.PolicyTermsAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpInfoNextAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpRiderInfoAnalyticsLog;
import via.rider.analytics.logs.authentication.SignupRiderInfoFailureAnalyticsLog;
import via.rider.analytics.logs.authentication.SignupRiderInfoSuccessAnalyticsLog;
import via.rider.components.ExtendedTextWatcher;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.StartVerificationRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.AppSettings;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.viewModel.AccountViewModel;
import via.rider.tracking.MParticleTracker;
import via.rider.util.CountryLocator;
import via.rider.util.config.LoginFlow;

/**
 * Sign-up screen, opened from the welcome, phone number and verification screens with the
 * entry point and the phone details in its extras. The rider enters name, email, the phone when
 * none came with the extras, and a password unless the sign-up type is "otp". A phone verified
 * in this session creates the account here; otherwise a code is texted and the verification
 * screen creates the account in its CREATE_PROFILE flow. A promo code entered on the promo code
 * screen goes along with the new account; the terms and privacy links open the legal agreements.
 */
public class SignUpActivity extends ToolbarActivity {

    /**
     * Passed to AccountViewModel when the created account is handled.
     */
    private static final ViaLogger LOGGER = ViaLogger.getLogger(SignUpActivity.class);

    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText phone;
    private EditText password;
    private View nextButton;
    private View progress;
    /**
     * Null until prefilled from the RiderInfo extra or set by the promo code screen's result; sent
     * as it is, null included.
     */
    private String promoCode;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sign_up;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        email = findViewById(R.id.etEmail);
        phone = findViewById(R.id.cell_phone);
        password = findViewById(R.id.etPassword);
        nextButton = findViewById(R.id.toolbar_button);
        progress = findViewById(R.id.progress_layout);

        // The phone field shows only when no phone details came in the extras; otherwise submit
        // uses the extra's phone.
        phone.setVisibility(getPhoneDetailsExtra() == null ? View.VISIBLE : View.GONE);
        // The password is hidden only for the exact sign-up type "otp", and then a null password
        // is sent.
        password.setVisibility("otp".equals(getSignUpTypeOrDefault()) ? View.GONE : View.VISIBLE);
        // When a RiderInfo extra is present, its person name and contact details must be non-null,
        // since they are read directly.
        RiderInfo entered = getRiderInfoExtra();
        if (entered != null) {
            firstName.setText(entered.getPersonName().getFirstName());
            lastName.setText(entered.getPersonName().getLastName());
            email.setText(entered.getContactDetails().getEmail());
            password.setText(entered.getPassword());
            promoCode = entered.getPromoCode();
        }
        // Request code 4 is matched in onActivityResult; the current code is passed so the promo
        // screen can show it.
        findViewById(R.id.sign_up_promo_code).setOnClickListener(v -> startActivityForResultSlide(
                new Intent(this, PromoCodeActivity.class).putExtra("promo_code", promoCode), 4));
        findViewById(R.id.sign_up_terms_of_use).setOnClickListener(v -> startActivitySlide(
                LegalAgreementsWebViewActivity.createTermsOfUseIntent(this, getRiderConfigurationRepository())));
        findViewById(R.id.sign_up_privacy_policy).setOnClickListener(v -> {
            // Only the privacy policy link logs an analytics event before opening.
            MParticleTracker.getInstance().trackAnalyticsLog(new PolicyTermsAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SignUp));
            startActivitySlide(LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(this, getRiderConfigurationRepository()));
        });

        // One watcher is shared by all five fields and recomputes the Next button's state after
        // any edit.
        ExtendedTextWatcher watcher = new ExtendedTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                nextButton.setEnabled(isFilled());
            }
        };
        // Hidden fields get the watcher too; isFilled skips them by visibility.
        for (EditText field : new EditText[]{firstName, lastName, email, phone, password}) {
            field.addTextChangedListener(watcher);
        }
        // The initial state accounts for fields prefilled from the extras.
        nextButton.setEnabled(isFilled());
        nextButton.setOnClickListener(v -> submit());
        MParticleTracker.getInstance().trackAnalyticsLog(new SignUpRiderInfoAnalyticsLog(false,
                getSignUpTypeOrDefault(), getEntryPoint()));
    }

    /**
     * Every shown field must hold more than blanks.
     */
    private boolean isFilled() {
        for (EditText field : new EditText[]{firstName, lastName, email, phone, password}) {
            // Hidden fields are ignored even when empty, while "  " counts as empty because of
            // trim.
            if (field.getVisibility() == View.VISIBLE && field.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void submit() {
        MParticleTracker.getInstance().trackAnalyticsLog(new SignUpInfoNextAnalyticsLog(getSignUpTypeOrDefault()));
        // Phone details come from the extra, or are built from the device's default country and
        // the trimmed typed number.
        PhoneDetails phoneDetails = getPhoneDetailsExtra() != null ? getPhoneDetailsExtra()
                : LoginFlow.buildPhoneDetails(CountryLocator.getDefaultCountry(this), phone.getText().toString().trim());
        // The names and email are trimmed, but the password is taken as typed, so surrounding
        // spaces are kept.
        RiderInfo riderInfo = new RiderInfo(
                new PersonName(firstName.getText().toString().trim(), lastName.getText().toString().trim(), null),
                new ContactDetails(email.getText().toString().trim(), phoneDetails.getE164Format(), phoneDetails, false, false),
                password.getVisibility() == View.VISIBLE ? password.getText().toString() : null,
                null, null, promoCode, null, null, null);
        // Disabling Next blocks a second submit while a request is out; openVerification and
        // onError enable it again.
        nextButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        // A pending sign-up for this E.164 number skips verification and creates the account right
        // away.
        if (ViaRiderApplication.getInstance().getRiderSession().isSignUpPending(phoneDetails.getE164Format())) {
            createAccount(riderInfo);
        } else {
            // Otherwise an SMS code is requested, and success opens the verification screen with
            // the built RiderInfo.
            new StartVerificationRequest(null, phoneDetails.getE164Format(), phoneDetails.getCountryPhoneCode(),
                    VerificationType.SMS, getCityId(), getClientInfo(),
                    response -> openVerification(riderInfo, phoneDetails),
                    this::onError, getSignUpTypeOrDefault()).send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data from the promo code screen changes the code; an OK result
        // without the extra sets it to null.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            promoCode = data.getStringExtra("PromoCodeActivity.PROMOCODE.EXTRA");
        }
    }

    private void openVerification(RiderInfo riderInfo, PhoneDetails phoneDetails) {
        progress.setVisibility(View.GONE);
        // The screen is reset before leaving, so Back returns to a usable form.
        nextButton.setEnabled(true);
        Intent intent = new Intent(this, EnterVerificationCodeActivity.class);
        // Copies every extra this screen was opened with; the three puts after it replace any keys
        // with the same names.
        intent.putExtras(getIntent());
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", riderInfo);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.CREATE_PROFILE);
        startActivitySlide(intent);
    }

    private void createAccount(RiderInfo riderInfo) {
        new CreateAccountRequest(riderInfo, getClientInfo(), getCityId(), getCurrentLocation(),
                this::onAccountCreated, this::onError, getSignUpTypeOrDefault()).send();
    }

    private void onAccountCreated(CreateAccountResponse response) {
        MParticleTracker.getInstance().trackAnalyticsLog(new SignupRiderInfoSuccessAnalyticsLog(getSignUpTypeOrDefault(), getEntryPoint()));
        // Hands the response and the credentials, help, email and photo repositories to
        // AccountViewModel before leaving.
        new ViewModelProvider(this).get(AccountViewModel.class).handleCreateAccountResponse(this, response,
                credentialsRepository, userHelpInfoRepository, loginEmailRepository, getIntent(), LOGGER, userPhotoRepository);
        ViaRiderApplication.getInstance().getRiderSession().setVerifiedPhone(null);
        // As after a finished login: the map opens on a new task with the welcome message.
        Intent intent = new Intent(this, AppSettings.getInstance(this).getActivityClass());
        // NEW_TASK with CLEAR_TASK drops this screen and the sign-up screens before it, so Back
        // cannot return to sign-up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The welcome message is added only when the response carries non-empty text.
        if (!TextUtils.isEmpty(response.getMessage())) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", response.getMessage());
        }
        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        startActivity(intent);
        finish();
    }

    /**
     * Errors from both the verification and the create-account request land here: logged, progress
     * hidden, Next enabled again.
     */
    private void onError(APIError error) {
        MParticleTracker.getInstance().trackAnalyticsLog(new SignupRiderInfoFailureAnalyticsLog(error));
        progress.setVisibility(View.GONE);
        nextButton.setEnabled(true);
        showErrorDialog(error, null);
    }

    private PhoneDetails getPhoneDetailsExtra() {
        return (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
    }

    private RiderInfo getRiderInfoExtra() {
        return (RiderInfo) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
    }

    private LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint getEntryPoint() {
        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint = (LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint)
                getIntent().getSerializableExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT");
        // Falls back to the welcome screen entry point when the extra is missing.
        return entryPoint != null ? entryPoint : LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.WelcomeScreen;
    }
}
