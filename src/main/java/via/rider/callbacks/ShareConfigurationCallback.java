/*
 * Reports either a loaded GetShareConfigurationsResponse or the Throwable that stopped it from
 * loading.
 */
package via.rider.callbacks;

import via.rider.frontend.response.GetShareConfigurationsResponse;

public interface ShareConfigurationCallback {

    void onShareConfigurationLoaded(GetShareConfigurationsResponse configurationResponse);

    void onShareConfigurationError(Throwable error);
}
