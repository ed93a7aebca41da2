/*
 * Holds the cancellation fee information returned under the cancellation key, which Jackson fills
 * in through the constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.CancellationFeeInfo;
import via.rider.infra.frontend.response.BaseResponse;

public class GetCancellationDetailsResponse extends BaseResponse {

    private CancellationFeeInfo cancellation;

    /**
     * The parameter name differs from the field, but both map to the cancellation key. The value
     * is null when that key is missing.
     */
    @JsonCreator
    public GetCancellationDetailsResponse (@JsonProperty("uuid") String uuid, @JsonProperty("cancellation") CancellationFeeInfo cancellationFee) {
        super(uuid);
        this.cancellation=cancellationFee;
    }

    @JsonProperty("cancellation")
    public CancellationFeeInfo getCancellation () {
        return cancellation;
    }

}
