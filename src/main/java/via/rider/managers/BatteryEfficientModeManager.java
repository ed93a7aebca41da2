/*
 * Process-wide holder of two battery-saving switches, general efficient mode and efficient
 * heartbeat, both off until set, plus a table of heartbeat delays keyed by ride situation. The
 * single instance is created lazily on the first getInstance call.
 */
package via.rider.managers;

public class BatteryEfficientModeManager {

    private static BatteryEfficientModeManager instance = null;

    private boolean efficientModeEnabled = false;
    private boolean efficientHeartbeatEnabled = false;

    private BatteryEfficientModeManager() {

    }

    /**
     * Lazy creation with no locking; the one instance lives for the process, so flags set through
     * it stay visible to every later caller.
     */
    public static BatteryEfficientModeManager getInstance() {
        if (instance == null)
            instance = new BatteryEfficientModeManager();
        return instance;
    }

    public boolean isEfficientModeEnabled() {
        return efficientModeEnabled;
    }

    public void setEfficientModeEnabled(boolean efficientModeEnabled) {
        this.efficientModeEnabled = efficientModeEnabled;
    }

    public void setEfficientHeartbeatEnabled(boolean efficientHeartbeatEnabled) {
        this.efficientHeartbeatEnabled = efficientHeartbeatEnabled;
    }

    public boolean isEfficientHeartbeatEnabled() {
        return efficientHeartbeatEnabled;
    }

    /**
     * Each constant carries its delay in milliseconds: 30000 is 30 seconds for NO_RIDE, 40000 is
     * 40 seconds for WFR_VAN_FAR and BOARDED, 10000 is 10 seconds for WFR_VAN_CLOSE.
     */
    public enum EfficientHeartbeatDelayType {
        NO_RIDE(30_000),
        WFR_VAN_FAR(40_000),
        WFR_VAN_CLOSE(10_000),
        BOARDED(40_000);

        int mDelayInMillis;

        EfficientHeartbeatDelayType(int delayInMillis) {
            this.mDelayInMillis = delayInMillis;
        }

        public int getHeartbeatDelayInMillis() {
            return mDelayInMillis;
        }
    }
}
