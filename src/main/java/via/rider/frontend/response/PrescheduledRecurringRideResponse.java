/*
 * Carries the reply for a prescheduled recurring ride: the series, its individual rides, and the
 * texts for the title, message and buttons. It also holds the confirmation type, the pickup and
 * dropoff time windows, and whether the ride is pending assignment. Jackson fills every field
 * through the creator constructor by JSON key, and the getters only read them back. The class is
 * Serializable, so it can go through Java serialization as long as the nested types allow it.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.frontend.response.BaseResponse;

public class PrescheduledRecurringRideResponse extends BaseResponse implements Serializable {


    private  PrescheduledRecurringSeries mPrescheduledRecurringSeries;
    /**
     * Declared as ArrayList rather than List, so Jackson binds the JSON array straight into an
     * ArrayList and callers get that concrete type.
     */
    private  ArrayList<PrescheduledRecurringSeriesRide> mPrescheduledRecurringSeriesRides;
    private  String mTitle;
    private  String mResponseButtonText;
    private  String mBookReturnButtonText;
    private  String mResponseMessage;
    private  PrescheduledConfirmationType mConfirmationType;
    /**
     * The four window bounds are boxed Long values, so a missing timestamp key leaves its field
     * null instead of 0; callers should check each one before unboxing.
     */
    private  Long mPickupStartTimestamp;
    private  Long mPickupEndTimestamp;
    private  Long mDropoffStartTimestamp;
    private  Long mDropoffEndTimestamp;
    /**
     * The only final field, and a primitive, so the constructor always sets it; under Jackson's
     * default settings it reads false when pending_for_assignment is absent.
     */
    private  final boolean mPendingForAssignment;

    @JsonCreator
    public PrescheduledRecurringRideResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("prescheduled_recurring_series") PrescheduledRecurringSeries prescheduledRecurringSeries,
                                @JsonProperty("prescheduled_recurring_series_rides") ArrayList<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides,
                                @JsonProperty("title") String title,
                                @JsonProperty("response_button_text") String responseButtonText,
                                @JsonProperty("book_return_button_text") String bookReturnButtonText,
                                @JsonProperty("response_message") String responseMessage,
                                @JsonProperty("confirmation_type") PrescheduledConfirmationType confirmationType,
                                @JsonProperty("pickup_start_timestamp") Long pickupStartTimestamp,
                                @JsonProperty("pickup_end_timestamp") Long pickupEndTimestamp,
                                @JsonProperty("dropoff_start_timestamp") Long dropoffStartTimestamp,
                                @JsonProperty("dropoff_end_timestamp") Long dropoffEndTimestamp,
                                @JsonProperty("pending_for_assignment") boolean pendingForAssignment){
        super(uuid);
        mPrescheduledRecurringSeries = prescheduledRecurringSeries;
        mPrescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
        mTitle = title;
        mResponseButtonText = responseButtonText;
        mBookReturnButtonText = bookReturnButtonText;
        mResponseMessage = responseMessage;
        mConfirmationType = confirmationType;
        // Start and end are stored as received; the constructor does not check that a start comes
        // before its end.
        mPickupStartTimestamp= pickupStartTimestamp;
        mPickupEndTimestamp = pickupEndTimestamp;
        mDropoffStartTimestamp = dropoffStartTimestamp;
        mDropoffEndTimestamp =dropoffEndTimestamp;
        mPendingForAssignment = pendingForAssignment;

    }


    @JsonProperty("book_return_button_text")
    @Nullable
    public String getBookReturnButtonText() {
        return mBookReturnButtonText;
    }

    @JsonProperty("confirmation_type")
    public PrescheduledConfirmationType getConfirmationType() {
        return mConfirmationType;
    }

    @JsonProperty("dropoff_end_timestamp")
    public Long getDropoffEndTimestamp() {
        return mDropoffEndTimestamp;
    }

    @JsonProperty("dropoff_start_timestamp")
    public Long getDropoffStartTimestamp() {
        return mDropoffStartTimestamp;
    }

    @JsonProperty("pickup_end_timestamp")
    public Long getPickupEndTimestamp() {
        return mPickupEndTimestamp;
    }

    @JsonProperty("pickup_start_timestamp")
    public Long getPickupStartTimestamp() {
        return mPickupStartTimestamp;
    }

    @JsonProperty("prescheduled_recurring_series")
    public PrescheduledRecurringSeries getPrescheduledRecurringSeries() {
        return mPrescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series_rides")
    public ArrayList<PrescheduledRecurringSeriesRide> getPrescheduledRecurringSeriesRides() {
        return mPrescheduledRecurringSeriesRides;
    }

    @JsonProperty("response_button_text")
    public String getResponseButtonText() {
        return mResponseButtonText;
    }

    @JsonProperty("response_message")
    public String getResponseMessage() {
        return mResponseMessage;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    public boolean isPendingForAssignment() {
        return mPendingForAssignment;
    }

}
