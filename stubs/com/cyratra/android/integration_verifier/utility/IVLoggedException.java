// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// An exception whose message is written to the verifier log when it is made.
package com.cyratra.android.integration_verifier.utility;

public class IVLoggedException extends RuntimeException {
    public IVLoggedException(String message) {
        super(message);
        IVLogger.log(message);
    }
}
