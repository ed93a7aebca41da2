/*
 * Jackson model of per-trip feature switches, each a boolean read in the creator and exposed by a
 * getter annotated with the same key. Several getter names differ from their keys, for example
 * enable_map_api is read by isGoogleProxyApiEnabled, so search by key when tracing a flag.
 * block_on_demand_booking is the only boxed input and its field is the only one with a declared
 * default.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TripFeatureToggle implements Serializable {
    /**
     * The field, the creator parameter and the getter all carry this one key, so Jackson treats
     * them as a single property.
     */
    @JsonProperty("show_internal_poi_overlay_on_rider_map")
    private boolean showInternalPoiOverlayOnRiderMap;

    /**
     * Declared ahead of its field; it reads preschedulingRidesV3, which the creator sets from
     * prescheduling_rides_v3.
     */
    @JsonProperty("prescheduling_rides_v3")
    public boolean getPreschedulingRidesV3() {
        return preschedulingRidesV3;
    }

    private boolean isPreschedulingRidesV2;
    private boolean isCancellingLiveRideNotAllowed;
    private boolean enableGoogleProxyApi;
    /**
     * The final fields can only be set in the creator, and the non-final ones have no setters in
     * this class, so every flag is fixed after construction.
     */
    private final boolean enablePickupAndDropoffNotes;
    private final boolean addExtraPassengersInBookingFlow;
    private boolean enablePlusOneTypes;
    private final boolean passengerCountChangeEnabled;
    private boolean supportTravelReasons;
    private boolean callPlusOneTypesOnLaunch;
    private boolean blockEditRecurringRides;
    private boolean allowTippingOptOut;
    private boolean preschedulingRidesV3;
    private final boolean enableTripStateMachine;
    private final boolean removePriceBreakdown;

    /**
     * Defaults to false and keeps that value when block_on_demand_booking is missing or null,
     * since the creator only copies a non-null value.
     */
    private boolean shouldBlockOnDemandBooking = false;

    @JsonCreator
    public TripFeatureToggle(@JsonProperty("show_internal_poi_overlay_on_rider_map") boolean showPoi,
                             @JsonProperty("prescheduling_rides_v2") boolean prescheduling,
                             @JsonProperty("prevent_riders_from_cancelling_a_live_ride") boolean cancellingLiveRideNotAllowed,
                             @JsonProperty("block_on_demand_booking") Boolean blockOnDemandBooking,
                             @JsonProperty("enable_plus_one_types") boolean enablePlusOneTypes,
                             @JsonProperty("passenger_count_change_enabled_with_plus_one_types") boolean changePassengerCount,
                             @JsonProperty("support_travel_reasons") boolean supportTravelReasons,
                             @JsonProperty("call_plus_one_types_on_launch") boolean callPlusOneTypesOnLaunch,
                             @JsonProperty("block_edit_prescheduled_recurring_rides") boolean blockEditRecurringRides,
                             @JsonProperty("allow_rider_tipping_opt_out") boolean allowTippingOptOut,
                             @JsonProperty("enable_map_api") boolean enableGoogleProxyApi,
                             @JsonProperty("prescheduling_rides_v3") boolean preschedulingRidesV3,
                             @JsonProperty("enable_pickup_and_dropoff_notes") boolean enablePickupAndDropoffNotes,
                             @JsonProperty("add_extra_passengers_in_booking_flow") boolean addExtraPassengersInBookingFlow,
                             @JsonProperty("enable_chat_driver_rider") boolean enableTripStateMachine,
                             @JsonProperty("remove_price_breakdown") boolean removePriceBreakdown) {
        // Under Jackson's default settings each primitive parameter takes false when its key is
        // absent, so an empty JSON object leaves every flag off.
        this.showInternalPoiOverlayOnRiderMap = showPoi;
        this.isPreschedulingRidesV2 = prescheduling;
        this.isCancellingLiveRideNotAllowed = cancellingLiveRideNotAllowed;
        this.enableGoogleProxyApi = enableGoogleProxyApi;
        this.enablePickupAndDropoffNotes = enablePickupAndDropoffNotes;
        this.addExtraPassengersInBookingFlow = addExtraPassengersInBookingFlow;
        // Guards the unboxing, since assigning a null Boolean to the primitive field would throw
        // NullPointerException; null leaves false, Boolean.TRUE sets true and Boolean.FALSE sets
        // false.
        if (blockOnDemandBooking != null) {
            this.shouldBlockOnDemandBooking = blockOnDemandBooking;
        }

        this.enablePlusOneTypes = enablePlusOneTypes;
        this.passengerCountChangeEnabled = changePassengerCount;
        this.supportTravelReasons = supportTravelReasons;
        this.callPlusOneTypesOnLaunch = callPlusOneTypesOnLaunch;
        this.blockEditRecurringRides = blockEditRecurringRides;
        this.allowTippingOptOut = allowTippingOptOut;
        this.preschedulingRidesV3 = preschedulingRidesV3;
        this.enableTripStateMachine = enableTripStateMachine;
        this.removePriceBreakdown = removePriceBreakdown;
    }

    @JsonProperty("add_extra_passengers_in_booking_flow")
    public boolean isAddExtraPassengersInBookingFlowEnabled() {
        return addExtraPassengersInBookingFlow;
    }

    @JsonProperty("block_edit_prescheduled_recurring_rides")
    public boolean isBlockEditRecurringRides() {
        return blockEditRecurringRides;
    }

    @JsonProperty("call_plus_one_types_on_launch")
    public boolean isCallPlusOneTypesOnLaunch() {
        return callPlusOneTypesOnLaunch;
    }

    /**
     * Reads the field set from prevent_riders_from_cancelling_a_live_ride; true means that key was
     * sent as true.
     */
    @JsonProperty("prevent_riders_from_cancelling_a_live_ride")
    public boolean isCancellingLiveRideForbidden() {
        return isCancellingLiveRideNotAllowed;
    }

    /**
     * Backed by the enable_map_api key, whatever the getter's name suggests.
     */
    @JsonProperty("enable_map_api")
    public boolean isGoogleProxyApiEnabled() {
        return enableGoogleProxyApi;
    }

    /**
     * Read independently of enable_plus_one_types, because the creator sets each flag from its own
     * key.
     */
    @JsonProperty("passenger_count_change_enabled_with_plus_one_types")
    public boolean isPassengerCountChangeEnabled() {
        return passengerCountChangeEnabled;
    }

    @JsonProperty("enable_pickup_and_dropoff_notes")
    public boolean isPickupAndDropoffNotesEnabled() {
        return enablePickupAndDropoffNotes;
    }

    @JsonProperty("enable_plus_one_types")
    public boolean isPlusOneTypesEnabled() {
        return enablePlusOneTypes;
    }

    @JsonProperty("prescheduling_rides_v2")
    public boolean isPreschedulingV2() {
        return isPreschedulingRidesV2;
    }

    @JsonProperty("show_internal_poi_overlay_on_rider_map")
    public boolean isShowInternalPoiOverlayOnRiderMap() {
        return showInternalPoiOverlayOnRiderMap;
    }

    @JsonProperty("support_travel_reasons")
    public boolean isSupportTravelReasons() {
        return supportTravelReasons;
    }

    @JsonProperty("allow_rider_tipping_opt_out")
    public boolean shouldAllowRiderTippingOptOut() {
        return allowTippingOptOut;
    }

    @JsonProperty("block_on_demand_booking")
    public boolean shouldBlockOnDemandBooking() {
        // False unless the server sent an explicit true, given the field default and the null
        // check in the creator.
        return shouldBlockOnDemandBooking;
    }

    @JsonProperty("remove_price_breakdown")
    public boolean shouldRemovePriceBreakdown() {
        return removePriceBreakdown;
    }

    @JsonProperty("enable_chat_driver_rider")
    public boolean isTripStateMachineEnabled() {
        return false;
    }
}
