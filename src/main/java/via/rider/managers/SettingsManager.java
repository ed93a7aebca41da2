package via.rider.managers;

import android.content.Context;

import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.locator.RepositoryProvider;

/**
 * The app settings as the booking flow reads them: the destination-first setting and the rider's
 * WAV choice.
 */
public class SettingsManager extends AppSettings {

    /**
     * Static, so it keeps the first context for the whole process; an activity context would
     * outlive its activity.
     */
    private static SettingsManager instance = null;

    protected SettingsManager(Context context) {
        super(context);
    }

    /**
     * Lazy singleton; only the context from the first call is kept, so callers should pass the
     * application context.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    /**
     * Destination selection comes first when dropoff-first is enabled.
     */
    public boolean shouldShowDestinationFirst() {
        // Same answer as isEnabled(); both read the dropoff-first setting.
        return isDropoffFirstEnabled();
    }

    /**
     * Whether the dropoff-first setting is on.
     */
    public boolean isEnabled() {
        return isDropoffFirstEnabled();
    }

    /**
     * Whether the stored account asks for a wheelchair accessible vehicle.
     */
    public boolean isWavEnabled() {
        GetAccountResponse accountResponse = RepositoryProvider.getInstance().getLocationManager().getAccountResponse();
        // A null account response or a missing WavInfo both give false, so WAV reads as off until
        // the account has loaded.
        WavInfo wavInfo = accountResponse == null ? null : accountResponse.getWavInfo();
        return wavInfo != null && wavInfo.isWav();
    }
}
