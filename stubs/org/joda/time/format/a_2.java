// Stand-in for Joda-Time's DateTimeFormat under its shrunken name org.joda.time.format.a_2; h() is
// shortTime(). The work is handed to the real Joda-Time on the classpath.
package org.joda.time.format;

public final class a_2 {
    private a_2() {
    }

    public static DateTimeFormatter h() {
        return DateTimeFormat.shortTime();
    }
}
