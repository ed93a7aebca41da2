/*
 * Base class for requests that reach Google through the proxy. Subclasses describe the Google call
 * and an id. createBody executes nothing: it builds that Google call, copies its URL query
 * parameters except "key", and wraps them with the caller's user, city and client details into the
 * body that getCall sends.
 */
package via.rider.frontend.request.google;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.HashMap;

import okhttp3.HttpUrl;
import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.api.PlacesApiRequest;
import via.rider.frontend.request.api.ServiceRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.frontend.response.BaseResponse;
import via.rider.util.HttpUrlUtils;

/**
 * Base class for requests that are sent through the proxy api instead of directly to google.
 */
public abstract class ProxiedRequest<Response extends BaseResponse, Request extends ServiceRequest>
    extends RiderBaseRequest<Response, Request> {

  /**
   * User, city and client details are set once at construction and copied into every body that
   * createBody builds.
   */
  private final WhoAmI mWhosAsking;
  private final Long mCityId;
  private final ClientInfo mClientDetails;

  /**
   * whoAmI may be null when no credentials are stored, as RequestFactory passes orElse(null).
   */
  ProxiedRequest(Request serviceRequest, WhoAmI whoAmI, Long cityId, ClientInfo clientInfo,
      ResponseListener<Response> responseListener, ErrorListener errorListener) {
    super(serviceRequest, responseListener, errorListener);
    mWhosAsking = whoAmI;
    mCityId = cityId;
    mClientDetails = clientInfo;
  }

  /**
   * For a Google URL with query parameters address and key, the resulting data map holds only
   * address. It is built again on each call.
   */
  PlacesApiRequest createBody() {
    // The Google call is only constructed, never executed, so getGoogleCall must not call
    // createBody or it would recurse.
    HttpUrl url = getGoogleCall().request().url();

    HashMap<String, Object> data = HttpUrlUtils.getQueryParameters(url);
    // Removing an absent key is a no-op, so calls without a key parameter still work.
    data.remove("key");
    // getViaApiId is read here, at body creation, not at construction.
    return new PlacesApiRequest(mWhosAsking, mCityId, mClientDetails, data, getViaApiId());
  }

  /**
   * Each concrete proxied request returns a fixed value: 0, 1 or 5 among the shown subclasses.
   */
  protected abstract int getViaApiId();

  /**
   * @return api_key from service request body.
   */
  protected abstract String getApiKeyFromBody();

  /**
   * @return retrofit call with google url and query parameters.
   */
  @NonNull
  @RestrictTo(RestrictTo.Scope.SUBCLASSES)
  protected abstract Call<Response> getGoogleCall();
}
