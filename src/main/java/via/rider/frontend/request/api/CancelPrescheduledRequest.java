/*
 * Carries a request to cancel a prescheduled ride. Jackson builds it from JSON or writes it to
 * JSON: whos_asking, city_id and client_details go to the BaseRequest2 constructor, while the ride
 * id and the cancel_all flag are kept here.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class CancelPrescheduledRequest extends BaseRequest2 {

    private Long mPrescheduledRideId;
    /**
     * Boxed, so it is null when the cancel_all key is absent, and unboxing the result of
     * getCancelAll would then throw.
     */
    private Boolean mCancelAll;

    @JsonCreator
    public CancelPrescheduledRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                     @JsonProperty("city_id") Long cityId,
                                     @JsonProperty("prescheduled_ride_id") Long prescheduledRideId,
                                     @JsonProperty("cancel_all") Boolean cancelAll,
                                     @JsonProperty("client_details") ClientInfo clientInfo) {
        super(whosAsking, cityId, clientInfo);
        mPrescheduledRideId = prescheduledRideId;
        mCancelAll = cancelAll;
    }

    @JsonProperty("cancel_all")
    public Boolean getCancelAll() {
        return mCancelAll;
    }

    @JsonProperty("prescheduled_ride_id")
    public Long getPrescheduledRideId() {
        return mPrescheduledRideId;
    }
}
