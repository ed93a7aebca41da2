// Stand-in for the Lokalise Android SDK (com.lokalise.sdk), which no reachable registry serves.
// Resources that answer from the app's own resources, with no downloaded translations over them.
package com.lokalise.sdk;

import android.content.Context;
import android.content.res.Resources;

public class LokaliseResources extends Resources {
    @SuppressWarnings("deprecation")
    public LokaliseResources(Context context) {
        super(context.getResources().getAssets(), context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration());
    }
}
