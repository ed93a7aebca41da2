// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
package com.cyratra.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DebugModeChecker {
    private DebugModeChecker() {
    }

    /** True when the host app is built debuggable. */
    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
