/*
 * Immutable Jackson model holding one string, read from and written to "feedback_text".
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The follow-up question asked after a rating.
 */
public class RideFeedbackDetailsResponse extends BaseResponse {

    /**
     * Null when "feedback_text" is absent; the text is stored as sent, without trimming or checks.
     */
    private final String feedbackText;

    @JsonCreator
    public RideFeedbackDetailsResponse(@JsonProperty("uuid") String uuid,
                                       @JsonProperty("feedback_text") String feedbackText) {
        super(uuid);
        this.feedbackText = feedbackText;
    }

    @JsonProperty("feedback_text")
    public String getFeedbackText() {
        return feedbackText;
    }
}
