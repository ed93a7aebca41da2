/*
 * Holds the cancellation fee for one ride. The annotated constructor reads it from JSON, and the
 * getters write it back under the same snake_case keys. The fee and its explanation are kept as
 * ready-to-show strings, so no amount parsing or currency handling happens here.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CancellationFeeInfo {
    private Long rideId;
    private String cancellationFee;
    private String feeExplanation;

    @JsonCreator
    public CancellationFeeInfo(@JsonProperty("ride_id") Long rideId,
                               @JsonProperty("cancellation_fee") String cancellationFee,
                               @JsonProperty("fee_explanation") String feeExplanation) {
        this.rideId = rideId;
        this.cancellationFee = cancellationFee;
        this.feeExplanation = feeExplanation;
    }

    @JsonProperty("cancellation_fee")
    public String getCancellationFee() {
        return cancellationFee;
    }

    @JsonProperty("fee_explanation")
    public String getFeeExplanation() {
        return feeExplanation;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
