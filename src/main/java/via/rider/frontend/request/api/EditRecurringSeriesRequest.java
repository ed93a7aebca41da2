/*
 * Describes an edit to a prescheduled recurring series. The asker, city and client details go to
 * BaseRequest2, and this class adds the edited series ride and the edit_all flag. Jackson reads
 * and writes both under the same snake_case keys.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;

public class EditRecurringSeriesRequest extends BaseRequest2{

    private PrescheduledRecurringSeriesRide mPrescheduledRecurringSeriesRide;
    /**
     * Boxed Boolean, so it can be null as well as true or false. The getter returns it unchanged,
     * so callers that unbox it must handle null.
     */
    private Boolean mEditAll;

    @JsonCreator
    public EditRecurringSeriesRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                      @JsonProperty("city_id") Long cityId,
                                      @JsonProperty("prescheduled_recurring_series_ride") PrescheduledRecurringSeriesRide prescheduledRecurringSeriesRide,
                                      @JsonProperty("edit_all") Boolean editAll,
                                      @JsonProperty("client_details") ClientInfo clientDetails) {
        // The parent takes city before client details, in a different order from the JSON
        // parameters of this constructor.
        super(whosAsking, cityId, clientDetails);

        mPrescheduledRecurringSeriesRide = prescheduledRecurringSeriesRide;
        mEditAll = editAll;
    }

    @JsonProperty("edit_all")
    public Boolean getEditAll() {
        return mEditAll;
    }

    @JsonProperty("prescheduled_recurring_series_ride")
    public PrescheduledRecurringSeriesRide getPrescheduledRecurringSeriesRide() {
        return mPrescheduledRecurringSeriesRide;
    }
}
