package via.rider.activities;

import android.content.Context;
import android.content.Intent;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;

/**
 * Login options screen, opened by the login flow with the options the rider configuration
 * allows.
 */
public class LoginActivity extends ViaRiderActivity {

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
}
