/*
 * Adds a ride feedback object, written under the feedback key, to the shared asker, city and
 * client fields. The Jackson creator reads the same JSON keys back into the constructor, so the
 * request can be both written and read.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideFeedback;

public class FeedbackRequest extends BaseRequest2 {
    private RideFeedback feedback;

    @JsonCreator
    public FeedbackRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("feedback") RideFeedback feedback,
                           @JsonProperty("client_details") ClientInfo clientInfo) {
        super(whoAmI, cityId, clientInfo);
        this.feedback = feedback;
    }

    @JsonProperty("feedback")
    public RideFeedback getFeedback() {
        return feedback;
    }

}
