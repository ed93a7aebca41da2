/*
 * Holds the feature switches and numeric limits that the server returns for the rider app. Jackson
 * builds an instance once through the annotated constructor, and after that it is only read. Each
 * JSON key appears twice, on the constructor parameter for reading and on the matching accessor
 * for writing, so renaming a key means changing both places. Every field is final and there are no
 * setters, so an instance keeps the values it was built with. Maps and nested objects are stored
 * as received, with no copy made here.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.ride.TripFeatureToggle;
import via.rider.frontend.entity.rider.BookingFlags;
import via.rider.frontend.entity.support.SupportFeatureToggles;
import via.rider.infra.frontend.response.BaseResponse;

public class FeatureTogglesResponse extends BaseResponse {

    private final boolean skipSetPickup;
    private final int maxAllowedPassengersCount;
    private final int maxAllowedItemsCount;
    /**
     * Boxed Integer, but it is filled from the primitive int parameter, so it is never null. With
     * Jackson's default settings, an absent max_number_of_credit_cards_per_rider key arrives as 0.
     */
    private final Integer maxNumOfCC;
    private final boolean mAllowPreschedulingRides;
    private final boolean mShowPoiInRide;
    private final BookingFlags mFeatureToggles;
    /**
     * Holds the value of "should_enable_aldabex_sdk"; the field name differs from the JSON key and
     * getter, so search by key when tracing it.
     */
    private final boolean mEnableFraundSystem;
    private final boolean mShowDriverInfoInWaitForRide;
    /**
     * Per-method flags keyed by payment method type. A lookup for a type that is not listed gives
     * null rather than false, and the map itself is null when its JSON key is absent.
     */
    private final Map<PaymentMethodType,Boolean> mPaymentMethodsAutoRefill;
    private final Map<PaymentMethodType,Boolean> mPaymentMethodsAutoRenew;
    private final TripFeatureToggle mTripFeatureToggle;
    private final SupportFeatureToggles mSupportFeatureToggles;

    /**
     * Jackson binds each parameter by the key in its annotation, so JSON order does not matter.
     * Positional callers, however, must follow the order shown, where auto-renew comes before
     * auto-refill even though the fields are declared the other way round.
     */
    @JsonCreator
    public FeatureTogglesResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("skip_set_pickup") boolean skipSetPickup,
                                  @JsonProperty("max_allowed_passengers_count") int maxAllowedPassengersCount,
                                  @JsonProperty("max_allowed_items_count") int maxAllowedItemsCount,
                                  @JsonProperty("max_number_of_credit_cards_per_rider") int maxNumOfCC,
                                  @JsonProperty("payment_methods_auto_renew") Map<PaymentMethodType, Boolean> mPaymentMethodsAutoRenew,
                                  @JsonProperty("payment_methods_auto_refill") Map<PaymentMethodType, Boolean> mPaymentMethodsAutoRefill,
                                  @JsonProperty("allow_prescheduling_rides") boolean allowPreschedulingRides,
                                  @JsonProperty("show_map_points_of_interest_in_ride") boolean showPoiInRide,
                                  @JsonProperty("trip_feature_toggles") TripFeatureToggle tripFeatureToggle,
                                  @JsonProperty("live_support_fts") SupportFeatureToggles supportFeatureToggles,
                                  @JsonProperty("show_driver_info_in_wait_for_ride") boolean showDriverInfoInWaitForRide,
                                  @JsonProperty("feature_toggles") BookingFlags featureToggles,
                                  @JsonProperty("should_enable_aldabex_sdk") boolean shouldEnableAldabexSdk) {
        super(uuid);
        this.skipSetPickup = skipSetPickup;
        this.maxAllowedPassengersCount = maxAllowedPassengersCount;
        this.maxAllowedItemsCount = maxAllowedItemsCount;
        this.maxNumOfCC = maxNumOfCC;
        this.mPaymentMethodsAutoRefill = mPaymentMethodsAutoRefill;
        this.mPaymentMethodsAutoRenew = mPaymentMethodsAutoRenew;
        this.mAllowPreschedulingRides = allowPreschedulingRides;
        this.mShowPoiInRide = showPoiInRide;
        this.mSupportFeatureToggles= supportFeatureToggles;
        this.mTripFeatureToggle = tripFeatureToggle;
        this.mShowDriverInfoInWaitForRide = showDriverInfoInWaitForRide;
        this.mFeatureToggles = featureToggles;
        this.mEnableFraundSystem = shouldEnableAldabexSdk;
    }

    @JsonProperty("allow_prescheduling_rides")
    public boolean allowPreschedulingRides() {
        return mAllowPreschedulingRides;
    }

    @JsonProperty("feature_toggles")
    public BookingFlags getFeatureToggles() {
        return mFeatureToggles;
    }

    @JsonProperty("max_allowed_items_count")
    public int getMaxAllowedItemsCount() {
        return maxAllowedItemsCount;
    }

    @JsonProperty("max_allowed_passengers_count")
    public int getMaxAllowedPassengersCount() {
        return maxAllowedPassengersCount;
    }

    @JsonProperty("max_number_of_credit_cards_per_rider")
    public Integer getMaxNumOfCC() {
        return maxNumOfCC;
    }

    @JsonProperty("payment_methods_auto_refill")
    public Map<PaymentMethodType, Boolean> getPaymentMethodsAutoRefill() {
        return mPaymentMethodsAutoRefill;
    }

    @JsonProperty("payment_methods_auto_renew")
    public Map<PaymentMethodType,Boolean> getPaymentMethodsAutoRenew() {
        return mPaymentMethodsAutoRenew;
    }
    @JsonProperty("live_support_fts")
    public SupportFeatureToggles getSupportFeatureToggles() {
        return mSupportFeatureToggles;
    }
    @JsonProperty("trip_feature_toggles")
    @Nullable
    public TripFeatureToggle getTripFeatureToggle() {
        return mTripFeatureToggle;
    }

    @JsonProperty("show_map_points_of_interest_in_ride")
    public boolean isShowPoiInRide() {
        return mShowPoiInRide;
    }

    @JsonProperty("should_enable_aldabex_sdk")
    public boolean shouldEnableAldabexSdk() {
        return mEnableFraundSystem;
    }

    @JsonProperty("show_driver_info_in_wait_for_ride")
    public boolean showDriverInfoInWaitForRide(){ return mShowDriverInfoInWaitForRide;}

    /**
     * Like the other accessors without a get or is prefix, this one is tied to its JSON key only
     * by the annotation.
     */
    @JsonProperty("skip_set_pickup")
    public boolean skipSetPikup() {
        return skipSetPickup;
    }
}
