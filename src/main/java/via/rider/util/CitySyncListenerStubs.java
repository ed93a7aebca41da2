/*
 * Static notify hooks, one for each kind of CitySyncListener result: account, feature toggles,
 * rider configuration, error and share configurations. Every method body is empty, so calling any
 * of them has no effect on the listener or the response passed in.
 */
package via.rider.util;

import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.frontend.error.APIError;

public final class CitySyncListenerStubs {
    public static void notifyAccount(CitySynchronizer.CitySyncListener citySyncListener, GetAccountResponse getAccountResponse) {
    }

    public static void notifyFeatureToggles(CitySynchronizer.CitySyncListener citySyncListener, FeatureTogglesResponse featureTogglesResponse) {
    }

    public static void notifyRiderConfiguration(CitySynchronizer.CitySyncListener citySyncListener, GetRiderConfigurationResponse getRiderConfigurationResponse) {
    }

    public static void notifyError(CitySynchronizer.CitySyncListener citySyncListener, APIError aPIError) {
    }

    public static void notifyShareConfigurations(CitySynchronizer.CitySyncListener citySyncListener, GetShareConfigurationsResponse response) {
    }
}
