// Stand-in for the Play Core in-app update library (com.google.android.play.core), which no reachable registry serves. There is no Play Store here: no update is ever available.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
