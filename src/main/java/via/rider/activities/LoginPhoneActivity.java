/*
 * Phone-number sign-in screen. The user picks a country and types a number; continuing either
 * sends an SMS verification code or, when a sign-up is already pending for that number in E.164
 * form, goes straight to SignUpActivity. Whether single sign-on is integrated is read once in
 * initViews and decides which button continues: the toolbar button without SSO, or the in-page
 * continue button with an "or" separator when SSO is on. The selected Country is kept as the tag
 * of the country code view, and applyCountry swaps the number formatter to match it.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.ConnectionResult;

import hall.georgia.R;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.PhoneNumberScreenImpressionAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.ExtendedTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.LatLng;
import via.rider.tracking.MParticleTracker;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.genericlisteners.ResponseCallback;
import via.rider.model.viewModel.CountrySearchViewModel;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DashedNumberTextWatcher;
import via.rider.util.StringUtils2;
import via.rider.util.PhoneMaskTextWatcher;
import via.rider.util.LocationTracker;
import via.rider.util.CountryLocator;
import via.rider.util.config.LoginFlow;

public class LoginPhoneActivity extends CredentialsActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginPhoneActivity.class);

    /**
     * Read once from LoginFlow in initViews. Every later choice between the toolbar and continue
     * button relies on it, so it must be set before the other init methods run.
     */
    private boolean ssoEnabled;
    private CustomTextView countryCodeText;
    private CustomEditText phoneEditText;
    private CustomTextView phoneLabel;
    private CustomButton toolbarButton;
    private CustomButton continueButton;
    private View loginStatusView;
    private ImageView countryFlagImage;
    private CustomButton loginWithPasswordButton;
    private CountrySearchViewModel viewModel;
    /**
     * Three formatters for the phone field; applyCountry keeps exactly one of these three attached
     * at a time.
     */
    private PhoneMaskTextWatcher usPhoneWatcher;
    private DashedNumberTextWatcher ilPhoneWatcher;
    private PhoneNumberFormattingTextWatcher phoneFormatWatcher;
    private View countryCodeContainer;

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(CountrySearchViewModel.class);
    }

    private void initViews() {
        // Must come first, because the toolbar, phone and continue button setup below all branch
        // on ssoEnabled.
        ssoEnabled = LoginFlow.loadSettings().hasIntegration();

        initToolbarButton();
        initLoginStatusView();
        initPhoneViews();
        // initContinueButton sets the password button's visibility, so the button is found first.
        initPasswordButton();
        initContinueButton();
        setupPhoneTextWatcher();
        initListeners();
    }

    @Override
    public void onConnected2(Bundle connectionHint) {
        super.onConnected2(connectionHint);
        // Once connected, the current location is passed to getCityIfConnected with the default
        // frontend timeout.
        LocationTracker.getInstance().getCurrentLocation(new LocationTracker.LatLngCallback() {
            @Override
            public void onValue(LatLng latLng) {
                getCityIfConnected(latLng, null,
                        new RequestFailureInvestigation(getClass(), "onApiClientConnected"),
                        true, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
            }
        });
    }

    @Override
    protected Map<String, String> getWebLoginHeaders() {
        // The web login headers describe the offered auth options, this screen as the entry point
        // and the sign-up flow type.
        Map<String, String> headers = new ArrayMap<>();
        headers.put("visible_auth_options", getVisibleAuthOptions());
        headers.put("access_from_screen", AccessFromScreenEnum.PhoneNumberScreen.getValue());
        headers.put("flow_type", getSignUpTypeOrDefault());
        return headers;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 2 that carries a Country is applied. The
        // keyboard is reopened and focus returns to the number field so the user can keep typing.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            final Country country = (Country) data.getSerializableExtra("result.selected.country.extra");
            if (country != null) {
                KeyboardUtils.showKeyboard(this);
                applyCountry(country);
                phoneEditText.requestFocus();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set only after the base class has handled the back navigation.
        ViaRiderApplication.getInstance().setReturnedByBack(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoginWithPassword:
                LoginFlow.openLoginPage(this, loginStatusView, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.PhoneNumberScreen);
                break;
            case R.id.toolbar_button:
            case R.id.btnContinue:
                // The button is disabled before any request, so repeated taps do not send more
                // codes. The login callback or the sign-up branch below turns it back on.
                setButtonEnabled(false);
                KeyboardUtils.hideKeyboard(this);
                // The pending sign-up check uses the E.164 form built from the tagged Country and
                // the typed text.
                if (!ViaRiderApplication.getInstance().getRiderSession().isSignUpPending(LoginFlow.buildPhoneDetails((Country) countryCodeText.getTag(), phoneEditText.getText().toString()).getE164Format())) {
                    LoginFlow.sendSmsVerification(this, new Bundle(), sessionManager, loginStatusView, phoneEditText.getText().toString(), (Country) countryCodeText.getTag(), createLoginCallback());
                } else {
                    // A pending sign-up skips SMS verification. The button is re-enabled here
                    // because no callback runs on this path.
                    navigateToSignUp();
                    setButtonEnabled(true);
                }
                break;
            case R.id.llCountryCode:
                // The current selection, held as the code view's tag, is passed to the country
                // search.
                viewModel.startCountrySearch(this, (Country) countryCodeText.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
        initViews();
        // The phone screen impression logs the visible auth options, for example "otp" alone or
        // "otp, sso".
        MParticleTracker.getInstance().trackAnalyticsLog(new PhoneNumberScreenImpressionAnalyticsLog(getVisibleAuthOptions()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so returning to this screen logs another login screen impression.
        MParticleTracker.getInstance().trackAnalyticsLog(new LoginScreenImpressionAnalyticsLog(getSignUpTypeOrDefault(), LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.WelcomeScreen));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConnectionFailed2(ConnectionResult result) {
        super.onConnectionFailed2(result);
        logger.error("onConnectionFailed()");
        // When a resolution exists, the system flow is launched with request code 9000; otherwise
        // only the error code is logged.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.error("onConnectionFailed() with error: " + result.getErrorCode());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login_with_phone;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, LoginPhoneActivity.class);
    }

    private void initListeners() {
    }

    private void navigateToSignUp() {
        final Intent intent = new Intent(this, SignUpActivity.class);
        // The sign-up screen receives the phone details built from the selected Country and the
        // typed number, with false for the start-from-login and IDM login extras.
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", LoginFlow.buildPhoneDetails((Country) countryCodeText.getTag(), phoneEditText.getText().toString()));
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false);
        intent.putExtra("is_idm_login_extra", false);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.PhoneNumberScreen);
        startActivitySlide(intent);
    }

    private void applyCountry(Country country) {
        final InputFilter[] filterArray = new InputFilter[1];
        // setFilters replaces any earlier filters, so the 20-character cap is the only input
        // filter on the field for every country.
        filterArray[0] = new InputFilter.LengthFilter(20);
        phoneEditText.setFilters(filterArray);

        //Clearing additional textWatchers
        phoneEditText.removeTextChangedListener(usPhoneWatcher);
        // Removing all three before adding one keeps formatters from stacking when the country
        // changes more than once; removing a watcher that is not attached has no effect.
        phoneEditText.removeTextChangedListener(ilPhoneWatcher);
        phoneEditText.removeTextChangedListener(phoneFormatWatcher);

        // Countries are matched by flag resource: us_flag gets the mask watcher, il_flag the
        // dashed watcher, and any other country Android's PhoneNumberFormattingTextWatcher.
        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneEditText.addTextChangedListener(usPhoneWatcher);
        } else if (country.getFlagResId() == R.mipmap.il_flag) {
            phoneEditText.addTextChangedListener(ilPhoneWatcher);
        } else {
            phoneEditText.addTextChangedListener(phoneFormatWatcher);
        }
        updateCountryViews(country);
    }

    private void updateCountryViews(Country country) {
        countryCodeText.setText(country.getPhoneCode());
        // The Country is stored as the view's tag. onClick and navigateToSignUp read it back from
        // here, so this tag holds the current selection.
        countryCodeText.setTag(country);
        countryFlagImage.setImageResource(country.getFlagResId());
    }

    private Boolean isUsernameLoginEnabled() {
        final RiderConfigurationRepository riderConfigurationRepository = RiderConfigurationRepository.getInstance(this);
        return riderConfigurationRepository.getSignUpConfigurations().isEnableLoginByUsername();
    }

    private void setupPhoneTextWatcher() {
        phoneEditText.addTextChangedListener(new ExtendedTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // With text, the floating label shows and the hint is cleared; with no text, the
                // label hides and the hint returns.
                phoneLabel.setVisibility(phoneEditText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                phoneEditText.setHint(phoneEditText.getText().length() > 0 ? "" : getString(R.string.profile_phone_number));

                // Whitespace-only input, such as three spaces, trims to length 0 and keeps the
                // continue action disabled.
                if (getTextOrEmpty(phoneEditText).trim().length() <= 0) {
                    setButtonEnabled(false);
                } else {
                    setButtonEnabled(true);
                }
            }
        });
    }

    private String getVisibleAuthOptions() {
        // Starts with otp and appends sso when SSO is on, giving "otp" or "otp, sso".
        StringBuilder authOptions = new StringBuilder();
        authOptions.append("otp");
        if (ssoEnabled) authOptions.append(", ").append("sso");
        return authOptions.toString();
    }

    private void initLoginStatusView() {
        loginStatusView = findViewById(R.id.login_status);
    }

    private void initToolbarButton() {
        toolbarButton = (CustomButton) findViewById(R.id.toolbar_button);
        // With SSO, the toolbar button is hidden and disabled but keeps its layout space. Without
        // SSO, it becomes the Next button and stays disabled until text is typed.
        if (ssoEnabled) {
            toolbarButton.setVisibility(View.INVISIBLE);
            toolbarButton.setEnabled(false);
        } else {
            toolbarButton.setText(getString(R.string.next));
            toolbarButton.setVisibility(View.VISIBLE);
            toolbarButton.setEnabled(false);
            toolbarButton.setOnClickListener(this);
        }
    }

    private void initPhoneViews() {
        countryCodeText = findViewById(R.id.country_phone_code);
        countryFlagImage = findViewById(R.id.ivCountryCode);
        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);

        countryCodeContainer = findViewById(R.id.llCountryCode);
        countryCodeContainer.setOnClickListener(this);
        phoneEditText = findViewById(R.id.cell_phone);

        // Focus and the soft keyboard are forced only without SSO, where the toolbar button is the
        // continue path.
        if (!ssoEnabled) {
            focusPhoneInput();
        }

        // The watchers are created before applyCountry because applyCountry attaches one of them
        // to the field.
        usPhoneWatcher = new PhoneMaskTextWatcher(phoneEditText);
        ilPhoneWatcher = new DashedNumberTextWatcher(phoneEditText);
        phoneFormatWatcher = new PhoneNumberFormattingTextWatcher();

        // Starts from the default Country that CountryLocator returns for this context.
        applyCountry(CountryLocator.getDefaultCountry(this));
    }

    private void focusPhoneInput() {
        phoneEditText.setFocusableInTouchMode(true);
        phoneEditText.requestFocus();
        phoneLabel.setVisibility(View.VISIBLE);
        // Asks for the keyboard to show on entry and for the window to resize around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initPasswordButton() {
        loginWithPasswordButton = findViewById(R.id.tvLoginWithPassword);
        // isUsernameLoginEnabled is evaluated through resolveOrElse, with true as the fallback
        // value.
        if (ObjectUtils.resolveOrElse(this::isUsernameLoginEnabled, true)) {
            loginWithPasswordButton.setVisibility(View.VISIBLE);
            loginWithPasswordButton.setOnClickListener(this);
        } else {
            loginWithPasswordButton.setVisibility(View.GONE);
        }
    }

    private void setPasswordButtonVisible(boolean visible) {
        loginWithPasswordButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The field's text, or "" when it has none.
     */
    private static String getTextOrEmpty(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    private void initContinueButton() {
        continueButton = findViewById(R.id.btnContinue);
        View orSeparator = findViewById(R.id.rlOrContainer);
        CustomTextView orText = findViewById(R.id.orText);

        if (ssoEnabled) {
            // With SSO, the continue button starts disabled with a title-cased label, and the
            // separator shows the lower-cased add_payment_or text.
            continueButton.setText(StringUtils2.toTitleCase(getString(R.string.continueText)));
            continueButton.setEnabled(false);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(this);

            orText.setText(getString(R.string.add_payment_or).toLowerCase());
            orSeparator.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
            orSeparator.setVisibility(View.GONE);
        }

        // Uses the same rule and fallback as initPasswordButton.
        setPasswordButtonVisible(ObjectUtils.resolveOrElse(this::isUsernameLoginEnabled, true));
    }


    private ResponseCallback createLoginCallback() {
        return new ResponseCallback() {
            // Both success and error only re-enable the button; nothing else is done here after
            // the SMS request.
            @Override
            public void onError(APIError apiError) {
                setButtonEnabled(true);
            }

            @Override
            public void onResponse(Object response) {
                setButtonEnabled(true);
            }
        };
    }

    private void setButtonEnabled(boolean enabled) {
        // With SSO, the continue button's enabled state and background change together. Without
        // SSO, the toolbar button changes instead, along with its accessibility description.
        if (ssoEnabled) {
            if (enabled) {
                continueButton.setBackground(getDrawable(R.drawable.btn_background_enabled));
                continueButton.setEnabled(true);
            } else {
                continueButton.setBackground(getDrawable(R.drawable.btn_background_disabled));
                continueButton.setEnabled(false);
            }
        } else {
            if (enabled) {
                toolbarButton.setEnabled(true);
                toolbarButton.setContentDescription(getString(R.string.talkback_login_phone_button_enabled));
            } else {
                toolbarButton.setEnabled(false);
                // The disabled description is built from the hint. The text watcher clears the
                // hint whenever the field has text, so the description is updated only while the
                // field is empty.
                if (!TextUtils.isEmpty(phoneEditText.getHint())) {
                    toolbarButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled), phoneEditText.getHint().toString()));
                }
            }
        }
    }

}
