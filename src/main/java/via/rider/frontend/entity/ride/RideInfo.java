/*
 * Carries what rider-side code reads about one ride: ids and passenger count, van and driver
 * details, endpoints and pickup and dropoff tasks, cost figures with preformatted strings,
 * street-view hints, booking and no-show texts, recurrence and a pickup window. Jackson fills it
 * through the single creator constructor, and the getters map back to the same keys. Most fields
 * are final; only duration and timeDisplayType have setters, so those are the only values the
 * class lets callers change after construction. Java serialization of an instance needs its nested
 * types to be serializable as well.
 */
package via.rider.frontend.entity.ride;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.driver.DriverInfo;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.van.VanInfo;

/**
 * An entity that represents a ride's details for the rider.
 */
public class RideInfo implements Serializable {

    /**
     * Ids are boxed Long, so a missing key leaves them null; compare them with equals rather than
     * ==, because boxed values outside the small cached range are distinct objects.
     */
    private final Long riderId;
    private final Long driverId;
    private final Long vanId;
    /**
     * Read from the key n_passengers, not passengers; boxed, so an absent key means null, not
     * zero.
     */
    private final Integer passengers;
    private final VanInfo vanInfo;
    private final DriverInfo driverInfo;
    private final UserVisibleLocation origin;
    private final UserVisibleLocation destination;
    @Nullable
    private final RideTask pickup;
    @Nullable
    private final RideTask dropoff;
    /**
     * rideCost and rideCostAsString come from separate keys; nothing here derives one from the
     * other, so a change to one is not reflected in the other.
     */
    private final Integer rideCost;
    private final String rideCostAsString;
    private final String buyMoreCredit;
    private final String tollRoadText;
    private final String rideCostDescription;
    /**
     * Not final, but within this class assigned only in the constructor.
     */
    private PersonalMeter personalMeter;
    /**
     * The street-view flag is a primitive, so with Jackson defaults a missing key gives false,
     * while heading, latitude and longitude are boxed Double and stay null when absent.
     */
    private final boolean mShowGsvInBoardingPass;
    private final Double mGsvHeading;
    private final Double mGsvLat;
    private final Double mGsvLng;
    private boolean mShowTipping;
    /**
     * A primitive boolean whose getter uses the get prefix rather than is; the explicit key on
     * that getter keeps the serialized name right.
     */
    private final boolean shouldShowBookingConfirmation;
    private final String bookingPickupHeader;
    private final String bookingEtaHeader;
    private final String bookingCostHeader;
    /**
     * Boxed Integer, so null when seconds_to_no_show is absent; check before doing arithmetic with
     * it.
     */
    private final Integer secondsToNoShow;
    private final String header;
    private final String nearStartPointText;
    private final String nearEndPointText;
    /**
     * May be null; getDriverState returns it unchanged.
     */
    @Nullable
    private final DriverState driverState;
    private final PublicTransportInfo publicTransportInfo;
    /**
     * Primitive, so a missing show_walk_to_destination key gives false under Jackson's default
     * settings.
     */
    private final boolean showWalkToDestination;
    /**
     * Like rideCost, the original price is stored twice, as a number and as its own string, with
     * no link between them.
     */
    private final Integer mOriginalPrice;
    private final String mOriginalPriceAsString;
    private String cancelRideButtonText;
    private String boardRideButtonText;
    /**
     * frequencyStr and the frequency list come from separate keys; the list reference is kept as
     * passed in, so changes made to it through getFrequency or by its creator show up in this
     * object.
     */
    private final String frequencyStr;
    private final List<FrequencyType> frequency;
    /**
     * Starts from the JSON value but can be replaced through setTimeDisplayType, so it may no
     * longer match what was deserialized.
     */
    @Nullable private TimeDisplayType timeDisplayType;
    /**
     * Pickup window bounds as boxed Long; either may be null, and no check here enforces that
     * start comes before end.
     */
    private final Long pickupStartTs;
    private final Long pickupEndTs;

    private final String title;
    /**
     * Not final because setDuration replaces it after construction.
     */
    private String duration;


