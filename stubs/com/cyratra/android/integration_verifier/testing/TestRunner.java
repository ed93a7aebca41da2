// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// The verifier's test runner; the first-commit code only names its class.
package com.cyratra.android.integration_verifier.testing;

public class TestRunner {
}
