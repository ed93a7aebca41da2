// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// A class that must survive the host app's obfuscation; the verifier only makes one.
package com.cyratra.android.integration_verifier.testing.tests.proguard_stub;

public class ProguardVerificationStub {
}
