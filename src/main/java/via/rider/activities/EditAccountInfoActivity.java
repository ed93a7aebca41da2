/*
 * Lets a rider edit one part of their profile (name, phone or email), chosen by an intent extra,
 * and hides the other sections. The incoming profile fills the fields, and a shared text watcher
 * enables the action button only when the edited section differs from the stored profile and the
 * required fields are non-empty. On submit, name and email edits go straight to a profile update
 * request. Phone edits are first checked by the server, which may require an SMS code on a
 * separate screen. A successful update refreshes cached account data and finishes with RESULT_OK.
 * The selected Country lives as the tag of countryCodeView and is read by every phone-building
 * method.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.Arrays;

import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.RequestSmsVerificationCodeAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.ExtendedTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.CheckNewPhoneValidRequest;
import via.rider.frontend.request.StartVerificationRequest;
import via.rider.frontend.request.UpdateProfilePhoneRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ProgressListener;
import via.rider.tracking.MParticleTracker;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.PhoneVerificationFlow;
import via.rider.locator.RepositoryProvider;
import via.rider.repository.LoginEmailRepository;
import via.rider.util.ClientInfoFactory;
import via.rider.util.CountryLocator;
import via.rider.util.DashedNumberTextWatcher;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionUtils;
import via.rider.util.PhoneMaskTextWatcher;
import via.rider.util.ProfileUtils;
import via.rider.util.RtlAwareResolver;
import via.rider.util.SessionUtil;
import via.rider.util.StringUtils2;

/**
 * Depends on inherited members such as credentialsRepository, sessionManager, getCityId,
 * getClientInfo, handleError and showErrorDialog, and on getLayoutResId and getToolbarResId below
 * to supply its layout and toolbar.
 */
