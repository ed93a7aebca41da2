/*
 * Shared base for payment card events that fills card type, status, bin number and display name in
 * its constructor, while subclasses add their own keys.
 */
package via.rider.tracking.events;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.infra.utils.ObjectUtils;
import via.rider.tracking.BaseAnalyticsLog;
import via.rider.util.ProfileUtils;

public abstract class BasePaymentCardLog extends BaseAnalyticsLog {

    public BasePaymentCardLog(@Nullable String binNumber,
                              boolean isCommuterBenefitsEnabled,
                              @Nullable String displayName,
                              @Nullable String status) {
        getParameters().put("cardtype", isCommuterBenefitsEnabled ? "Commuter Benefits" : "Non Commuter Benefits");
        getParameters().put("status", status);
        if (!TextUtils.isEmpty(binNumber)) {
            getParameters().put("binnumber", binNumber);
        }
        getParameters().put("display_name", displayName);
    }

    /**
     * Not called by the constructor, so subclasses or callers must invoke it to add
     * default_pm_type, with the literal "null" passed as the resolveOrElse fallback.
     */
    public void applyDefaultPmType() {
        String defaultPmType = ObjectUtils.resolveOrElse(() -> ProfileUtils.getActivePaymentMethod().getPaymentMethod().getServerName(), "null");
        getParameters().put("default_pm_type", defaultPmType);
    }
}
