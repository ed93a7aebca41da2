// Stand-in for the Facebook Share SDK (com.facebook.share, com.facebook.internal) under the member names the code uses (g() is show), since the served SDK has other names. The Facebook app is never there: canShow answers false.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;

public final class ShareDialog extends FacebookDialogBase<Object> {
    public ShareDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }
}
