// Stand-in for the Facebook SDK's FacebookSdk under its shrunken name com.facebook.c; e() is
// getApplicationContext(), here the running Application.
package com.facebook;

import android.content.Context;

public final class c {
    private c() {
    }

    /**
     * There is no init check here; the SDK's getApplicationContext throws before the SDK is
     * initialized.
     */
    public static Context e() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) application;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}
