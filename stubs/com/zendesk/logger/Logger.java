// Stand-in for the Zendesk Support SDK (zendesk.*, com.zendesk.*), which no reachable registry serves. No Zendesk server is reached: settings are kept in memory and the help-center screens are empty activities.
package com.zendesk.logger;

public final class Logger {
    private static boolean loggable;

    private Logger() {
    }

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }

    public static boolean isLoggable() {
        return loggable;
    }
}
