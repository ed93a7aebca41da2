/*
 * Collects what is needed to set up a recurring series of prescheduled rides: per-ride details,
 * series details, an end timestamp, a series expiration timestamp, and optional pickup and dropoff
 * notes. These travel with the shared asker, city and client fields. Each value is set once in the
 * constructor and exposed through a getter whose JSON key matches the creator parameter, so the
 * request reads and writes the same shape.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;

/**
 * Request carrying a prescheduled recurring ride series.
 */
public class PrescheduledRecurringSeriesRequest extends BaseRequest2 {

    private PrescheduledRecurringSeriesRideDetails mPrescheduledRecurringSeriesRideDetails;
    private PrescheduledRecurringSeriesDetails mPrescheduledRecurringSeriesDetails;
    /**
     * Both timestamps are boxed Longs, so either one may be null. No relation between the end time
     * and the expiration time is checked here.
     */
    private Long mEndTs;
    private final Long mSeriesExpirationTs;
    /**
     * Unlike whos_asking in the superclass, the two note fields carry no NON_NULL rule of their
     * own.
     */
    private final String mPickupNotes;
    private final String mDropoffNotes;
    @JsonCreator
    public PrescheduledRecurringSeriesRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                                              @JsonProperty("city_id") Long cityId,
                                              @JsonProperty("prescheduled_recurring_series_ride_details") PrescheduledRecurringSeriesRideDetails prescheduledRecurringSeriesRideDetails,
                                              @JsonProperty("prescheduled_recurring_series_details") PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails,
                                              @JsonProperty("end_date_timestamp") Long endTs,
                                              @JsonProperty("series_expiration_ts") Long seriesExpirationTs,
                                              @JsonProperty("client_details") ClientInfo clientInfo,
                                              @JsonProperty("pickup_notes") String pickupNotes,
                                              @JsonProperty("dropoff_notes") String dropoffNotes)
    {
        // The superclass takes the city before the client details, while this constructor receives
        // client details as its seventh argument, so the values are reordered here.
        super(whoAmI, cityId, clientInfo);
        mPrescheduledRecurringSeriesRideDetails = prescheduledRecurringSeriesRideDetails;
        mPrescheduledRecurringSeriesDetails = prescheduledRecurringSeriesDetails;
        mEndTs = endTs;
        mSeriesExpirationTs = seriesExpirationTs;
        mPickupNotes = pickupNotes;
        mDropoffNotes = dropoffNotes;
    }

    @JsonProperty("dropoff_notes")
    public String getDropoffNotes() {
        return mDropoffNotes;
    }

    @JsonProperty("end_date_timestamp")
    public Long getEndTs() {
        return mEndTs;
    }

    @JsonProperty("pickup_notes")
    public String getPickupNotes() {
        return mPickupNotes;
    }

    @JsonProperty("prescheduled_recurring_series_details")
    public PrescheduledRecurringSeriesDetails getPrescheduledRecurringSeriesDetails() {
        return mPrescheduledRecurringSeriesDetails;
    }

    @JsonProperty("prescheduled_recurring_series_ride_details")
    public PrescheduledRecurringSeriesRideDetails getPrescheduledRecurringSeriesRideDetails() {
        return mPrescheduledRecurringSeriesRideDetails;
    }

    @JsonProperty("series_expiration_ts")
    public Long getSeriesExpirationTs() {
        return mSeriesExpirationTs;
    }
}
