// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// Records SDK methods called before init, per integration type.
package com.cyratra.android.integration_verifier.testing.tests.init_order;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class InitOrderTracker {
    private final SparseArray<List<String>> preInitCalls = new SparseArray<>();

    public synchronized void addPreInitCall(int integrationType, String methodName) {
        List<String> calls = preInitCalls.get(integrationType);
        if (calls == null) {
            calls = new ArrayList<>();
            preInitCalls.put(integrationType, calls);
        }
        calls.add(methodName);
    }

    public synchronized boolean hasPreInitCalls(int integrationType) {
        List<String> calls = preInitCalls.get(integrationType);
        return calls != null && !calls.isEmpty();
    }

    public synchronized String getPreInitCalls(int integrationType) {
        List<String> calls = preInitCalls.get(integrationType);
        return calls == null ? "" : String.join(", ", calls);
    }
}
