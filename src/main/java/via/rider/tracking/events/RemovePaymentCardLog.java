/*
 * Builds the UserPreference-type event for removing a payment card; it starts with no status and
 * adds the payment method type.
 */
package via.rider.tracking.events;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

public class RemovePaymentCardLog extends BasePaymentCardLog {

    public RemovePaymentCardLog(@Nullable String binNumber,
                                boolean isCommuterBenefitsEnabled,
                                @Nullable String displayName,
                                @Nullable String paymentMethodType) {
        super(binNumber, isCommuterBenefitsEnabled, displayName, null);
        getParameters().put("pm_type", paymentMethodType);
    }

    /**
     * Call this once the removal outcome is known; until then status stays null from the
     * constructor, and a second call overwrites it.
     */
    public void setStatus(boolean isSuccess) {
        getParameters().put("status", isSuccess ? "success" : "fail");
    }

    @Override
    public String getName() {
        return "removePaymentCard";
    }

    @Override
    public String getType() {
        return MParticle.EventType.UserPreference.toString();
    }
}
