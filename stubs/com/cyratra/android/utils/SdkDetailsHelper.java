// Stand-in for the Taboola Android SDK (published here under com.cyratra.android), which no reachable registry serves. No feed is fetched: the widget stays empty.
package com.cyratra.android.utils;

import android.content.Context;

public final class SdkDetailsHelper {
    private SdkDetailsHelper() {
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
