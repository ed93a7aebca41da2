/*
 * Builds the UserPreference-type event for switching the default payment card, adding the profile
 * type and the from and to payment method ids to the base card fields.
 */
package via.rider.tracking.events;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.util.ProfileUtils;

public class ChangeDefaultPaymentCardLog extends BasePaymentCardLog {

    public ChangeDefaultPaymentCardLog(@Nullable String binNumber,
                                       boolean isCommuterBenefitsEnabled,
                                       @Nullable String displayName,
                                       @Nullable String status,
                                       @Nullable PersonaInfo persona,
                                       long fromPaymentMethodId,
                                       long toPaymentMethodId) {
        super(binNumber, isCommuterBenefitsEnabled, displayName, status);
        // A null persona falls back to the active one; if that is also null, profile_type is
        // "N/A", otherwise it is "Personal" for PERSONAL and "Business" for any other type.
        if (persona == null) {
            persona = ProfileUtils.getActivePersona();
        }
        getParameters().put("profile_type", persona != null ? persona.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business" : "N/A");
        // -1 marks an unknown id and is logged as "N/A"; for example, from -1 to 42 gives "N/A"
        // and "42".
        getParameters().put("from_payment_method_id", fromPaymentMethodId == -1 ? "N/A" : String.valueOf(fromPaymentMethodId));
        getParameters().put("to_payment_method_id", toPaymentMethodId != -1 ? String.valueOf(toPaymentMethodId) : "N/A");
    }

    @Override
    public String getName() {
        return "changeDefaultPaymentCard";
    }

    @Override
    public String getType() {
        return MParticle.EventType.UserPreference.toString();
    }
}
