/*
 * Loads share configurations, answering from ShareConfigurationRepository when it reports valid
 * data and otherwise sending a ShareConfigurationsRequest built from the user's credentials, the
 * current city id and client info. The request's success and failure lambdas go to
 * handleShareConfigResponse and handleShareConfigError. Both log an analytics event that compares
 * connectivity before and after the request, then notify the optional callback. On success the
 * response is saved to the repository before the callback fires. On failure the error's subtype
 * decides between logout, an alert, or only a callback.
 */
package via.rider.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import hall.georgia.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import via.rider.activities.LogoutHelper;
import via.rider.activities.ViaRiderActivity;
import via.rider.callbacks.ShareConfigurationCallback;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.repository.CityRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.util.ClientInfoFactory;
import via.rider.util.DialogUtils;

/**
 * This Class will be calling the API calls for package of type Share Configurations.
 *
 */
public class ShareConfigurationManager {

    /**
     * This method is used to send the share config connectivity test result
     */
    private Map<String, String> buildConnectivityParams(ViaRiderActivity activity, boolean connectedBeforeRequest, Exception e) {
        // The "before" flag was captured when the request was sent, and the "after" flag is
        // measured now as the handler runs, so the pair shows whether connectivity changed while
        // the request was in flight. On success e is null, so the map holds only these two keys.
        Map<String, String> params = new HashMap<>();
        params.put("connectivity_test_before_request", String.valueOf(connectedBeforeRequest));
        params.put("connectivity_test_after_request", String.valueOf(ConnectivityUtils.isConnected(activity)));
        if (e != null) {
            params.put( "connectivity_test_exception", e.toString() );
            if (e.getCause() != null) {
                params.put( "connectivity_test_exception_cause", e.getCause().toString() );
            }
        }
        return params;
    }

    /**
     * This method is used for logging every share config response and save in db
     */
    private void handleShareConfigResponse(ViaRiderActivity activity, boolean connectedBeforeRequest, WeakReference<ViaRiderActivity> viaRiderActivityWeakReference, ShareConfigurationCallback shareConfigurationCallback, GetShareConfigurationsResponse response) {
        AnalyticsLogger.logCustomProperty("api_request_response", MParticle.EventType.Other, buildConnectivityParams(activity, connectedBeforeRequest, null));
        // Saving comes before the callback, so a later getShareConfigurations call can find the
        // data through isDataValid.
        new ShareConfigurationRepository((Context) viaRiderActivityWeakReference.get()).save(response);
        // The callback may be null, because fetchShareConfigurations accepts a null callback.
        if (shareConfigurationCallback != null) {
            shareConfigurationCallback.onShareConfigurationLoaded(response);
        }
    }

    /**
     * This method for handling every errors in share config request
     */
    private void handleShareConfigError(ViaRiderActivity activity, boolean connectedBeforeRequest, WeakReference<ViaRiderActivity> viaRiderActivityWeakReference, boolean showErrorDialog, ShareConfigurationCallback shareConfigurationCallback,
                                            APIError error) {
        AnalyticsLogger.logCustomProperty("api_request_failure", MParticle.EventType.Other, buildConnectivityParams(activity, connectedBeforeRequest, error));
        try {
            // Rethrowing dispatches on the error's runtime type: the first matching catch wins, so
            // the AuthError and TException branches take precedence over the general APIError
            // branch.
            throw error;
        } catch (AuthError e) {
            // An AuthError logs the user out, and no dialog is shown.
            LogoutHelper.logout(viaRiderActivityWeakReference.get(), e);
        } catch (TException e) {
            // A TException alert is shown whatever the value of showErrorDialog.
            DialogUtils.showAlert((Activity) viaRiderActivityWeakReference.get(), e.getMessage());
        } catch (APIError e) {
            // Other errors show a dialog only when it was asked for and the activity is still
            // reachable. An empty message falls back to R.string.error_server.
            if (showErrorDialog && viaRiderActivityWeakReference.get() != null) {
                String message = TextUtils.isEmpty(error.getMessage()) ? viaRiderActivityWeakReference.get().getString(R.string.error_server) : error.getMessage();
                DialogUtils.showAlert((Activity) viaRiderActivityWeakReference.get(),  message);
            }
        }
        // Runs after every branch, including logout, so the caller always hears about the failure.
        if(shareConfigurationCallback != null) {
            shareConfigurationCallback.onShareConfigurationError(error);
        }

    }

    /**
     * @param context - Reference to ViaRiderActivity.
     * @param credentials - credentials of the current user.
     */
    public void getShareConfigurations(@NonNull ViaRiderActivity context, @Nullable WhoAmI credentials, boolean showErrorDialog,
                                       @NonNull ShareConfigurationCallback callback) {
        ShareConfigurationRepository shareConfigurationsRepository = new ShareConfigurationRepository(context);
        // A valid cache answers synchronously, with no network call and no analytics event.
        if (shareConfigurationsRepository.isDataValid()) {
            callback.onShareConfigurationLoaded(shareConfigurationsRepository.getSharingResponse());
        } else {
            if (credentials != null) {
                fetchShareConfigurations(context, credentials, showErrorDialog, callback);
            } else {
                // Missing credentials are reported through the callback as a NullPointerException
                // instead of being thrown.
                callback.onShareConfigurationError(new NullPointerException("credentials object is null"));
            }
        }
    }

    public void fetchShareConfigurations(ViaRiderActivity activity, @Nullable WhoAmI credentials, boolean showErrorDialog,
                                         @Nullable ShareConfigurationCallback shareConfigurationCallback) {
        // Captured before sending so both handlers can report connectivity from before and after
        // the request.
        boolean connectedBeforeRequest = ConnectivityUtils.isConnected(activity);
        WeakReference<ViaRiderActivity> viaRiderActivityWeakReference = new WeakReference<>(activity);
        CityRepository cityRepository = new CityRepository(activity);
        new ShareConfigurationsRequest(credentials, cityRepository.getCity().getCityId(), new ClientInfoFactory(activity).buildClientInfo(), response -> {
            handleShareConfigResponse(activity, connectedBeforeRequest, viaRiderActivityWeakReference, shareConfigurationCallback, response);
        }, error -> {
            handleShareConfigError(activity, connectedBeforeRequest, viaRiderActivityWeakReference, showErrorDialog, shareConfigurationCallback, error);
        }).send();

    }
}
