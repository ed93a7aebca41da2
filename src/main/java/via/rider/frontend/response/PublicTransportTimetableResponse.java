/*
 * Wraps a public-transport timetable reply: the timetable entries, the timezone they belong to,
 * and the texts shown for picking a departure, pickup or dropoff. The Jackson constructor sets
 * every value except mSourceApi. That field has no constructor parameter, so Jackson can fill it
 * only through its field annotation, after construction. isEmpty gives callers a single check for
 * a missing or empty timetable.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import via.rider.frontend.entity.ride.ScheduleBanner;
import via.rider.infra.frontend.response.BaseResponse;

public class PublicTransportTimetableResponse extends BaseResponse {

    @JsonProperty("departure_message")
    private String mDepartureMessage;

    /**
     * Not a constructor parameter; the only assignment is Jackson's binding of the source_api key
     * through this annotation.
     */
    @JsonProperty("source_api")
    private String mSourceApi;

    @JsonProperty("selection_instructions")
    private String mSelectionInstructions;


    public String getDepartureMessage() {
        return mDepartureMessage;
    }

    /**
     * Read from timetable_pickup_action_text and, in the next field,
     * timetable_dropoff_action_text; these JSON names appear only on the constructor parameters.
     */
    private final String mPickupActionText;

    private final String mDropoffActionText;

    public String getDropoffActionText() {
        return mDropoffActionText;
    }

    public String getPickupActionText() {
        return mPickupActionText;
    }

    @JsonProperty("timetable_entries")
    private ArrayList<ScheduleBanner> mItems;

    @JsonProperty("timezone")
    private String mTimezone;

    @JsonCreator
    public PublicTransportTimetableResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("selection_instructions") String selectionInstructions,
            @JsonProperty("departure_message") String departureMessage,
            @JsonProperty("timetable_entries") ArrayList<ScheduleBanner> items,
            @JsonProperty("timezone") String timezone,
            @JsonProperty("timetable_pickup_action_text") String pickupActionText,
            @JsonProperty("timetable_dropoff_action_text") String dropoffActionText
    ) {
        super(uuid);
        mSelectionInstructions = selectionInstructions;
        mDepartureMessage = departureMessage;
        mItems = items;
        mTimezone = timezone;
        mPickupActionText = pickupActionText;
        mDropoffActionText = dropoffActionText;
    }

    /**
     * Returns the stored list itself, which is null when the timetable_entries key was absent;
     * call isEmpty first to cover both null and empty.
     */
    public ArrayList<ScheduleBanner> getItems() {
        return mItems;
    }

    public String getSelectionInstructions() {
        return mSelectionInstructions;
    }

    public String getSourceApi() {
        return mSourceApi;
    }

    /**
     * Returned as the raw string from the timezone key; nothing here parses or checks it.
     */
    public String getTimezone() {
        return mTimezone;
    }

    /**
     * True for both a null list and a list with zero entries. For example, a reply without
     * timetable_entries gives true, and a reply with one entry gives false.
     */
    public boolean isEmpty() {
        return mItems == null || mItems.isEmpty();
    }
}