    /**
     * Jackson binds each parameter by its key, so adding a JSON value means adding a parameter, a
     * field, an assignment and a getter with the same key. A missing key gives null for object
     * types and, with default settings, false for the boolean parameters.
     */
    @JsonCreator
    public RideInfo(@JsonProperty("rider_id") Long riderId,
                    @JsonProperty("driver_id") Long driverId,
                    @JsonProperty("van_id") Long vanId,
                    @JsonProperty("n_passengers") Integer passengers,
                    @JsonProperty("van_info") VanInfo vanInfo,
                    @JsonProperty("driver_info") DriverInfo driverInfo,
                    @JsonProperty("origin") UserVisibleLocation origin,
                    @JsonProperty("destination") UserVisibleLocation destination,
                    @JsonProperty("pickup") RideTask pickup,
                    @JsonProperty("dropoff") RideTask dropoff,
                    @JsonProperty("ride_cost") Integer rideCost,
                    @JsonProperty("ride_cost_str") String rideCostAsString,
                    @JsonProperty("buy_more_credit_str") String buyMoreCredit,
                    @JsonProperty("toll_road_text") String tollRoadText,
                    @JsonProperty("ride_cost_description") String rideCostDescription,
                    @JsonProperty("personal_meter") PersonalMeter personalMeter,
                    @JsonProperty("show_gsv_in_boarding_pass") boolean showGsvInBoardingPass,
                    @JsonProperty("gsv_heading") Double gsvHeading,
                    @JsonProperty("gsv_lat") Double gsvLat,
                    @JsonProperty("gsv_lng") Double gsvLng,
                    @JsonProperty("show_tipping") boolean showTipping,
                    @JsonProperty("should_show_booking_confirmation") boolean shouldShowBookingConfirmation,
                    @JsonProperty("booking_pickup_header") String bookingPickupHeader,
                    @JsonProperty("booking_eta_header") String bookingEtaHeader,
                    @JsonProperty("booking_cost_header") String bookingCostHeader,
                    @JsonProperty("seconds_to_no_show") Integer secondsToNoShow,
                    @JsonProperty("header") String header,
                    @JsonProperty("driver_state") DriverState driverState,
                    @JsonProperty("near_start_point_text") String nearStartPointText,
                    @JsonProperty("near_end_point_text") String nearEndPointText,
                    @JsonProperty("public_transport_info") PublicTransportInfo publicTransportInfo,
                    @JsonProperty("show_walk_to_destination") boolean showWalkToDestination,
                    @JsonProperty("original_price") Integer originalPrice,
                    @JsonProperty("original_price_str") String originalPriceAsString,
                    @JsonProperty("cancel_ride_button_text") String cancelRideButtonText,
                    @JsonProperty("board_ride_button_text") String boardRideButtonText,
                    @JsonProperty("frequency_str") String frequencyStr,
                    @JsonProperty("frequency") List<FrequencyType> frequency,
                    @JsonProperty("time_display_type") TimeDisplayType timeDisplayType,
                    @JsonProperty("pickup_start_ts") Long pickupStartTs,
                    @JsonProperty("pickup_end_ts") Long pickupEndTs,
                    @JsonProperty("title") String title,
                    @JsonProperty("duration") String duration) {
        // Each argument is stored as received with no null check and no copy, so nested objects
        // and the frequency list are shared with whoever built this instance.
        this.riderId = riderId;
        this.driverId = driverId;
        this.vanId = vanId;
        this.passengers = passengers;
        this.vanInfo = vanInfo;
        this.driverInfo = driverInfo;
        this.origin = origin;
        this.destination = destination;
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.rideCost = rideCost;
        this.rideCostAsString = rideCostAsString;
        this.buyMoreCredit = buyMoreCredit;
        this.tollRoadText = tollRoadText;
        this.rideCostDescription = rideCostDescription;
        this.personalMeter = personalMeter;
        this.mShowGsvInBoardingPass = showGsvInBoardingPass;
        this.mGsvHeading = gsvHeading;
        this.mGsvLat = gsvLat;
        this.mGsvLng = gsvLng;
        this.mShowTipping = showTipping;
        this.shouldShowBookingConfirmation = shouldShowBookingConfirmation;
        this.bookingPickupHeader = bookingPickupHeader;
        this.bookingEtaHeader = bookingEtaHeader;
        this.bookingCostHeader = bookingCostHeader;
        this.secondsToNoShow = secondsToNoShow;
        this.header = header;
        this.nearStartPointText = nearStartPointText;
        this.nearEndPointText = nearEndPointText;
        this.driverState = driverState;
        this.publicTransportInfo = publicTransportInfo;
        this.showWalkToDestination = showWalkToDestination;
        this.mOriginalPrice = originalPrice;
        this.mOriginalPriceAsString = originalPriceAsString;
        this.cancelRideButtonText = cancelRideButtonText;
        this.boardRideButtonText = boardRideButtonText;
        this.frequencyStr = frequencyStr;
        this.frequency = frequency;
        this.timeDisplayType = timeDisplayType;
        this.pickupStartTs = pickupStartTs;
        this.pickupEndTs = pickupEndTs;
        this.title = title;
        this.duration = duration;
    }

    @JsonProperty("board_ride_button_text")
    public String getBoardRideButtonText() {
        return boardRideButtonText;
    }

    @JsonProperty("booking_cost_header")
    public String getBookingCostHeader() {
        return bookingCostHeader;
    }

    @JsonProperty("booking_eta_header")
    public String getBookingEtaHeader() {
        return bookingEtaHeader;
    }

    @JsonProperty("booking_pickup_header")
    public String getBookingPickupHeader() {
        return bookingPickupHeader;
    }

