/*
 * Receives heartbeat results: an APIError, or a non-null HeartBeatResponse together with a flag
 * named disableHeartbeatDelay.
 */
package via.rider.callbacks.walking;

import androidx.annotation.NonNull;

import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;

public interface HeartBeatListener {

    void onHeartBeatError(APIError error);

    void onHeartBeatResponse(@NonNull HeartBeatResponse heartBeatResponse, boolean disableHeartbeatDelay);

}
