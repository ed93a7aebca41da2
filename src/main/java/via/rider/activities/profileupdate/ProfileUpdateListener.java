/*
 * Callback pair for a profile update: one receives the success response, the other the API error.
 */
package via.rider.activities.profileupdate;

import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;

public interface ProfileUpdateListener {
    void onUpdateSuccess(UpdateProfileResponse response);
    void onError(APIError apiError);
}