public class EditAccountInfoActivity extends ToolbarActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(EditAccountInfoActivity.class);

    /**
     * Request codes that onActivityResult uses to tell the country picker's result from the
     * verification screen's result.
     */
    private static final int REQ_OPEN_COUNTRY_SEARCH = 2;
    private static final int REQ_OPEN_VERIFICATION_CODE = 376;

    /**
     * Receives the permission results forwarded from onRequestPermissionsResult.
     */
    private PermissionUtils permissionHelper = new PermissionUtils();
    private View firstNameLayout;
    private View lastNameLayout;
    private View phoneLayout;
    private View emailLayout;
    private CustomTextView title;
    private CustomTextView firstNameLabel;
    private CustomTextView lastNameLabel;
    private CustomTextView phoneNumberLabel;
    private CustomTextView emailLabel;
    private CustomEditText firstNameField;
    private CustomEditText lastNameField;
    private View countryCodeLayout;
    private CustomTextView countryCodeView;
    private ImageView countryFlagView;
    private CustomEditText phoneField;
    private CustomEditText emailField;
    private CustomButton actionButton;
    /**
     * Stays NAME when the launching intent carries no edit-type extra.
     */
    private EditFieldsType editFieldsType = EditFieldsType.NAME;
    private RiderProfile riderProfile;
    private View progressLayout;
    /**
     * The three phone formatters; applyCountry attaches exactly one of them to phoneField at a
     * time, chosen by the selected country.
     */
    private PhoneMaskTextWatcher usPhoneWatcher;
    private DashedNumberTextWatcher ilPhoneWatcher;
    private PhoneNumberFormattingTextWatcher defaultPhoneWatcher;
    /**
     * Sent with every ContactDetails built here; it becomes true only after the rider accepts a
     * suspicious-email warning, and false again if they choose to edit the address.
     */
    private boolean skipEmailCheck = false;
    private CustomTextView phoneHeaderText;
    private CustomTextView emailNotificationView;

    /**
     * Parses the raw phone field in the region of the country stored on countryCodeView's tag and
     * renders it in the requested libphonenumber format. A parse failure is only printed, and the
     * result is then the empty string. Requires applyCountry to have set the tag first.
     */
    private String formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat phoneFormat) {
        Country country = (Country) countryCodeView.getTag();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String phoneNumber = "";

        try {
            // Passing the country ISO as the default region lets numbers typed without an
            // international prefix be read as national numbers of that country.
            Phonenumber.PhoneNumber phoneNum = util.parse(phoneField.getText().toString(), country.getIso());
            phoneNumber = util.format(phoneNum, phoneFormat);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return phoneNumber;
    }

    @NonNull
    private PhoneDetails buildPhoneDetails() {
        Country country = (Country) countryCodeView.getTag();
        final String E164Format = country.getPhoneCode() + phoneField.getText().toString();
        return new PhoneDetails(country.getIso(), CountryLocator.formatE164(E164Format), country.getPhoneCode());
    }

    /**
     * Recovers the national part of the stored number. It falls back to the plain phone string
     * when phone details are missing, when the E164 value or country code is empty, or when the
     * E164 value does not contain the code. Otherwise it returns everything after the first
     * occurrence of the code; for example, E164 "+972501234567" with code "+972" gives
     * "501234567".
     */
    private String extractPhoneNumber(ContactDetails contact) {
        if (contact.getPhoneDetails() == null || TextUtils.isEmpty(contact.getPhoneDetails().getE164Format())
                || TextUtils.isEmpty(contact.getPhoneDetails().getCountryPhoneCode())
                || !contact.getPhoneDetails().getE164Format().contains(contact.getPhoneDetails().getCountryPhoneCode())) {

            logger.debug("getPhoneNumber fallback to the phone param" + contact.getPhone());
            return contact.getPhone();
        }

        String e164Format = contact.getPhoneDetails().getE164Format();
        String countryCode = contact.getPhoneDetails().getCountryPhoneCode();

        logger.debug("getPhoneNumber e164Format: " + e164Format + "; countryCode" + countryCode);
        return e164Format.substring(e164Format.indexOf(countryCode) + countryCode.length());
    }

    @NonNull
    private RiderProfile buildUpdatedProfile() {
        String firstName = editFieldsType == EditFieldsType.NAME ? firstNameField.getText().toString() : riderProfile.getName().getFirstName();
        String lastName = editFieldsType == EditFieldsType.NAME ? lastNameField.getText().toString() : riderProfile.getName().getLastName();
        String email = editFieldsType == EditFieldsType.EMAIL ? getCurrentEmail() : riderProfile.getContact().getEmail();
        String phone = editFieldsType == EditFieldsType.PHONE
                ? formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL) : riderProfile.getContact().getPhone();
        PhoneDetails phoneDetails = getPhoneDetails();
        ContactDetails updatedContactDetails = buildContactDetails(email, phone, phoneDetails);

        return new RiderProfile(new PersonName(firstName, lastName, null), updatedContactDetails, null, null, null, null);
    }

    /**
     * Builds fresh details from the form in PHONE mode; otherwise it reuses the stored profile's
     * details unchanged.
     */
    private PhoneDetails getPhoneDetails() {
        PhoneDetails phoneDetails;

        if (editFieldsType == EditFieldsType.PHONE) {
            phoneDetails = buildPhoneDetails();
        } else {
            phoneDetails = riderProfile.getContact().getPhoneDetails();
        }

        return phoneDetails;
    }

    /**
     * Carries the stored mailing-list subscription through unchanged and attaches the current
     * skipEmailCheck flag, so a resend after a suspicious-email warning includes the override.
     */
    protected ContactDetails buildContactDetails(String email, String phone, PhoneDetails phoneDetails) {
        return new ContactDetails(email, phone, phoneDetails, riderProfile.getContact().isSubscribedToMailingList(), skipEmailCheck);
    }

    /**
     * Dialog click callback that only re-enables the action button once an error dialog is
     * dismissed.
     */
    private void enableActionButton(DialogInterface dialog, int which) {
        actionButton.setEnabled(true);
    }

    /**
     * After the empty-phone alert, it re-enables the button and puts the rider back into the phone
     * field with the keyboard shown.
     */
    private void focusPhoneAndShowKeyboard(DialogInterface dialog, int which) {
        actionButton.setEnabled(true);
        phoneField.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    /**
     * Gate before submitting: it hides the keyboard, stops with a connection dialog when offline,
     * and rejects an empty phone field. The empty-phone check runs in every edit mode, not only
     * PHONE.
     */
    private void onActionClick(View v) {
        KeyboardUtils.hideKeyboard(this, firstNameField);
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, (dialog, which) -> enableActionButton(dialog, which));
            return;
        }

        if (TextUtils.isEmpty(phoneField.getText())) {
            final String errorMessage = getString(hall.georgia.R.string.phone_verification_error);
            DialogUtils.showAlertWithListener(this, errorMessage, (dialog, which) -> focusPhoneAndShowKeyboard(dialog, which));
        } else {
            submitChanges();
        }
    }

    private void onCountryLayoutClick(final View v) {
        openCountrySearch();
    }

    private void onFirstNameFocusChanged(View v, boolean hasFocus) {
        refreshFieldHints();
    }

    private void onLastNameFocusChanged(View v, boolean hasFocus) {
        refreshFieldHints();
    }

    private void moveCursorToEnd() {
        phoneField.setSelection(phoneField.getText().length());
    }

    /**
     * Posting defers the cursor move until after the current focus event has been handled, so the
     * existing comment's placement happens after the view finishes its own focus processing.
     */
    private void onPhoneFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // Place the cursor at the end once the field is focused
            phoneField.post(this::moveCursorToEnd);
        }
        refreshFieldHints();
    }

    private void onEmailFocusChanged(View v, boolean hasFocus) {
        refreshFieldHints();
    }

    /**
     * Always hides the progress overlay. Only a successful response logs the analytics event and
     * opens the code-entry screen; an unsuccessful response ends here with no dialog shown.
     */
    private void onSmsCodeSent(final PhoneDetails phoneDetails, final VerificationResponse response) {
        logger.debug("SMSVerification: verification code requested");
        progressLayout.setVisibility(View.GONE);
        if (response.isSuccess()) {
            MParticleTracker.getInstance().trackAnalyticsLog(new RequestSmsVerificationCodeAnalyticsLog(false, VerificationType.SMS, PhoneVerificationFlow.EDIT_PROFILE, getSignUpTypeOrDefault()));
            openVerificationCode(phoneDetails, false);
        }
    }

    /**
     * handleError is expected to surface typed errors by throwing. A PhoneVerificationGeneralError
     * shows the detailed verification dialog with the current credentials, if any, and any other
     * throwable falls back to the generic error dialog. If handleError returns normally, nothing
     * else is shown.
     */
    private void onSmsCodeError(final PhoneDetails phoneDetails, final APIError error) {
        logger.debug("SMSVerification: request verification code error");
        progressLayout.setVisibility(View.GONE);
        try {
            handleError(error, AccessFromScreenEnum.SmsVerification);
        } catch (PhoneVerificationGeneralError ignored) {
            showVerificationError(credentialsRepository.getCredentials().orElse(null), phoneDetails, error);
        } catch (Throwable throwable) {
            showErrorDialog(error, null);
        }
    }

    private void onInvalidPhoneNumber(final APIError error) {
        logger.debug("SMSVerification: new phone number is not valid");
        progressLayout.setVisibility(View.GONE);
        showErrorDialog(error, null);
    }

    /**
     * The server's optional message is only logged, never shown. The progress overlay raised in
     * checkPhoneNumber is left visible here for the next step to handle.
     */
    private void onPhoneNumberValid(final PhoneDetails phoneDetails, final NewPhoneValidResponse response) {
        logger.debug("SMSVerification: new phone number is valid");
        if (!TextUtils.isEmpty(response.getMessage())) {
            logger.debug("SMSVerification: optional message is not empty: " + response.getMessage());
        }
        if (response.isShouldVerifyPhone()) {
            requestSmsVerification(phoneDetails);
        } else {
            updateProfile();
        }
    }

    /**
     * Hands the verification screen the new phone details, the profile as it would look after the
     * edit, and the EDIT_PROFILE flow. Its RESULT_OK data is forwarded unchanged by
     * onActivityResult.
     */
    private void openVerificationCode(final PhoneDetails phoneDetails, boolean triggeredByRider) {
        Intent intent = new Intent(this, EnterVerificationCodeActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO", buildUpdatedProfile());
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.EDIT_PROFILE);
        intent.putExtra("triggered_by_rider", triggeredByRider);
        startActivityForResultSlide(intent, REQ_OPEN_VERIFICATION_CODE);
    }

    /**
     * When the session flag is enabled, the server request is skipped and the code screen opens
     * directly, as the log line notes. Otherwise an SMS verification is started for the E164
     * number, with null credentials if none are stored, and the reply is routed to onSmsCodeSent
     * or onSmsCodeError.
     */
    private void requestSmsVerification(final PhoneDetails phoneDetails) {
        if (sessionManager.isFlagTwoEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            openVerificationCode(phoneDetails, false);
        } else {
            new StartVerificationRequest(credentialsRepository.getCredentials().orElse(null),
                    phoneDetails.getE164Format(),
                    phoneDetails.getCountryPhoneCode(),
                    VerificationType.SMS,
                    getCityId(),
                    getClientInfo(),
                    response -> onSmsCodeSent(phoneDetails, response),
                    error -> onSmsCodeError(phoneDetails, error),
                    getDefaultSignUpType()).send();
        }
    }

    /**
     * Switches phone formatting and the country display to the given country. It also stores the
     * country as countryCodeView's tag, which formatPhoneNumber, buildPhoneDetails and
     * openCountrySearch read later.
     */
    private void applyCountry(final Country country) {
        // Limit the phone number length
        phoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        // Phone field will format according to country
        phoneField.removeTextChangedListener(usPhoneWatcher);
        // All three watchers are removed before one is added; removing a listener that is not
        // attached does nothing, so repeated country changes never stack two formatters on the
        // field.
        phoneField.removeTextChangedListener(ilPhoneWatcher);
        phoneField.removeTextChangedListener(defaultPhoneWatcher);

        // The formatter is chosen by comparing the flag drawable ID: US and IL get their dedicated
        // watchers, and every other country gets the platform formatter.
        if (country.getFlagResId() == hall.georgia.R.mipmap.us_flag) {
            phoneField.addTextChangedListener(usPhoneWatcher);
        } else if (country.getFlagResId() == hall.georgia.R.mipmap.il_flag) {
            phoneField.addTextChangedListener(ilPhoneWatcher);
        } else {
            phoneField.addTextChangedListener(defaultPhoneWatcher);
        }

        // Once onCreate has attached fieldsTextWatcher to countryCodeView, this setText re-runs
        // the button validation, so picking a different country alone can enable submit in PHONE
        // mode.
        countryCodeView.setText(country.getPhoneCode());
        countryCodeView.setTag(country);
        countryFlagView.setImageResource(country.getFlagResId());
    }

    /**
     * The dialog title is filled from a string resource with the Base64 of the rider ID (or the
     * localized "unknown" text when there are no credentials), the E164 number, the app version
     * name and code, and the city ID.
     */
    private void showVerificationError(final WhoAmI whoAmI, final PhoneDetails phoneDetails, final APIError error) {

        final String title = getString(hall.georgia.R.string.verify_phone_email_edit,
                StringUtils2.toBase64(whoAmI != null ? whoAmI.getId() : getString(hall.georgia.R.string.unknown)),
                phoneDetails.getE164Format(),
                ClientInfoFactory.getVersionName(this),
                ClientInfoFactory.getVersionCode(this),
                getCityId());

        // The progress listener shows the overlay while the dialog's own work runs and hides it
        // afterwards; the final click listener does nothing.
        DialogUtils.showPhoneVerificationError(this, title,
                (PhoneVerificationGeneralError) error,
                new ProgressListener() {
                    @Override
                    public void onStart() {
                        progressLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        progressLayout.setVisibility(View.GONE);
                    }
                },
                (dialog, which) -> {
                });
    }

    /**
     * Floating-label behaviour: each label is shown when its field has text or focus, and each
     * hint is blanked while its field is focused. For example, an empty unfocused field shows its
     * hint and no label, and the same field once focused shows its label and no hint.
     */
    private void refreshFieldHints() {
        firstNameLabel.setVisibility(firstNameField.getText().length() > 0 || firstNameField.hasFocus()
                ? View.VISIBLE : View.GONE);
        lastNameLabel.setVisibility(lastNameField.getText().length() > 0 || lastNameField.hasFocus()
                ? View.VISIBLE : View.GONE);
        phoneNumberLabel.setVisibility(phoneField.getText().length() > 0 || phoneField.hasFocus()
                ? View.VISIBLE : View.GONE);
        emailLabel.setVisibility(emailField.getText().length() > 0 || emailField.hasFocus()
                ? View.VISIBLE : View.GONE);

        firstNameField.setHint(firstNameField.hasFocus() ? "" : getString(hall.georgia.R.string.prompt_first_name));
        lastNameField.setHint(lastNameField.hasFocus() ? "" : getString(hall.georgia.R.string.prompt_last_name));
        phoneField.setHint(phoneField.hasFocus() ? "" : getString(hall.georgia.R.string.profile_phone_number));
        emailField.setHint(emailField.hasFocus() ? "" : getString(hall.georgia.R.string.prompt_email));
    }

    /**
     * Shows the overlay and sends the profile built from the current form, with null credentials
     * if none are stored. Success goes to ProfileUpdateListener and failures go to
     * EmailErrorListener, which may call this method again after a suspicious-email override.
     */
    private void updateProfile() {
        progressLayout.setVisibility(View.VISIBLE);
        new UpdateProfilePhoneRequest(getCredentialsOrNull(),
                getCityId(),
                buildUpdatedProfile(),
                getClientInfo(),
                new ProfileUpdateListener(),
                new EmailErrorListener()).send();
    }

    /**
     * With no stored credentials the rider is logged out. When offline, a connection dialog is
     * shown with no click listener. Otherwise the server is asked whether the new number is
     * acceptable, with both the NATIONAL-format string and the structured details, before anything
     * is saved.
     */
    private void checkPhoneNumber(final PhoneDetails phoneDetails) {
        Optional<WhoAmI> whoAmI = credentialsRepository.getCredentials();

        if (whoAmI.isPresent()) {
            if (ConnectivityUtils.isConnected(this)) {
                progressLayout.setVisibility(View.VISIBLE);
                new CheckNewPhoneValidRequest(whoAmI.get(),
                        getCityId(),
                        getClientInfo(),
                        formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
                        phoneDetails,
                        response -> onPhoneNumberValid(phoneDetails, response),
                        error -> onInvalidPhoneNumber(error)).send();
            } else {
                DialogUtils.showConnectionErrorWithListener(this, null);
            }
        } else {
            SessionUtil.logout(this);
        }
    }

    /**
     * Only phone edits take the validation and verification detour; name and email edits update
     * the profile at once.
     */
    private void submitChanges() {
        if (EditFieldsType.PHONE.equals(editFieldsType)) {
            checkPhoneNumber(buildPhoneDetails());
        } else {
            updateProfile();
        }
    }

    /**
     * Passes the current country so the picker can show it, and expects the choice back under the
     * "result.selected.country.extra" key.
     */
    protected void openCountrySearch() {
        logger.info("onSelectCountryCode");
        Intent intent = new Intent(this, CountrySearchActivity.class);
        intent.putExtra("original.country.extra", (Country) countryCodeView.getTag());
        startActivityForResultSlide(intent, REQ_OPEN_COUNTRY_SEARCH);
    }

    /**
     * Results other than RESULT_OK are ignored for both request codes. super is always called
     * afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_OPEN_COUNTRY_SEARCH:
                    logger.info("Country code is selected");
                    // A missing country extra leaves the current country in place. Focus moves to
                    // the phone field before the country is applied, so the rider can type
                    // straight into it.
                    Country selectedCountry = (Country) data.getSerializableExtra("result.selected.country.extra");
                    if (selectedCountry != null) {
                        phoneField.requestFocus();
                        applyCountry(selectedCountry);
                    }
                    break;
                case REQ_OPEN_VERIFICATION_CODE:
                    // A completed verification closes this screen as well, passing the
                    // verification screen's result data on to the caller.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE")) {
            editFieldsType = (EditFieldsType) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE");
        }

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE")) {
            riderProfile = (RiderProfile) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE");
        }

        firstNameLayout = findViewById(hall.georgia.R.id.firstName);
        lastNameLayout = findViewById(hall.georgia.R.id.lastName);
        phoneLayout = findViewById(hall.georgia.R.id.phoneNumber);
        emailLayout = findViewById(hall.georgia.R.id.email);
        phoneHeaderText = findViewById(hall.georgia.R.id.tvEditPhoneHeaderText);
        firstNameLabel = findViewById(hall.georgia.R.id.tvLabelFirstName);
        lastNameLabel = findViewById(hall.georgia.R.id.tvLabelLastName);
        phoneNumberLabel = findViewById(hall.georgia.R.id.tvLabelPhoneNumber);
        emailLabel = findViewById(hall.georgia.R.id.tvLabelEmail);
        firstNameField = findViewById(hall.georgia.R.id.first_name);
        lastNameField = findViewById(hall.georgia.R.id.last_name);
        countryCodeLayout = findViewById(hall.georgia.R.id.llCountryCode);
        countryCodeView = findViewById(hall.georgia.R.id.country_phone_code);
        countryFlagView = findViewById(hall.georgia.R.id.ivCountryCode);
        phoneField = findViewById(hall.georgia.R.id.cell_phone);
        emailField = findViewById(hall.georgia.R.id.etEmail);
        progressLayout = findViewById(hall.georgia.R.id.progress_layout);
        actionButton = findViewById(hall.georgia.R.id.btnAction);
        title = findViewById(hall.georgia.R.id.tvTitle);

        usPhoneWatcher = new PhoneMaskTextWatcher(phoneField);
        ilPhoneWatcher = new DashedNumberTextWatcher(phoneField);
        defaultPhoneWatcher = new PhoneNumberFormattingTextWatcher();

        // The click listener is attached only if the button exists in the layout.
        if (actionButton != null) {
            actionButton.setOnClickListener(this::onActionClick);
        }

        title.setText(getString(editFieldsType.getToolbarTitle()));

        if (riderProfile != null) {
            PersonName riderName = riderProfile.getName();
            firstNameField.setText(riderName.getFirstName());
            lastNameField.setText(riderName.getLastName());
            ContactDetails contactDetails = riderProfile.getContact();
            final String phoneNumber = extractPhoneNumber(contactDetails);
            final String prevPhoneNumber = phoneField.getText().toString();
            // The phone text is replaced only when it differs from what the field already holds.
            if (!prevPhoneNumber.equals(phoneNumber)) {
                phoneField.setText(phoneNumber);
            }
            // The country comes from the ISO code in the stored phone details, or from
            // CountryLocator's default when the profile has none.
            this.applyCountry(contactDetails.getPhoneDetails() != null
                    ? CountryLocator.getCountryByIso(this, contactDetails.getPhoneDetails().getISOCountryCode())
                    : CountryLocator.getDefaultCountry(this));
            emailField.setText(riderProfile.getContact().getEmail());
            // The button starts disabled and is enabled only by fieldsTextWatcher once the rider
            // changes something.
            actionButton.setEnabled(false);
        }

        countryCodeLayout.setOnClickListener(this::onCountryLayoutClick);

        // countryCodeView is watched along with the editable fields because its text changes when
        // a new country is picked in PHONE mode.
        for (TextView field : Arrays.asList(firstNameField, lastNameField, phoneField, countryCodeView, emailField)) {
            field.addTextChangedListener(fieldsTextWatcher);
        }

        firstNameField.setOnFocusChangeListener(this::onFirstNameFocusChanged);
        lastNameField.setOnFocusChangeListener(this::onLastNameFocusChanged);
        phoneField.setOnFocusChangeListener(this::onPhoneFocusChanged);
        emailField.setOnFocusChangeListener(this::onEmailFocusChanged);
        emailNotificationView = findViewById(R.id.tvEmailNotification);
        emailNotificationView.setVisibility(View.GONE);
        // Each mode shows only its own section and puts the cursor at the end of the prefilled
        // text.
        switch (editFieldsType) {
            case NAME: {
                firstNameLayout.setVisibility(View.VISIBLE);
                lastNameLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                firstNameField.setSelection(firstNameField.getText().length());
                break;
            }
            case PHONE: {
                firstNameLayout.setVisibility(View.GONE);
                lastNameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                phoneHeaderText.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                phoneField.setSelection(phoneField.getText().length());
                // Right-to-left layouts use END plus vertical centring for the country-code row,
                // and left-to-right layouts use vertical centring only. The cast requires
                // countryCodeLayout's parent to be a LinearLayout.
                final RtlAwareResolver.RtlChoice<Integer> verticalGravityChooser = new RtlAwareResolver.RtlChoice<Integer>() {
                    @Override
                    public Integer getLtrValue() {
                        return Gravity.CENTER_VERTICAL;
                    }

                    @Override
                    public Integer getRtlValue() {
                        return Gravity.END | Gravity.CENTER_VERTICAL;
                    }
                };
                final int verticalCenterGravity = RtlAwareResolver.resolveByRtl(this, verticalGravityChooser);
                ((LinearLayout) countryCodeLayout.getParent()).setGravity(verticalCenterGravity);
                break;
            }
            case EMAIL: {
                firstNameLayout.setVisibility(View.GONE);
                lastNameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);
                emailField.setSelection(emailField.getText().length());
                // The email notice is shown only when the cached account reports the email
                // verification state as VERIFIED; a missing response or state keeps it hidden.
                GetAccountResponse getAccountResponse = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();
                if (getAccountResponse != null &&
                        getAccountResponse.getRiderAccount().getEmailVerificationState() != null &&
                        VerificationState.VERIFIED.equals(getAccountResponse.getRiderAccount().getEmailVerificationState().getState())) {
                    emailNotificationView.setVisibility(View.VISIBLE);
                } else {
                    emailNotificationView.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
        refreshFieldHints();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_account_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar_edit_account;
    }

    /**
     * Each edit mode carries the string resource used as the screen title in onCreate.
     */
    public enum EditFieldsType implements Serializable {
        NAME(R.string.profile_edit_name),
        PHONE(R.string.profile_edit_phone),
        EMAIL(R.string.profile_edit_email);

        int toolbarTitleId;

        EditFieldsType(int toolbarTitleId) {
            this.toolbarTitleId = toolbarTitleId;
        }

        public int getToolbarTitle() {
            return toolbarTitleId;
        }
    }

    /**
     * Recomputes whether submit is allowed after every text change in the watched views. The
     * change test counts only the section matching editFieldsType, and an email change counts only
     * when profiles cannot be switched. For example, in NAME mode, changing "Ann" to "Anna"
     * enables the button if the last name and phone are non-blank. Without a profile, only the
     * hints are refreshed.
     */
    private ExtendedTextWatcher fieldsTextWatcher = new ExtendedTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (riderProfile != null) {
                boolean valid = (!riderProfile.getName().getFirstName().equals(firstNameField.getText().toString()) &&
                        editFieldsType == EditFieldsType.NAME) ||
                        (!riderProfile.getName().getLastName().equals(lastNameField.getText().toString()) &&
                                editFieldsType == EditFieldsType.NAME) ||
                        (!riderProfile.getContact().getPhone().equals(phoneField.getText().toString()) &&
                                editFieldsType == EditFieldsType.PHONE) ||
                        (!riderProfile.getContact().getPhoneDetails().getCountryPhoneCode()
                                .equals(countryCodeView.getText().toString()) &&
                                editFieldsType == EditFieldsType.PHONE) ||
                        (!ProfileUtils.canSwitchProfiles() &&
                                !riderProfile.getContact().getEmail().equals(emailField.getText().toString()) &&
                                editFieldsType == EditFieldsType.EMAIL);
                // After the change test, first name, last name and phone must each be non-blank in
                // every mode, even when those sections are hidden.
                valid = valid && firstNameField.getText().toString().trim().length() > 0;
                valid = valid && lastNameField.getText().toString().trim().length() > 0;
                valid = valid && phoneField.getText().toString().trim().length() > 0;
                // This reduces to: email is required to be non-blank only when
                // ProfileUtils.canSwitchProfiles() is false.
                valid = valid && (ProfileUtils.canSwitchProfiles() || (
                        !ProfileUtils.canSwitchProfiles() && emailField.getText().toString().trim().length() > 0));
                actionButton.setEnabled(valid);
            }
            refreshFieldHints();
        }
    };

    /**
     * On success it replaces the local profile with the server's version and writes it into the
     * account response held by the location manager. It then propagates the new details to the
     * login-email store, analytics, Leanplum (when enabled), Zendesk and saveUserInfoIfChanged,
     * and finally returns RESULT_OK.
     */
    private class ProfileUpdateListener implements ResponseListener<UpdateProfileResponse> {
        @Override
        public void onResponse(UpdateProfileResponse response) {
            riderProfile = response.getRiderProfile();
            GetAccountResponse getAccountResponse =
                    RepositoryProvider.getInstance().getLocationManager().getAccountResponse();
            RiderAccount riderAccount = getAccountResponse.getRiderAccount();
            riderAccount.setRiderProfile(response.getRiderProfile());
            getAccountResponse.setRiderAccount(riderAccount);
            RepositoryProvider.getInstance().getLocationManager().setAccountResponse(getAccountResponse);
            // Stores the email from the server's returned profile, not the form, as the login
            // email.
            new LoginEmailRepository(EditAccountInfoActivity.this).save(riderProfile.getContact().getEmail());
            saveUserInfoOnMParticle(response.getRiderProfile());
            if (PlatformConfigManager.FrameworksHelper.isLeanplumEnabled()) {
                setLeanplumUserAttributes(response.getRiderProfile());
            }
            setZendeskIdentity(response.getRiderProfile());
            saveUserInfoIfChanged(response.getRiderProfile());

            progressLayout.setVisibility(View.GONE);
            Intent intent = new Intent();

            // The server message and announcement are added to the result only when present, so
            // callers must treat both extras as optional.
            if (!TextUtils.isEmpty(response.getMessage())) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
            }

            if (response.getAnnouncement() != null) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Routes update failures by error type. Each dialog path re-enables the action button, which
     * is disabled elsewhere in the activity.
     */
    private class EmailErrorListener implements ErrorListener {

        /**
         * Accepting the warning sets skipEmailCheck before resending, so buildContactDetails
         * includes the override in the new request.
         */
        private void onSuspiciousEmailAccepted(DialogInterface dialog, int which) {
            actionButton.setEnabled(true);
            skipEmailCheck = true;
            updateProfile();
        }

        /**
         * Choosing to edit clears the override and returns the rider to the email field with the
         * keyboard open.
         */
        private void onSuspiciousEmailRejected(DialogInterface dialog, int which) {
            actionButton.setEnabled(true);
            skipEmailCheck = false;
            emailField.requestFocus();
            KeyboardUtils.showKeyboard(EditAccountInfoActivity.this);
        }

        private void onGenericErrorDismissed(DialogInterface dialog, int which) {
            actionButton.setEnabled(true);
        }

        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);
            try {
                // Rethrowing the error lets the catch clauses below dispatch by its runtime type;
                // the first matching clause handles it.
                throw error;
            } catch (SuspiciousEmail suspiciousEmailError) {
                // Let the user keep the email and resend without the check
                logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + suspiciousEmailError.getMessage());
                DialogUtils.showAlertWithTwoButtons(EditAccountInfoActivity.this,
                        error.getMessage(),
                        getString(R.string.yes),
                        (dialog, which) -> onSuspiciousEmailAccepted(dialog, which),
                        getString(R.string.no_edit),
                        (dialog, which) -> onSuspiciousEmailRejected(dialog, which),
                        false);
            } catch (AuthError e) {
                // Authentication failures re-enable the button and then hand off to LogoutHelper
                // with the error.
                actionButton.setEnabled(true);
                LogoutHelper.logout(EditAccountInfoActivity.this, e);
            } catch (APIError apiError) {
                showErrorDialog(error, (dialog, which) -> onGenericErrorDismissed(dialog, which));
            }
        }
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * When profiles cannot be switched, the email is the trimmed text of the email field.
     * Otherwise it is the email in the cached account response from app settings, or null if any
     * link in that chain is missing.
     */
    public String getCurrentEmail() {
        String email = null;
        GetAccountResponse getAccountResponse =
                ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();
        if (!ProfileUtils.canSwitchProfiles()) {
            email = emailField.getText().toString().trim();
        } else if (getAccountResponse != null && getAccountResponse.getRiderAccount() != null &&
                getAccountResponse.getRiderAccount().getRiderProfile() != null &&
                getAccountResponse.getRiderAccount().getRiderProfile().getContact() != null) {
            email = getAccountResponse.getRiderAccount().getRiderProfile().getContact().getEmail();
        }
        return email;
    }
}
