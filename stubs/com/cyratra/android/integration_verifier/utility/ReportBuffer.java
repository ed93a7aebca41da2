// Stand-in for the Taboola Android SDK (published here under com.cyratra.android) and its integration verifier, which no reachable registry serves.
// Collects result lines and writes them to the verifier log on flush.
package com.cyratra.android.integration_verifier.utility;

import java.util.ArrayList;
import java.util.List;

public class ReportBuffer {
    private final List<String> lines = new ArrayList<>();

    public synchronized void add(String line) {
        lines.add(line);
    }

    public synchronized void flush() {
        for (String line : lines) {
            IVLogger.log(line);
        }
        lines.clear();
    }
}
