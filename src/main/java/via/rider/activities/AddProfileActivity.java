/*
 * Collects an email for a new business profile, validates it with the backend and then either
 * hands off to the payment-method screen or creates the profile directly. The next button calls
 * submitEmail, which shows the progress overlay and sends ValidateEmailForPersonaRequest; each
 * success and error callback hides that overlay again. When billing is available, the payment
 * screen is started with request code 21, and its RESULT_OK data is passed straight back as this
 * activity's result. Otherwise createBusinessProfile sends AddPersonaRequest, and
 * onAddProfileSuccess stores the returned personas and finishes with RESULT_OK.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.aldabex.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.HashMap;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomEditText;
import via.rider.components.ExtendedTextWatcher;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.request.ValidateEmailForPersonaRequest;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.ValidateEmailForPersonaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.managers.PlatformConfigManager;
import via.rider.util.ProfileUtils;
import via.rider.util.AldabexTracker;

public class AddProfileActivity extends ToolbarActivity {
    /**
     * Source of the email for both the validation request and the new persona; its text watcher
     * enables the next button.
     */
    private CustomEditText emailInput;
    /**
     * Stays false unless the launching intent carries EXTRA_FROM_ACCOUNT; it decides whether the
     * payment screen is told it was reached from Account or from Billing.
     */
    private boolean fromAccount;

    // views
    private View progressLayout;
    /**
     * May be null if the layout has no tvNext view, so every use checks it first.
     */
    private View nextButton;

    private void onNavigationClicked(View view) {
        submitEmail();
    }

    /**
     * Builds a PersonaInfo that holds only the typed email and the business profile type, with its
     * other fields null, and sends it with the current credentials and city; the response goes to
     * onAddProfileSuccess or onAddProfileError.
     */
    private void createBusinessProfile() {
        AldabexTracker.logAldabexEvent(TrackType.TAP, "NEW_PROFILE_IN_ACCOUNT");

        new AddPersonaRequest(getCredentialsOrNull(),
                new PersonaInfo(null, emailInput.getText().toString(), null,
                        ProfileUtils.ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.getPersonalType(), null, null),
                getCityId(),
                getClientInfo(),
                this::onAddProfileSuccess,
                this::onAddProfileError).send();
    }

    private void onAddProfileSuccess(AddPersonaResponse addPersonaResponse) {
        progressLayout.setVisibility(View.GONE);

        // Replaces the stored personas with the list returned by the server before the result is
        // set.
        ViaRiderApplication.getInstance2().getAppSettings().setPersonas(addPersonaResponse.getPersonas());

        AnalyticsLogger.logCustomProperty("add_profile_success", MParticle.EventType.Other, new HashMap<String, String>(){{
            put("profile_type", "Business");
        }});

        Intent intent = new Intent();

        // The announcement and the new persona id are added only when present, so a caller reading
        // these extras must handle their absence.
        if (addPersonaResponse.getAnnouncement() != null) {
            intent.putExtra(
                    "via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA",
                    addPersonaResponse.getAnnouncement()
            );
        }

        if (addPersonaResponse.getNewPersonaId() != null) {
            intent.putExtra(
                    "via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA",
                    addPersonaResponse.getNewPersonaId()
            );
        }

        setResult(RESULT_OK, intent);

        finish();
    }

    private void onAddProfileError(APIError apiError) {
        AnalyticsLogger.logCustomProperty("add_profile_failure", MParticle.EventType.Other, new HashMap<String, String>(){{
            put("profile_type", "Business");
        }});

        progressLayout.setVisibility(View.GONE);

        // Rethrowing the error lets the catch clauses dispatch on its runtime type: an AuthError
        // logs the user out, and any other APIError shows the generic error dialog.
        try {
            throw apiError;
        } catch (AuthError e) {
            LogoutHelper.logout(this, e);
        } catch (APIError e) {
            showErrorDialog(apiError, null);
        }
    }

    /**
     * Logs the same save-email event as the failure path, but without an error_message.
     */
    private void onEmailValidated(ValidateEmailForPersonaResponse response) {
        AnalyticsLogger.logCustomProperty("add_profile_save_email_click", MParticle.EventType.Other, new HashMap<String, String>(){{
            put("profile_type", "Business");
        }});

        progressLayout.setVisibility(View.GONE);

        // With billing enabled, the flow continues on the payment-method screen, which receives
        // the flow type as an ordinal, the email and the originating screen; request code 21 is
        // matched in onActivityResult.
        if (PlatformConfigManager.BillingHelper.hasBilling()) {
            Intent intent = new Intent(this, ChangePaymentMethodActivity.class);
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", ProfileUtils.ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.ordinal());
            intent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA", emailInput.getText().toString());
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", fromAccount ? AccessFromScreenEnum.Account : AccessFromScreenEnum.Billing);
            startActivityForResultSlide(intent, 21);
        } else {
            //We go immediately to adding the profile
            createBusinessProfile();
        }
    }

    private void onEmailValidationError(APIError apiError) {
        // Picks the analytics error_message: the frontend error if non-empty, else the exception
        // message, else the literal string "null"; a null apiError adds no error_message key. For
        // example, an empty frontend error with message "Invalid email" logs "Invalid email".
        final String message;

        if (apiError != null) {
            if (TextUtils.isEmpty(apiError.getFrontendError())) {
                if (TextUtils.isEmpty(apiError.getMessage())) {
                    message = "null";
                } else {
                    message = apiError.getMessage();
                }
            } else {
                message = apiError.getFrontendError();
            }
        } else {
            message = null;
        }

        AnalyticsLogger.logCustomProperty("add_profile_save_email_click", MParticle.EventType.Other, new HashMap<String, String>(){{
            put("profile_type", "Business");

            if (message != null) {
                put("error_message", message);
            }
        }});

        progressLayout.setVisibility(View.GONE);

        // Same type dispatch as onAddProfileError: AuthError logs out, and other errors show the
        // dialog.
        try {
            throw apiError;
        } catch (AuthError e) {
            LogoutHelper.logout(this, e);
        } catch (APIError e) {
            showErrorDialog(apiError, null);
        }
    }

    private void validateEmail() {
        new ValidateEmailForPersonaRequest(
                getCredentialsOrNull(),
                emailInput.getText().toString(),
                getCityId(),
                getClientInfo(),
                this::onEmailValidated,
                this::onEmailValidationError
        ).send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the payment screen finishes this one, forwarding its data
        // unchanged; any other result leaves the user here.
        if (requestCode == 21 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.profile_new_layout;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    private final ExtendedTextWatcher textWatcher = new ExtendedTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            boolean isValid = emailInput.getText().toString().trim().length() > 0;
            if (nextButton != null) {
                nextButton.setEnabled(isValid);
            }
        }
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressLayout = findViewById(R.id.progress_layout);

        nextButton = findViewById(R.id.tvNext);
        if (nextButton != null) {
            nextButton.setOnClickListener(this::onNavigationClicked);
        }

        emailInput = findViewById(R.id.etEmail);
        emailInput.addTextChangedListener(textWatcher);
        emailInput.attachScrollView(getWindow(), findViewById(R.id.scrollView));

        if (getIntent().hasExtra(EXTRA_FROM_ACCOUNT)) {
            fromAccount = getIntent().getBooleanExtra(EXTRA_FROM_ACCOUNT, false);
        }
    }

    /**
     * The overlay shown here is hidden again by whichever validation callback runs.
     */
    public void submitEmail() {
        progressLayout.setVisibility(View.VISIBLE);

        validateEmail();
    }

    /**
     * Intent extra key for a boolean that marks this screen as opened from the account screen.
     */
    public static final String EXTRA_FROM_ACCOUNT = "via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT";
}
