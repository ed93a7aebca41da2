package via.rider.callbacks;

import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.error.APIError;

/**
 * Callback making it possible to listen on get configuration
 */
public interface ConfigurationCallback {

    /**
     * Called when the configuration was loaded
     */
    void onConfigurationLoaded(GetRiderConfigurationResponse configurationResponse);

    /**
     * Called when there was error loading the configuration
     */
    void onError2(APIError apiError);
}
