// Stand-in for the Lokalise Android SDK (com.lokalise.sdk), which no reachable registry serves.
package com.lokalise.sdk;

import android.content.Context;
import android.content.ContextWrapper;

public class LokaliseContextWrapper extends ContextWrapper {
    private LokaliseContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {
        return new LokaliseContextWrapper(context);
    }
}
