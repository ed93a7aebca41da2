/*
 * Drives Google sign-in. startSignIn first signs out of any cached Google account, then opens
 * Google's sign-in screen with the caller's request code; the result comes back to the activity's
 * onActivityResult. Both steps build the same options, asking for an ID token for the given web
 * client id plus email and profile. logSignInAnalytics reports a successful login as the base
 * class does, but with a source chosen by the caller.
 */
package via.rider.model.viewModel;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.analytics.logs.authentication.LoginSuccessAnalyticsLog;
import via.rider.tracking.MParticleTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;

public class GoogleSignInViewModel extends AbstractBaseExternalSignInViewModel {
    /**
     * Hides the base class's logger within this class.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(GoogleSignInViewModel.class);

    @Override
    public void clearSignInSession(Activity activity, String webClientId, @Nullable OnCompleteListener<Void> callback) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .requestProfile()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Task<Void> task = mGoogleSignInClient.signOut();
        // The listener is bound to the activity and runs whether signOut succeeds or fails.
        task.addOnCompleteListener(activity, callback);
    }

    public void logSignInAnalytics(final boolean isNewUser, String email, final String partnerName, String id, String source) {
        HashMap<String, String> extraInfo = new HashMap<String, String>() {{
            put("3rd_party_name", partnerName);
            put("new_user", isNewUser ? "1" : "0");
        }};
        AnalyticsLogger.logCustomProperty("webpage_login_success", MParticle.EventType.Transaction, extraInfo);
        MParticleTracker.getInstance().trackAnalyticsLog(new LoginSuccessAnalyticsLog(id, email, source));
    }

    public void startSignIn(Activity activity, String webClientId, final int RC_SIGN_IN) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .requestProfile()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        // The intent is built before signing out but launched only from the sign-out callback, so
        // the sign-in screen opens after the old session is cleared.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        clearSignInSession(
                activity,
                webClientId,
                (task) -> activity.startActivityForResult(signInIntent, RC_SIGN_IN)
        );
    }
}
