/*
 * Request that pairs a QR code string with one ride id; both are final fields written as qr_code
 * and ride_id, and the common values go to BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideQrCodeRequest extends BaseRequest2 {

    private final Long rideId;
    private final String qrCode;

    /**
     * cityId comes second and rideId third, both Long, so swapping them at a call site still
     * compiles.
     */
    public RideQrCodeRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("ride_id") Long rideId,
                             @JsonProperty("client_details") ClientInfo clientInfo,
                             @JsonProperty("qr_code") String qrCode) {
        super(whosAsking, cityId, clientInfo);
        this.rideId = rideId;
        this.qrCode = qrCode;
    }

    @JsonProperty("qr_code")
    public String getQrCode() {
        return qrCode;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
