package via.rider.model;

import android.content.Context;

import hall.georgia.R;

/**
 * Represents the reason that the user is in battery saver mode
 */
public enum BatteryEfficientModeReason {
    /**
     * The user is not in battery saver mode
     */
    NONE(0),

    /**
     * The user is in battery saver mode because their device's battery is low
     */
    LOW_BATTERY(R.string.battery_efficient_mode_dialog_message_low_battery),

    /**
     * The user is in battery saver mode because they activated their device's power save mode
     */
    POWER_SAVE_ON(R.string.battery_efficient_mode_dialog_message_power_save_mode);

    private int dialogMessageStringResId;

    /**
     * NONE passes 0 because it has no dialog message.
     */
    BatteryEfficientModeReason(int dialogMessageStringResId) {
        this.dialogMessageStringResId = dialogMessageStringResId;
    }

    public String getDialogMessageString(Context context) {
        // The app name is passed as the format argument of the message string. Only call this on a
        // constant with a real string resource id, not on NONE.
        return context.getString(dialogMessageStringResId, context.getString(R.string.app_name));
    }
}
