/*
 * Sends a scanned QR code to board a ride. The constructor packs identity, ride id, rider id,
 * client info and the code into one RideQrCodeRequest body, and getCall turns that stored body
 * into the boardRide API call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.RideQrCodeRequest;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class BoardRideRequest extends RiderBaseRequest<BoardRideResponse, RideQrCodeRequest> {
    public BoardRideRequest(WhoAmI whoAmI, Long rideId, Long riderId, ClientInfo clientInfo, String qrCode, ResponseListener<BoardRideResponse> responseListener, ErrorListener errorListener) {
        super(new RideQrCodeRequest(whoAmI, rideId, riderId, clientInfo, qrCode), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<BoardRideResponse> getCall() {
        // Only builds the Retrofit Call; nothing is sent until the Call is executed or enqueued.
        return getViaApi().boardRide(getRequestBody());
    }
}
