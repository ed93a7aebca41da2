/*
 * Receives the outcome of fetching the account: a GetAccountResponse or an APIError.
 */
package via.rider.callbacks.walking;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.error.APIError;

public interface GetAccountListener {
    void onGetAccountResponse(GetAccountResponse getAccountResponse);

    void onGetAccountError(APIError error);
}
