/*
 * Formats a person's full name with the profile_user_name string, putting first or last name first
 * as the rider configuration says.
 */
package via.rider.util;

import android.content.Context;

import hall.georgia.R;

import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.configurations.RiderConfiguration;
import via.rider.repository.RiderConfigurationRepository;

public class PersonNameFormatter {

    public static String formatUserName(Context context, RiderConfigurationRepository appConfigurationRepository, PersonName personName) {
        final RiderConfiguration configuration = appConfigurationRepository.getAppConfigurationMap();

        // Without a loaded configuration, the name stays in first-then-last order.
        if (configuration != null && configuration.shouldSwapFirstLastNames()) {
            return context.getString(R.string.profile_user_name, personName.getLastName(), personName.getFirstName());
        } else {
            return context.getString(R.string.profile_user_name, personName.getFirstName(), personName.getLastName());
        }
    }
}
