// Stand-in for Google Play services Auth (com.google.android.gms.auth), which no reachable registry serves. No Google account is reached: sign-in is cancelled and no SMS is ever retrieved.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }

    /**
     * Completes at once with nothing to sign out.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
