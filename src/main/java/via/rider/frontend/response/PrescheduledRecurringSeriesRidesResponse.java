/*
 * Holds the list view of recurring series and their rides. It adds an optional pricing message, a
 * time-format message, display-status entries and a flag for disabling the edit-ride button.
 * Values come in through the creator constructor; several are marked nullable in comments and stay
 * null when their keys are missing.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.frontend.response.BaseResponse;

public class PrescheduledRecurringSeriesRidesResponse extends BaseResponse {

    private  List<PrescheduledRecurringSeries> mPrescheduledRecurringSeries;
    private  List<PrescheduledRecurringSeriesRide> mPrescheduledRecurringSeriesRides;
    private  String mPricingMessage; // nullable

    /**
     * The field's annotations name the property and tell Jackson to leave time_format_message out
     * of serialized output whenever it is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("time_format_message")
    private String mTimeFormatMessage; // nullable

    private final  List<DisplayStatusInfo> mDisplayStatusInfoList; // nullable
    /**
     * Primitive, so under Jackson's default settings a missing disabled_edit_ride_button key gives
     * false.
     */
    private final boolean mDisabledEditRideButton;


    @JsonCreator
    public PrescheduledRecurringSeriesRidesResponse(@JsonProperty("uuid") String uuid,
                                                    @JsonProperty("prescheduled_recurring_series") List<PrescheduledRecurringSeries> prescheduledRecurringSeries,
                                                    @JsonProperty("prescheduled_recurring_series_rides") List<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides,
                                                    @JsonProperty("pricing_message") String pricingMessage,
                                                    @JsonProperty("time_format_message") String timeFormatMessage,
                                                    @JsonProperty("display_status_info") List<DisplayStatusInfo> displayStatusInfoList,
                                                    @JsonProperty("disabled_edit_ride_button") boolean disabledEditRideButton){
        super(uuid);
        mPrescheduledRecurringSeries = prescheduledRecurringSeries;
        mPrescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
        mPricingMessage = pricingMessage;
        mTimeFormatMessage = timeFormatMessage;
        mDisplayStatusInfoList = displayStatusInfoList;
        mDisabledEditRideButton = disabledEditRideButton;
    }

    public List<DisplayStatusInfo> getDisplayStatusInfoList() {
        return mDisplayStatusInfoList;
    }

    @JsonProperty("prescheduled_recurring_series")
    public List<PrescheduledRecurringSeries> getPrescheduledRecurringSeries() {
        return mPrescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series_rides")
    public List<PrescheduledRecurringSeriesRide> getPrescheduledRecurringSeriesRides() {
        return mPrescheduledRecurringSeriesRides;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }

    /**
     * No annotation here; the property name comes from the annotated field.
     */
    public String getTimeFormatMessage(){
        return mTimeFormatMessage;
    }

    /**
     * Not a get or is method, so Jackson does not pick it up as a property when serializing.
     */
    public boolean shouldDisableEditRideButton() {
        return mDisabledEditRideButton;
    }
}
