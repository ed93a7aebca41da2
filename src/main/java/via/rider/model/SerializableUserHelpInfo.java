package via.rider.model;

import java.io.Serializable;

/**
 * Help shown to a rider: whether the waive surcharge threshold message was shown, and the last
 * ride it was looked at for.
 */
public class SerializableUserHelpInfo implements Serializable {
    /**
     * Fixed at construction; each instance belongs to one user.
     */
    private final long userId;
    private boolean waiveSurchargeThresholdShown;
    private long lastRideId;

    /**
     * Starts with the message not shown and lastRideId 0.
     */
    public SerializableUserHelpInfo(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isWaiveSurchargeThresholdShown() {
        return waiveSurchargeThresholdShown;
    }

    public void setWaiveSurchargeThresholdShown(boolean waiveSurchargeThresholdShown) {
        this.waiveSurchargeThresholdShown = waiveSurchargeThresholdShown;
    }

    public long getLastRideId() {
        return lastRideId;
    }

    public void setLastRideId(long lastRideId) {
        this.lastRideId = lastRideId;
    }
}
