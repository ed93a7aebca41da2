package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.OptionGroup;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to adding a ride feedback
 */
public class AddRideFeedbackResponse extends BaseResponse {
    /**
     * Feedback details hold further options, which may be offered after the confirmation text is
     * shown.
     */
    private String feedbackResponseText;
    private OptionGroup feedbackDetails;

    /**
     * Creates a new instance of a {@link AddRideFeedbackResponse}
     *
     * @param uuid                 the uuid of the request
     * @param feedbackResponseText the response text to be displayed in the confirmation alert popup
     * @param feedbackDetails      the details for the rider ride feedback for further feedback
     */
    @JsonCreator
    public AddRideFeedbackResponse(@JsonProperty("uuid") String uuid,
                                   @JsonProperty("feedback_response_text") String feedbackResponseText,
                                   @JsonProperty("feedback_details") OptionGroup feedbackDetails) {
        super(uuid);
        this.feedbackResponseText = feedbackResponseText;
        this.feedbackDetails = feedbackDetails;
    }

    @JsonProperty("feedback_response_text")
    public String getFeedbackResponseText() {
        return feedbackResponseText;
    }

    /**
     * The getter name differs from the field, but the JSON property stays feedback_details.
     */
    @JsonProperty("feedback_details")
    public OptionGroup getRiderFeedbackDetailsOptions() {
        return feedbackDetails;
    }
}
