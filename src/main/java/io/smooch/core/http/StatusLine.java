/*
 * Parses an HTTP response status line into a numeric code and a reason phrase. The prefix decides
 * where the three-digit code begins, the code is read from there, and whatever follows a single
 * space becomes the reason. A malformed line throws ProtocolException, while null or empty input
 * returns null.
 */
package io.smooch.core.http;

import java.net.ProtocolException;

public class StatusLine {
    private final int statusCode;
    private final String reason;

    public StatusLine(int statusCode, String reason) {
        this.statusCode = statusCode;
        this.reason = reason;
    }

    public static StatusLine parse(String statusLine) throws ProtocolException {
        if (statusLine == null || statusLine.length() == 0) return null;
        int codeStart;
        // An HTTP/1.x line needs a space at index 8, so the code starts at index 9. A bare
        // "HTTP/1.1" of length 8 is rejected.
        if (statusLine.startsWith("HTTP/1.")) {
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }

            // Subtracting 48 turns the ASCII digit into its value, and only minor versions 0 and 1
            // pass.
            int httpMinorVersion = statusLine.charAt(7) - 48;
            if (httpMinorVersion != 0 && httpMinorVersion != 1) {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }

            codeStart = 9;
        } else {
            // An "ICY " prefix is also accepted, with the code starting at index 4.
            if (!statusLine.startsWith("ICY ")) {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }

            codeStart = 4;
        }

        if (statusLine.length() < codeStart + 3) {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        } else {
            int statusCode;
            try {
                statusCode = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
            } catch (NumberFormatException e) {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }

            // Example: "HTTP/1.1 200 OK" gives code 200 and reason "OK". "HTTP/1.1 204" has
            // nothing after the code, so the reason stays empty.
            String reason = "";
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException("Unexpected status line: " + statusLine);
                }

                reason = statusLine.substring(codeStart + 4);
            }

            return new StatusLine(statusCode, reason);
        }
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getReason() {
        return this.reason;
    }
}
