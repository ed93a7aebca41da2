package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.CancellationFeeInfo;
import via.rider.frontend.entity.ride.OptionGroup;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to cancelling a ride
 */
public class CancelRideResponse extends BaseResponse {
    /**
     * Both values come only from the JSON, and either may be null when the server omits it.
     */
    private CancellationFeeInfo cancellation;
    private OptionGroup feedbackDetails;

    /**
     * Gets an instance of a {@link CancelRideResponse}
     *
     * @param uuid            the uuid of the request
     * @param cancellation    the cancellation info
     * @param feedbackDetails the feedback details
     */
    @JsonCreator
    public CancelRideResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("cancellation") CancellationFeeInfo cancellation,
                              @JsonProperty("feedback_details") OptionGroup feedbackDetails) {
        super(uuid);
        this.cancellation = cancellation;
        this.feedbackDetails = feedbackDetails;
    }

    @JsonProperty("cancellation")
    public CancellationFeeInfo getCancellation() {
        return cancellation;
    }

    @JsonProperty("feedback_details")
    public OptionGroup getFeedbackDetails() {
        return feedbackDetails;
    }
}
