// Stand-in for the Facebook Share SDK (com.facebook.share, com.facebook.internal) under the member names the code uses (g() is show), since the served SDK has other names. The Facebook app is never there: canShow answers false.
package com.facebook.internal;

import android.app.Activity;

/**
 * Show (g) does nothing here; the SDK's show opens the share dialog.
 */
public abstract class FacebookDialogBase<CONTENT> {
    protected final Activity activity;

    protected FacebookDialogBase(Activity activity) {
        this.activity = activity;
    }

    /** show */
    public void g(CONTENT content) {
    }
}
