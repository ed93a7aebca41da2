// Stand-in for Google Play services Auth (com.google.android.gms.auth), which no reachable registry serves. No Google account is reached: sign-in is cancelled and no SMS is ever retrieved.
// The sign-in screen: it closes at once with RESULT_CANCELED.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
