// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// The ids of the verification tests a request asks for.
package com.cyratra.android.integration_verifier.testing;

import java.util.ArrayList;
import java.util.Arrays;

public class TestSuite {
    private final ArrayList<Integer> testIds;

    public TestSuite(Integer... testIds) {
        this.testIds = new ArrayList<>(Arrays.asList(testIds));
    }

    public ArrayList<Integer> getTestIds() {
        return testIds;
    }

    public boolean isEmpty() {
        return testIds.isEmpty();
    }
}
