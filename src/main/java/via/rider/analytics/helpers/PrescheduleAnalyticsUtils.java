package via.rider.analytics.helpers;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.locator.RepositoryProvider;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.ProfileUtils;
import via.rider.infra.utils.ObjectUtils;

public class PrescheduleAnalyticsUtils {

    /**
     * Util method to add relevant prescheduling parameters into
     * the event params
     *
     * @param eventParams the event parameters hashmap
     *                    to which prescheduling params are added
     */
    public static void addPreschedulingFlags(Map<String, String> eventParams) {
        FeatureToggleRepository featureToggleRepository = RepositoryProvider.getInstance().getFeatureToggleRepository();
        // With no repository, the map is left untouched: none of the three keys is added.
        if (featureToggleRepository != null) {
            boolean isV3 = featureToggleRepository.isPreschedulingV3Enabled();
            boolean shouldBlockBooking = featureToggleRepository.shouldBlockOnDemandBooking();
            boolean isPreschedulingEnabled = featureToggleRepository.allowPreschedulingRides();

            // V3 and V1 exclude each other, and both need prescheduling allowed, e.g. V3 on with
            // prescheduling off gives neither.
            boolean isV3ToggleOn = isV3 && isPreschedulingEnabled;
            boolean isV1ToggleOn = !isV3 && isPreschedulingEnabled;
            // Prescheduled only when all three toggles hold; blocking without V3 still reports
            // "No".
            boolean isPrescheduling = isV3 && shouldBlockBooking && isPreschedulingEnabled;

            // Finding out whether the ride is prescheduled or not.
            eventParams.put("is_prescheduled", isPrescheduling ? "Yes" : "No");

            if (isV3ToggleOn) {
                eventParams.put("prescheduling_toggle_on", "prescheduling_rides_v3");
            } else if (isV1ToggleOn) {
                eventParams.put("prescheduling_toggle_on", "prescheduling_rides_v1");
            } else {
                // The key is always written, with a null value when no version applies, so the map
                // must accept null values.
                eventParams.put("prescheduling_toggle_on", null);
            }

            // Reported independently of the version toggles.
            eventParams.put("block_on_demand_booking", shouldBlockBooking ? "Yes" : "No");
        }
    }

    /**
     * Gets the types of payment methods from the payment methods list
     *
     * @param paymentMethodInfo payment methods object
     * @return list of the payment method types
     */
    public static List<String> mapPaymentMethodTypes(@Nullable List<PaymentMethodInfo> paymentMethodInfo) {
        List<String> types = new ArrayList<>();
        if (paymentMethodInfo != null) {
            for (PaymentMethodInfo pm : paymentMethodInfo) {
                // Each method contributes the ordinal of its type, e.g. "2"; a missing type gives
                // the string "null", so the list size always matches the input.
                types.add(String.valueOf(ObjectUtils.resolveOrNull(() -> pm.getPaymentMethodType().ordinal())));
            }
        }

        return types;
    }

    /**
     * Gets the Persona label from the persona type
     *
     * @return Personal / Business label for the given persona type
     */
    public static String getPersonaLabel(){
        PersonaInfo activePersonas = ProfileUtils.getActivePersona();
        // Any persona type other than PERSONAL is labelled "Business"; no active persona gives
        // "N/A".
        return activePersonas == null ? "N/A" :
                activePersonas.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business";
    }
}
