/*
 * Shows the sign-in options the launching intent allows and sends each tap to its sign-in path.
 * createIntent packs an entry point and four option flags into extras, and onCreate reads them
 * back with the same keys, hiding disabled options, wiring every option to onClick and logging a
 * screen impression. onClick loads the login settings again on each tap, so the sign-on buttons
 * use the integration values current at that moment. Forgot password is started for a result under
 * request code 3, and a returned sent-SMS flag logs a second impression.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;

import hall.georgia.R;

import java.util.Map;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.tracking.MParticleTracker;
import via.rider.util.config.LoginFlow;

/**
 * Login options screen, opened by the login flow with the options the rider configuration
 * allows: the city's sign-in integration, Google, the phone login, sign-up and forgot password.
 */
public class LoginActivity extends CredentialsActivity implements View.OnClickListener {

    private View progressView;

    /**
     * Each extra key here must match the key onCreate reads, or the option falls back to its
     * default there; the entry point is read back with getSerializableExtra and cast.
     */
    public static Intent createIntent(Context context, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint,
                                      boolean loginEnabled, boolean hasIntegration, boolean hasGoogleIntegration,
                                      boolean signUpDisabled) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("via.rider.activities.LoginActivity.EXTRA_ENTRY_POINT", entryPoint);
        intent.putExtra("via.rider.activities.LoginActivity.EXTRA_LOGIN_ENABLED", loginEnabled);
        intent.putExtra("via.rider.activities.LoginActivity.EXTRA_HAS_INTEGRATION", hasIntegration);
        intent.putExtra("via.rider.activities.LoginActivity.EXTRA_HAS_GOOGLE_INTEGRATION", hasGoogleIntegration);
        intent.putExtra("via.rider.activities.LoginActivity.EXTRA_SIGN_UP_DISABLED", signUpDisabled);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressView = findViewById(R.id.login_status);
        // Defaults when an extra is missing: phone login and forgot password show, because
        // loginEnabled defaults to true, while both sign-on buttons stay hidden.
        boolean loginEnabled = getIntent().getBooleanExtra("via.rider.activities.LoginActivity.EXTRA_LOGIN_ENABLED", true);
        showOption(R.id.login_integration_button, getIntent().getBooleanExtra("via.rider.activities.LoginActivity.EXTRA_HAS_INTEGRATION", false));
        showOption(R.id.login_google_button, getIntent().getBooleanExtra("via.rider.activities.LoginActivity.EXTRA_HAS_GOOGLE_INTEGRATION", false));
        showOption(R.id.login_phone_button, loginEnabled);
        showOption(R.id.login_forgot_password, loginEnabled);
        // The flag is negated, so only a true signUpDisabled hides sign-up, and a missing extra
        // shows it.
        showOption(R.id.login_sign_up_button, !getIntent().getBooleanExtra("via.rider.activities.LoginActivity.EXTRA_SIGN_UP_DISABLED", false));
        // A missing entry point, as when the screen is started without createIntent, is logged as
        // Unavailable rather than passed on as null.
        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint = (LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint)
                getIntent().getSerializableExtra("via.rider.activities.LoginActivity.EXTRA_ENTRY_POINT");
        MParticleTracker.getInstance().trackAnalyticsLog(new LoginScreenImpressionAnalyticsLog(getSignUpTypeOrDefault(),
                entryPoint != null ? entryPoint : LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Unavailable));
    }

    /**
     * Hidden options still get this listener, and the id must exist in activity_login, because
     * findViewById returns null for an unknown id and setVisibility would then throw.
     */
    private void showOption(int viewId, boolean shown) {
        View option = findViewById(viewId);
        option.setVisibility(shown ? View.VISIBLE : View.GONE);
        option.setOnClickListener(this);
    }

    @Override
    protected Map<String, String> getWebLoginHeaders() {
        // Headers sent with the web sign-on page, naming the login screen as the access point and
        // the current sign-up flow type.
        Map<String, String> headers = new ArrayMap<>();
        headers.put("access_from_screen", AccessFromScreenEnum.Login.getValue());
        headers.put("flow_type", getSignUpTypeOrDefault());
        return headers;
    }

    @Override
    public void onClick(View v) {
        // Read on every tap rather than once in onCreate, so both sign-on branches use the
        // settings as they stand when tapped.
        LoginFlow.LoginSettings settings = LoginFlow.loadSettings();
        int id = v.getId();
        if (id == R.id.login_integration_button) {
            LoginFlow.openSsoLogin(this, progressView, settings.getIntegration(), settings.getIntegrationName(), getWebLoginHeaders());
        } else if (id == R.id.login_google_button) {
            // Google sign-on goes through the same single-sign-on path as the city integration,
            // with the Google integration and a fixed integration name instead of the configured
            // name.
            LoginFlow.openSsoLogin(this, progressView, settings.getGoogleIntegration(), "IDM_GOOGLE", getWebLoginHeaders());
        } else if (id == R.id.login_phone_button) {
            LoginFlow.openPhoneLoginPage(this);
        } else if (id == R.id.login_sign_up_button) {
            Intent intent = new Intent(this, SignUpActivity.class);
            intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.LoginScreen);
            // The sign-up screen is told it was opened from this login screen, for its own
            // impression log.
            startActivitySlide(intent);
        } else if (id == R.id.login_forgot_password) {
            // Request code 3 links this start to the check in onActivityResult; changing one
            // without the other silences that log.
            startActivityForResultSlide(new Intent(this, ForgotPasswordActivity.class), 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from a sent reset SMS, the login screen shows again with forgot password as its
        // entry point.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false)) {
            MParticleTracker.getInstance().trackAnalyticsLog(new LoginScreenImpressionAnalyticsLog(getSignUpTypeOrDefault(),
                    LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.ForgotPassword));
        }
    }
}
