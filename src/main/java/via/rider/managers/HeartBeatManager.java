/*
 * Sends the rider's periodic heartbeat requests and keeps the latest accepted response, its
 * arrival time and any intermodal data it carried. sendHeartBeatRequest gates sending on a static
 * in-flight flag and the time of the last send. It builds a rebooking request from location,
 * client info and battery level, and routes the reply through the inner listeners. Those listeners
 * clear the flag and forward to the caller listeners stored on the most recent send. getRideStatus
 * and updateEtaWhenHeartBeatStale read the stored response and timestamp to report the ride state
 * and whether the shown status text is stale.
 */
package via.rider.managers;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import java.util.concurrent.TimeUnit;

import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.request.rebooking;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.BatteryUtils;
import via.rider.util.ClientInfoFactory;
import via.rider.util.GeoUtils;

/**
 * HeartBeatManager implements Singleton.
 * <p>
 * - sendHeartBeatRequest(.. isImportant ..) - if isImportant is false, check the state of the last sent request:
 * if the last request is still in progress and has not timed out, the flow will be ignored, otherwise it will send a new request.
 * <p>
 * - isImportant = true - always send the request.
 */
public class HeartBeatManager {
    private static final ViaLogger logger = ViaLogger.getLogger(HeartBeatManager.class);

    private static HeartBeatManager instance = null;
    private HeartBeatResponse lastResponse;
    /**
     * Set only when a response is accepted and 0 until then, so updateEtaWhenHeartBeatStale sees a
     * very large elapsed time before the first accepted response.
     */
    private long lastResponseTimeMillis = 0;
    /**
     * Keeps the last non-null intermodal data; responses without it do not clear it, and only
     * clearInterModalData does.
     */
    private InterModalData interModalData;
    /**
     * Replaced on each send, so a reply to an earlier request is delivered to the listener of the
     * latest send.
     */
    private ResponseListener<HeartBeatResponse> responseListener;
    private ErrorListener errorListener;
    private rebooking heartBeatRequest;

    /**
     * Static and volatile, so all callers share one gate; the timeout check in
     * sendHeartBeatRequest clears it once the last send is old enough.
     */
    private static volatile boolean heartBeatInFlight = true;   // true while a sent request has not been answered yet
    /**
     * Starts at 0, so the first call finds the elapsed time above the timeout, clears the
     * in-flight flag and sends even when it is not important.
     */
    private static volatile long lastSentTimeMillis = 0L;

    public static HeartBeatManager getInstance() {
        if (instance == null) {
            instance = new HeartBeatManager();
        }
        return instance;
    }

    /**
     * Cancels only the most recent request object, since each send overwrites this field.
     */
    public void cancelHeartBeat() {
        if (heartBeatRequest != null) {
            logger.debug("cancelHeartBeat");
            heartBeatRequest.cancel();
        }
    }

    public void clearInterModalData() {
        interModalData = null;
    }

    @Nullable
    public HeartBeatResponse getLastResponse() {
        return lastResponse;
    }

    @Nullable
    public InterModalData getInterModalData() {
        return interModalData;
    }

    /**
     * @return the last status for the current ride.
     */
    @Nullable
    public RideStatus getRideStatus() {
        HeartBeatResponse response = lastResponse;
        // Null when no response has been accepted yet or the last accepted one has no current ride
        // details.
        return response != null && response.getCurrentRideDetails() != null ? lastResponse.getCurrentRideDetails().getRideStatus() : null;
    }

    public long getLastSentTimeMillis() {
        return lastSentTimeMillis;
    }

    public void sendHeartBeatRequest(Context context, WhoAmI whoAmI, boolean isImportant, Long rideId, Location myLocation,
                                     Long lastHeartBeatResponseSequenceId, boolean isInForeground,
                                     RequestFailureInvestigation requestFailureInvestigation, long timeOutMillis,
                                     RetryPolicy retryPolicy, ResponseListener<HeartBeatResponse> responseListener,
                                     ErrorListener errorListener) {
        // A request older than HEART_BEAT_TIMEOUT_IN_MILLIS counts as lost, so a non-important
        // call made after that interval goes out even if no reply has arrived.
        if ((System.currentTimeMillis() - lastSentTimeMillis) > RiderFrontendConsts.HEART_BEAT_TIMEOUT_IN_MILLIS){
            heartBeatInFlight = false;
        }
        // Important calls bypass the gate and overwrite the send time and listeners, so any
        // earlier request still pending is then judged against this newer send time.
        if (isImportant || !heartBeatInFlight) {

            // send it
            heartBeatInFlight = true;
            lastSentTimeMillis = System.currentTimeMillis();
            this.responseListener = responseListener;
            this.errorListener = errorListener;

            logger.debug("sendHeartBeatRequest isImportant=" + isImportant);

            // Callbacks go to the inner listeners rather than straight to the caller, so the
            // in-flight flag and stored response are updated before the caller is told.
            heartBeatRequest = new rebooking(
                    whoAmI,
                    rideId,
                    GeoUtils.toObservations(myLocation),
                    new ClientInfoFactory(context).buildClientInfo(),
                    lastHeartBeatResponseSequenceId,
                    BatteryUtils.getBatteryLevel(),
                    isInForeground,
                    timeOutMillis,
                    new HeartBeatResponseListener(),
                    new HeartBeatErrorListener());
            // The failure investigation and retry policy are set before sending; sendHeartBeat
            // passes a null retry policy.
            heartBeatRequest.setFailureInvestigation(requestFailureInvestigation)
                    .setRetryPolicy(retryPolicy)
                    .send();
        }
    }

