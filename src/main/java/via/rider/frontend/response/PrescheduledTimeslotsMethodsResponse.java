/*
 * Immutable Jackson model of two lists, read from "booking_types" and
 * "supported_timeslots_methods". Booking types are typed as BookingTypeEnum and converted by
 * Jackson, while the timeslot methods stay raw strings.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * How rides can be booked in the city (now, prescheduled...) and the timeslot methods offered.
 */
public class PrescheduledTimeslotsMethodsResponse extends BaseResponse {

    /**
     * Each element is converted into a BookingTypeEnum value during parsing, unlike the string
     * list beside it. Null when "booking_types" is absent.
     */
    private final List<BookingTypeEnum> bookingTypes;
    /**
     * Raw strings, so this list rejects no value at parse time and keeps entries exactly as sent.
     * Null when the key is absent.
     */
    private final List<String> supportedTimeslotsMethods;

    @JsonCreator
    public PrescheduledTimeslotsMethodsResponse(@JsonProperty("uuid") String uuid,
                                                @JsonProperty("booking_types") List<BookingTypeEnum> bookingTypes,
                                                @JsonProperty("supported_timeslots_methods") List<String> supportedTimeslotsMethods) {
        super(uuid);
        this.bookingTypes = bookingTypes;
        this.supportedTimeslotsMethods = supportedTimeslotsMethods;
    }

    @JsonProperty("booking_types")
    public List<BookingTypeEnum> getBookingTypes() {
        return bookingTypes;
    }

    @JsonProperty("supported_timeslots_methods")
    public List<String> getSupportedTimeslotsMethods() {
        return supportedTimeslotsMethods;
    }
}
