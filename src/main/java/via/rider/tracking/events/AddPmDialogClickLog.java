/*
 * Builds an Other-type analytics event for a click in the add-payment-method dialog, storing the
 * six caller-given strings as parameters.
 */
package via.rider.tracking.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class AddPmDialogClickLog extends BaseAnalyticsLog {

    public AddPmDialogClickLog(@NonNull String type, @NonNull String source, @NonNull String accessFromScreen, @Nullable String pmType, @Nullable String action, @Nullable String result) {
        getParameters().put("type", type);
        getParameters().put("source", source);
        getParameters().put("access_from_screen", accessFromScreen);
        // Nullable values are stored even when null, so these keys are always present in the map,
        // unlike logs that skip empty values.
        getParameters().put("pm_type", pmType);
        getParameters().put("action", action);
        getParameters().put("result", result);
    }

    @Override
    public String getName() {
        return "add_pm_dialog_click";
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }
}
