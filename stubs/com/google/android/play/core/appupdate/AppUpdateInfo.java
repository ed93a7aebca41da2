// Stand-in for the Play Core in-app update library (com.google.android.play.core), which no reachable registry serves. There is no Play Store here: no update is ever available.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /**
     * Always false here, whatever the type; Play Core answers per update type.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
