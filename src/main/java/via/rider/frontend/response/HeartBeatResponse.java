/*
 * Carries the heartbeat reply: current and pending ride state, prescheduled rides, pricing, app
 * and account commands, boarding and support data, and inter-modal data. Jackson builds it only
 * through the creator constructor and matches each JSON key to a parameter by name, so parameter
 * order does not matter to parsing but does matter to direct callers. Each field is set once
 * there, and no setters exist. The @JsonProperty getters write the same snake_case keys back when
 * the object is serialized.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.PassengerCountChangeInfo;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RiderBoardingPass;
import via.rider.frontend.entity.ride.TaboolaNewsfeedConfig;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.misc.AppRelatedCommands;
import via.rider.infra.frontend.response.BaseResponse;

public class HeartBeatResponse extends BaseResponse implements Serializable {


    /**
     * Elements are typed as Object, so Jackson binds each JSON object in the list as a Map and
     * each scalar as its plain Java value, not as a ride class.
     */
    private List<Object> prescheduledRides;

    @JsonProperty("current_ride_details")
    @Nullable
    public RideDetails getCurrentRideDetails() {
        return currentRideDetails;
    }

    private RideDetails currentRideDetails;

    @JsonProperty("inter_modal_data")
    @Nullable
    public InterModalData getInterModalData() {
        return interModalData;
    }

    /**
     * Final, so it can only be assigned in the constructor; a missing inter_modal_data key leaves
     * it null.
     */
    @Nullable
    private final InterModalData interModalData;


    @JsonProperty("prescheduled_rides")
    public List<Object> getPrescheduledRides() {
        return prescheduledRides;
    }


    @JsonProperty("app_commands")
    public AppRelatedCommands getAppCommands() {
        return appCommands;
    }

    private AppRelatedCommands appCommands;

    @JsonProperty("account_commands")
    public RiderAccountRelatedCommands getAccountCommands() {
        return accountCommands;
    }

    private RiderAccountRelatedCommands accountCommands;

    @JsonProperty("pricing_breakdown")
    public PricingBreakdown getPricingBreakDown() {
        return pricingBreakDown;
    }

    private final PricingBreakdown pricingBreakDown;

    @JsonProperty("pending_ride_status")
    public RideStatus getPendingRideStatus() {
        return pendingRideStatus;
    }

    private RideStatus pendingRideStatus;

    @JsonProperty("no_available_driver_message")
    public String getNoAvailableDriverMessage() {
        return noAvailableDriverMessage;
    }

    private String noAvailableDriverMessage;

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    /**
     * Boxed Long, so an absent proposal_id stays null instead of becoming 0; the same holds for
     * the other Long and Integer fields, such as the feedback ride and the prescheduled ride
     * count.
     */
    private Long proposalId;

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    private RideSupplier rideSupplier;

    @JsonProperty("long_eta_diff_msg")
    public String getLongEtaDissMsg() {
        return mLongEtaDissMsg;
    }

    private String mLongEtaDissMsg;

    @JsonProperty("prescheduled_rides_count")
    public Integer getPrescheduledRidesCount() {
        return mPrescheduledRidesCount;
    }

    private Integer mPrescheduledRidesCount;

    @JsonProperty("feedback_ride")
    public Long getFeedbackRide() {return mFeedbackRide; }

    private Long mFeedbackRide;

    @JsonProperty("route_identifier")
    public String getRouteIdentifier() {return mRouteIdentifier; }

    private String mRouteIdentifier;

    @JsonProperty("boarding_pass")
    public RiderBoardingPass getBoardingPass() {return boardingPass; }

    private RiderBoardingPass boardingPass;

    @JsonProperty("passenger_count_change")
    @Nullable
    public PassengerCountChangeInfo getPassengerCountChangeInfo() {return passengerCountChangeInfo; }

    private PassengerCountChangeInfo passengerCountChangeInfo;

    @JsonProperty("trip_support")
    public TripSupport getTripSupport() {return mTripSupport; }

    private TripSupport mTripSupport;

    @JsonProperty("taboola_newsfeed")
    public TaboolaNewsfeedConfig getTaboolaNewsfeedConfig() {return null; }

    @JsonProperty("active_persona_id")
    @Nullable
    public Long getActivePersonaId() {
        return mActivePersonaId;
    }

    /**
     * Final like interModalData and pricingBreakDown, so the constructor must assign it.
     */
    private final Long mActivePersonaId;

    /**
     * Calls super(uuid) first, as Java requires, then copies each argument into its field as
     * given, with no null checks and no copy of the list.
     */
    @JsonCreator
    public HeartBeatResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("current_ride_details") RideDetails currentRideDetails,
                             @JsonProperty("prescheduled_rides") List<Object> prescheduledRides,
                             @JsonProperty("app_commands") AppRelatedCommands appCommands,
                             @JsonProperty("account_commands") RiderAccountRelatedCommands accountCommands,
                             @JsonProperty("pricing_breakdown") PricingBreakdown pricingBreakDown,
                             @JsonProperty("pending_ride_status") RideStatus pendingRideStatus,
                             @JsonProperty("no_available_driver_message") String noAvailableDriverMessage,
                             @JsonProperty("proposal_id") Long proposalId,
                             @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                             @JsonProperty("long_eta_diff_msg") String longEtaDiffMsg,
                             @JsonProperty("prescheduled_rides_count") Integer prescheduledRidesCount,
                             @JsonProperty("feedback_ride") Long feedbackRide,
                             @JsonProperty("route_identifier") String routeIdentifier,
                             @JsonProperty("boarding_pass") RiderBoardingPass boardingPass,
                             @JsonProperty("passenger_count_change") PassengerCountChangeInfo passengerCountChangeInfo,
                             @JsonProperty("trip_support") TripSupport tripSupport,
                             @JsonProperty("taboola_newsfeed") TaboolaNewsfeedConfig taboolaNewsfeedConfig,
                             @JsonProperty("active_persona_id") Long mActivePersonaId,
                             @JsonProperty("inter_modal_data") @Nullable InterModalData interModalData) {
        super(uuid);
        this.prescheduledRides = prescheduledRides;
        this.currentRideDetails = currentRideDetails;
        this.appCommands = appCommands;
        this.accountCommands = accountCommands;
        this.pricingBreakDown = pricingBreakDown;
        this.pendingRideStatus = pendingRideStatus;
        this.noAvailableDriverMessage = noAvailableDriverMessage;
        this.proposalId = proposalId;
        this.rideSupplier = rideSupplier;
        this.mLongEtaDissMsg = longEtaDiffMsg;
        this.mPrescheduledRidesCount = prescheduledRidesCount;
        this.mFeedbackRide = feedbackRide;
        this.mRouteIdentifier = routeIdentifier;
        this.boardingPass = boardingPass;
        this.passengerCountChangeInfo = passengerCountChangeInfo;
        this.mTripSupport = tripSupport;
        // The parameter shares its name with the field, so the this. prefix is what reaches the
        // field; without it the final field would stay unassigned and the class would not compile.
        this.mActivePersonaId = mActivePersonaId;
        this.interModalData = interModalData;
    }
}