    @JsonProperty("buy_more_credit_str")
    public String getBuyMoreCredit() {
        return buyMoreCredit;
    }

    @JsonProperty("cancel_ride_button_text")
    public String getCancelRideButtonText() {
        return cancelRideButtonText;
    }

    @JsonProperty("destination")
    public UserVisibleLocation getDestination() {
        return destination;
    }

    @JsonProperty("driver_id")
    public Long getDriverId() {
        return driverId;
    }

    @JsonProperty("driver_info")
    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    @JsonProperty("driver_state")
    @Nullable
    public DriverState getDriverState() {
        return driverState;
    }

    /**
     * Same contract as getPickup: may return null for a ride without a dropoff task.
     */
    @JsonProperty("dropoff")
    @Nullable
    public RideTask getDropoff() { return dropoff; };

    /**
     * Returns the deserialized value until setDuration replaces it.
     */
    @JsonProperty("duration")
    public String getDuration() {
        return duration;
    }

    /**
     * Returns the stored list itself, not a copy, or null when the key was absent.
     */
    @JsonProperty("frequency")
    @Nullable
    public List<FrequencyType> getFrequency() {
        return frequency;
    }

    @JsonProperty("frequency_str")
    @Nullable
    public String getFrequencyStr() {
        return frequencyStr;
    }

    @JsonProperty("gsv_heading")
    public Double getGsvHeading() {
        return mGsvHeading;
    }

    @JsonProperty("gsv_lat")
    public Double getGsvLat() {
        return mGsvLat;
    }

    @JsonProperty("gsv_lng")
    public Double getGsvLng() {
        return mGsvLng;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("near_end_point_text")
    public String getNearEndPointText() {
        return nearEndPointText;
    }

    @JsonProperty("near_start_point_text")
    public String getNearStartPointText() {
        return nearStartPointText;
    }

    @JsonProperty("origin")
    public UserVisibleLocation getOrigin() {
        return origin;
    }

    @JsonProperty("original_price")
    public Integer getOriginalPrice() {
        return mOriginalPrice;
    }

    @JsonProperty("original_price_str")
    public String getOriginalPriceAsString() {
        return mOriginalPriceAsString;
    }

    @JsonProperty("n_passengers")
    public Integer getPassengers() {
        return passengers;
    }

    @JsonProperty("personal_meter")
    public PersonalMeter getPersonalMeter() {
        return personalMeter;
    }

    @JsonProperty("pickup")
    @Nullable
    public RideTask getPickup() {
        return pickup;
    }

    @JsonProperty("pickup_end_ts")
    public Long getPickupEndTs() {
        return pickupEndTs;
    }

    @JsonProperty("pickup_start_ts")
    public Long getPickupStartTs() {
        return pickupStartTs;
    }

    @JsonProperty("public_transport_info")
    public PublicTransportInfo getPublicTransportInfo() {
        return publicTransportInfo;
    }

    @JsonProperty("ride_cost")
    public Integer getRideCost() {
        return rideCost;
    }

    @JsonProperty("ride_cost_str")
    public String getRideCostAsString() {
        return rideCostAsString;
    }

    @JsonProperty("ride_cost_description")
    public String getRideCostDescription() {
        return rideCostDescription;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("seconds_to_no_show")
    public Integer getSecondsToNoShow() {
        return secondsToNoShow;
    }

    /**
     * The explicit key keeps the serialized name should_show_booking_confirmation; without it
     * Jackson would derive shouldShowBookingConfirmation from the getter name.
     */
    @JsonProperty("should_show_booking_confirmation")
    public boolean getShouldShowBookingConfirmation() {
        return shouldShowBookingConfirmation;
    }

    @JsonProperty("time_display_type")
    @Nullable
    public TimeDisplayType getTimeDisplayType() {
        return timeDisplayType;
    }

    /**
     * Has no annotation: Jackson derives the key title from the getter name, which matches the
     * constructor's key, so output still uses the input name.
     */
    public String getTitle() {
        return title;
    }

    @JsonProperty("toll_road_text")
    public String getTollRoadText() {
        return tollRoadText;
    }

    @JsonProperty("van_id")
    public Long getVanId() {
        return vanId;
    }

    @JsonProperty("van_info")
    public VanInfo getVanInfo() {
        return vanInfo;
    }

    @JsonProperty("show_gsv_in_boarding_pass")
    public boolean isShowGsvInBoardingPass() {
        return mShowGsvInBoardingPass;
    }

    @JsonProperty("show_tipping")
    public boolean isShowTipping() {
        return mShowTipping;
    }

    @JsonProperty("show_walk_to_destination")
    public boolean isShowWalkToDestination() {
        return showWalkToDestination;
    }

    /**
     * Replaces duration with no null or format check; since the instance may be shared, every
     * holder sees the new value.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTimeDisplayType(TimeDisplayType timeDisplayType) {
        this.timeDisplayType = timeDisplayType;
    }
}
