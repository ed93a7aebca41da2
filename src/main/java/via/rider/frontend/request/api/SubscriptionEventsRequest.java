/*
 * Asks for a number of subscription events starting from a timestamp, and marks every request as
 * supporting subscription events.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class SubscriptionEventsRequest extends BaseRequest2 {
    private final boolean mSupportSubscription;
    private int mCount;
    /**
     * The start time is a primitive double and the count a primitive int, so neither can be null.
     * The caller must supply real numbers for both.
     */
    private double mStartTs;

    @JsonCreator
    public SubscriptionEventsRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                                     @JsonProperty("client_details") ClientInfo clientInfo,
                                     @JsonProperty("start_ts") double startTs,
                                     @JsonProperty("number_of_events") int count,
                                     @JsonProperty("city_id") Long cityId) {
        super(whoAmI, cityId, clientInfo);
        // This flag is fixed to true for every instance and has no creator parameter. As a result
        // support_subscription_events is always written as true, and there is no constructor input
        // for it when reading JSON.
        this.mSupportSubscription = true;
        this.mStartTs = startTs;
        this.mCount = count;

    }

    @JsonProperty("number_of_events")
    public int getCount() {
        return mCount;
    }

    @JsonProperty("start_ts")
    public double getStartTs() {
        return mStartTs;
    }

    @JsonProperty("support_subscription_events")
    public boolean isSupportSubscription() {
        return mSupportSubscription;
    }
}
