package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LocationObservation;
import via.rider.frontend.request.api.LocationUpdateRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * The heartbeat: sends the rider's latest locations and battery level during a ride and gets the
 * ride's current state back (the class name is the one its caller imports). It carries its own
 * timeout.
 */
public class rebooking extends RiderBaseRequest<HeartBeatResponse, LocationUpdateRequest> {

    /**
     * Not part of the body: it goes to heartBeat as a separate argument on every call.
     */
    private final long mTimeoutMillis;

    /**
     * Takes the locations, battery level and last response sequence id as given; none is checked
     * here.
     */
    public rebooking(WhoAmI who, Long rideId, List<LocationObservation> locationData, ClientInfo clientInfo,
                     Long lastResponseSequenceId, Integer batteryLevel, boolean isInForeground, long timeoutMillis,
                     ResponseListener<HeartBeatResponse> listener, ErrorListener errorListener) {
        // The body names the flag by the background state, the opposite of the caller's.
        super(new LocationUpdateRequest(who, rideId, locationData, clientInfo, lastResponseSequenceId, batteryLevel,
                !isInForeground), listener, errorListener);
        mTimeoutMillis = timeoutMillis;
    }

    @NonNull
    @Override
    protected retrofit2.Call<HeartBeatResponse> getCall() {
        // Every call to getCall uses the same timeout, fixed at construction.
        return getViaApi().heartBeat(mTimeoutMillis, getRequestBody());
    }
}
