/*
 * Builds an Other-type analytics event for when the add-payment-method dialog is shown, using the
 * same type, source, screen and payment type keys as the click event but without action or result.
 */
package via.rider.tracking.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class AddPmDialogImpressionLog extends BaseAnalyticsLog {

    public AddPmDialogImpressionLog(@NonNull String type, @NonNull String source, @NonNull String accessFromScreen, @Nullable String pmType) {
        getParameters().put("type", type);
        getParameters().put("source", source);
        getParameters().put("access_from_screen", accessFromScreen);
        getParameters().put("pm_type", pmType);
    }

    @Override
    public String getName() {
        return "add_pm_dialog_impression";
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }
}
