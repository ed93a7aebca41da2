/*
 * Implements every CitySynchronizer.CitySyncListener callback, onError included, as an empty
 * method, so an instance ignores all sync results. A subclass can override only the callbacks it
 * needs; since onError is also empty, failures go unhandled unless a subclass overrides it.
 */
package via.rider.util;

import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;

public class EmptyConfigurationListener implements CitySynchronizer.CitySyncListener {

    @Override
    public void onShareConfigurationsReceived(GetShareConfigurationsResponse response) {

    }

    @Override
    public void onAccountReceived(GetAccountResponse response) {

    }

    @Override
    public void onServiceAreasReceived(ServiceAreaResponse response) {

    }

    @Override
    public void onFeatureTogglesReceived(FeatureTogglesResponse featureTogglesResponse) {

    }

    @Override
    public void onRiderConfigurationReceived(GetRiderConfigurationResponse response) {

    }

    @Override
    public void onError(APIError error) {

    }
}