    public void sendHeartBeat(Context context, WhoAmI whoAmI, boolean isImportant,
                              Long rideId,
                              Location myLocation,
                              Long lastHeartBeatResponseSequenceId,
                              boolean isInForeground,
                              RequestFailureInvestigation requestFailureInvestigation,
                              ResponseListener<HeartBeatResponse> responseListener,
                              ErrorListener errorListener) {
        // Convenience form that uses the standard heartbeat timeout as the request timeout and no
        // retry policy.
        sendHeartBeatRequest(
                context,
                whoAmI,
                isImportant,
                rideId,
                myLocation,
                lastHeartBeatResponseSequenceId,
                isInForeground,
                requestFailureInvestigation,
                RiderFrontendConsts.HEART_BEAT_TIMEOUT_IN_MILLIS,
                null,
                responseListener,
                errorListener);
    }

    public class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            logger.info("OnHeartBeatResponse.onResponse");
            heartBeatInFlight = false;

            InterModalData interModalData = response.getInterModalData();
            if (interModalData != null) {
                HeartBeatManager.this.interModalData = interModalData;
            }
            // Once any response has been accepted, a late reply is logged and dropped without
            // reaching the caller's listener, and the very first reply is always accepted.
            // Lateness is measured from the latest send, not from when this request left, and the
            // intermodal data above is stored even from a late reply.
            if (lastResponse != null && System.currentTimeMillis() - lastSentTimeMillis >= RiderFrontendConsts.HEART_BEAT_TIMEOUT_IN_MILLIS) {
                logger.warning("Heart Beat Time out. arrived after " + (System.currentTimeMillis() - lastSentTimeMillis) +
                        "millis, when heartbeat timeout is defined to " + RiderFrontendConsts.HEART_BEAT_TIMEOUT_IN_MILLIS + " millis");
            } else {
                lastResponse = response;
                HeartBeatManager.this.lastResponseTimeMillis = System.currentTimeMillis();
                HeartBeatManager.this.responseListener.onResponse(response);
            }
        }
    }

    public class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            logger.info("OnHeartBeatError.onErrorResponse");
            // Clears the flag before forwarding, so the caller's error handling can send again
            // immediately.
            heartBeatInFlight = false;
            HeartBeatManager.this.errorListener.onErrorResponse(error);
        }
    }

    /**
     * Returns true only when it replaced the status text with the loading string.
     */
    public boolean updateEtaWhenHeartBeatStale(@NonNull Context context, @Nullable TextView tvRideStatus) {
        if (tvRideStatus != null) {
            long timeSinceLastHeartbeatInMillis = System.currentTimeMillis() - this.lastResponseTimeMillis;
            Long timeToWaitInSeconds = ObjectUtils.resolveOrNull(() -> RiderConfigurationRepository.getInstance(context).getAppConfigurationMap().getTimeSinceLastHeartbeatInSeconds());
            boolean isWFRStatus = RideStatus.ACCEPTED.equals(getRideStatus());
            logger.debug(String.format("updateETADescriptionWhenHeartBeatIsNoUpdated  isWFRStatus: %s, timeSinceLastHeartbeatInMillis: %s, timeToWaitInSeconds: %s",
                    isWFRStatus, timeSinceLastHeartbeatInMillis, timeToWaitInSeconds));
            // All four conditions must hold: non-empty text, an ACCEPTED ride, a positive
            // configured wait, and elapsed time beyond it. For example, a 30 s wait with 45,000 ms
            // since the last accepted response swaps in the loading text. A missing configuration
            // value resolves to null and leaves the text unchanged.
            if (!TextUtils.isEmpty(tvRideStatus.getText())
                    && isWFRStatus
                    && (timeToWaitInSeconds != null && timeToWaitInSeconds > 0)
                    && (timeSinceLastHeartbeatInMillis > TimeUnit.SECONDS.toMillis(timeToWaitInSeconds))) {
                String loadingText = context.getString(R.string.loading);
                logger.debug("updateETADescriptionWhenHeartBeatIsNoUpdated etaDescription changed to: " + loadingText);
                tvRideStatus.setText(loadingText);
                return true;
            }
        }
        return false;
    }

}
