// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// One part of a test report: the bundle goes to the handler registered under the id.
package com.cyratra.android.integration_verifier.testing.results;

import android.os.Bundle;

public class ReportEntry {
    private final int handlerId;
    private final Bundle bundle;

    public ReportEntry(int handlerId, Bundle bundle) {
        this.handlerId = handlerId;
        this.bundle = bundle;
    }

    public int getHandlerId() {
        return handlerId;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
