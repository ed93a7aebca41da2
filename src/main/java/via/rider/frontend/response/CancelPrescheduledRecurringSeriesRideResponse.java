/*
 * Carries the server's state after a prescheduled or recurring ride is cancelled: a cancelled
 * flag, the series and rides lists, display status entries, a pricing text and an edit-button
 * switch. Jackson fills every field once through the creator constructor. Each getter carries the
 * same key, so writing the object back yields the same JSON names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to cancelling a prescheduled ride or series: whether it was cancelled and the rider's series and rides as they now are.
 */
public class CancelPrescheduledRecurringSeriesRideResponse extends BaseResponse {

    /**
     * This is a boxed Boolean, so it is null when the cancelled key is absent. Callers must tell
     * null apart from false, because unboxing a null here throws NullPointerException.
     */
    private final Boolean cancelled;
    /**
     * The lists are stored as the deserializer hands them over, not copied, so a change made
     * through a getter shows in this object.
     */
    private final List<PrescheduledRecurringSeries> prescheduledRecurringSeries;
    private final List<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides;
    private final List<DisplayStatusInfo> displayStatusInfoList;
    private final String pricingMessage;
    /**
     * Unlike cancelled, this is a primitive boolean. Under Jackson's default settings an absent
     * disable_edit_ride_button key yields false, so a missing key reads the same as an explicit
     * false.
     */
    private final boolean disableEditRideButton;

    @JsonCreator
    public CancelPrescheduledRecurringSeriesRideResponse(@JsonProperty("uuid") String uuid,
                                                         @JsonProperty("cancelled") Boolean cancelled,
                                                         @JsonProperty("prescheduled_recurring_series") List<PrescheduledRecurringSeries> prescheduledRecurringSeries,
                                                         @JsonProperty("prescheduled_recurring_series_rides") List<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides,
                                                         @JsonProperty("display_status_info") List<DisplayStatusInfo> displayStatusInfoList,
                                                         @JsonProperty("pricing_message") String pricingMessage,
                                                         @JsonProperty("disable_edit_ride_button") boolean disableEditRideButton) {
        super(uuid);
        this.cancelled = cancelled;
        this.prescheduledRecurringSeries = prescheduledRecurringSeries;
        this.prescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
        this.displayStatusInfoList = displayStatusInfoList;
        this.pricingMessage = pricingMessage;
        this.disableEditRideButton = disableEditRideButton;
    }

    @JsonProperty("cancelled")
    public Boolean getCancelled() {
        return cancelled;
    }

    @JsonProperty("prescheduled_recurring_series")
    public List<PrescheduledRecurringSeries> getPrescheduledRecurringSeries() {
        return prescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series_rides")
    public List<PrescheduledRecurringSeriesRide> getPrescheduledRecurringSeriesRides() {
        return prescheduledRecurringSeriesRides;
    }

    @JsonProperty("display_status_info")
    public List<DisplayStatusInfo> getDisplayStatusInfoList() {
        return displayStatusInfoList;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return pricingMessage;
    }

    /**
     * The getter is named shouldDisable... rather than get..., so this annotation is what ties it
     * to the disable_edit_ride_button key when serializing.
     */
    @JsonProperty("disable_edit_ride_button")
    public boolean shouldDisableEditRideButton() {
        return disableEditRideButton;
    }
}
