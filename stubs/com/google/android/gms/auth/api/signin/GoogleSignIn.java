// Stand-in for Google Play services Auth (com.google.android.gms.auth), which no reachable registry serves. No Google account is reached: sign-in is cancelled and no SMS is ever retrieved.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
