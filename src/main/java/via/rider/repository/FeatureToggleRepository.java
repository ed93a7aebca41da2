/*
 * Keeps server-sent feature toggles and limits in a named preferences store through the
 * BaseRepository get and set helpers, and hands them back through typed getters.
 * save(FeatureTogglesResponse) writes nearly every key; until it has run, each getter returns its
 * hard-coded default. Nested sections of the response are null-checked: most absent sections store
 * false, while the kiosk, support, payment-map and card-limit keys keep their earlier value. The
 * per-payment-method auto-renew and auto-refill maps are stored whole and looked up by a payment
 * method's server name. Two getters also mix in state from ProfileUtils or PlatformConfigManager.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlatformConfigManager;
import via.rider.util.ProfileUtils;

public class FeatureToggleRepository extends BaseRepository {

    /**
     * Name of the preferences store that holds every key below, so all toggles live apart from
     * other repositories' data.
     */
    private static final String FEATURE_TOGGLE_PREFS = "via.rider.repository.FEATURE_TOGGLE_PREFS";

    private static final String FEATURE_MAX_ALLOWED_PASSENGERS_COUNT = "via.rider.repository.FEATURE_MAX_ALLOWED_PASSENGERS_COUNT";
    private static final String FEATURE_MAX_ALLOWED_ITEMS_COUNT = "via.rider.repository.FEATURE_MAX_ALLOWED_ITEMS_COUNT";
    private static final String FEATURE_PAYMENT_METHODS_AUTORENEW_MAP = "via.rider.repository.FEATURE_PAYMENT_METHODS_AUTORENEW_MAP";
    private static final String FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP = "via.rider.repository.FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP";
    private static final String FEATURE_MAX_NUM_OF_CC = "via.rider.repository.FEATURE_MAX_NUM_OF_CC";
    private static final String FEATURE_ALLOW_PRESCHEDULING_RIDES = "via.rider.repository.FEATURE_ALLOW_PRESCHEDULING_RIDES";
    private static final String FEATURE_ALLOW_KIOSK_BOOKING = "via.rider.repository.FEATURE_ALLOW_KIOSK_BOOKING";
    private static final String FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE = "via.rider.repository.FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE";

    private static final String FEATURE_ENABLE_ALDABEX_SDK = "via.rider.repository.FEATURE_ENABLE_ALDABEX_SDK";
    private static final String FEATURE_PRESCHEDULING_V3 = "via.rider.repository.FEATURE_PRESCHEDULING_V3";
    private static final String FEATURE_SWAP_NAMES = "via.rider.repository.FEATURE_SWAP_NAMES";
    private static final String FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS = "via.rider.repository.FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS";
    private static final String FEATURE_BLOCK_ON_DEMAND_BOOKING = "via.rider.repository.FEATURE_BLOCK_ON_DEMAND_BOOKING";
    private static final String FEATURE_TOGGLE_SKIP_SET_PICKUP = "via.rider.repository.FEATURE_TOGGLE_SKIP_SET_PICKUP";
    private static final String FEATURE_SHOW_POI_IN_RIDE = "via.rider.repository.FEATURE_SHOW_POI_IN_RIDE";
    private static final String FEATURE_SHOW_POI_OVERLAY = "via.rider.repository.FEATURE_SHOW_POI_OVERLAY";

    private static final String FEATURE_SUPPORT_TRAVEL_REASONS = "via.rider.repository.FEATURE_SUPPORT_TRAVEL_REASONS";
    private static final String FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH = "via.rider.repository.FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH";
    private static final String FEATURE_BLOCK_EDIT_RECURRING_RIDES = "via.rider.repository.FEATURE_BLOCK_EDIT_RECURRING_RIDES";
    private static final String FEATURE_ENABLE_MAP_API = "via.rider.repository.FEATURE_ENABLE_MAP_API";
    private static final String FEATURE_VERIFY_WITH_3DS = "via.rider.repository.FEATURE_VERIFY_WITH_3DS";
    private static final String FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT = "via.rider.repository.FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT";
    private static final String FEATURE_ENABLE_PICKUP_AND_DROPOFF_NOTES = "via.rider.repository.FEATURE_ENABLE_PICKUP_AND_DROPOFF_NOTES";
    private static final String FEATURE_REMOVE_PRICE_BREAKDOWN = "via.rider.repository.FEATURE_REMOVE_PRICE_BREAKDOWN";
    private static final String FEATURE_ADD_EXTRA_PASSENGERS_IN_BOOKING_FLOW = "via.rider.repository.FEATURE_ADD_EXTRA_PASSENGERS_IN_BOOKING_FLOW";
    private static final String FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE = "via.rider.repository.FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE";
    private static final String FEATURE_PASSENGER_COUNT_CHANGE_ENABLED = "via.rider.repository.FEATURE_PASSENGER_COUNT_CHANGE_ENABLED";

    /**
     * Used both as the getter fallback and as the stored value when the server sends a
     * non-positive passenger limit.
     */
    private static final int DEFAULT_MAX_PASSENGERS_COUNT = 4;
    /**
     * Zero here makes isPlusOneTypesItemsEnabled false until the server sends a positive item
     * limit.
     */
    private static final int DEFAULT_MAX_ITEMS_COUNT = 0;


    /**
     * Passing the application context means the repository never keeps the caller's shorter-lived
     * context, such as an activity.
     */
    public FeatureToggleRepository(Context context) {
        super(context.getApplicationContext(), FEATURE_TOGGLE_PREFS);
    }

    /**
     * The map is read back as a raw Map from whatever save last stored; callers must cope with it
     * being null.
     */
    private Map getPaymentMethodsAutoRefillMap() {
        return getObject(FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP, Map.class);
    }

    private Map getPaymentMethodsAutoRenewMap() {
        return getObject(FEATURE_PAYMENT_METHODS_AUTORENEW_MAP, Map.class);
    }

    /**
     * Looks up the method's server name in the stored auto-refill map. The null and containsKey
     * checks come before the unboxing cast, so a missing map or missing key yields false instead
     * of an exception. Only an entry whose value is true enables the method.
     */
    private boolean isAutoRefillWithPaymentMethodEnabled(@NonNull PaymentMethodType paymentMethodType) {
        Map map = getPaymentMethodsAutoRefillMap();

        return null != map && map.containsKey(paymentMethodType.getServerName()) && (boolean) map.get(paymentMethodType.getServerName());
    }

    /**
     * Same lookup as the auto-refill check, but against the auto-renew map, so the two features
     * can differ for the same payment method.
     */
    private boolean isAutoRenewWithPaymentMethodEnabled(@NonNull PaymentMethodType paymentMethodType) {
        Map map = getPaymentMethodsAutoRenewMap();

        return null != map && map.containsKey(paymentMethodType.getServerName()) && (boolean) map.get(paymentMethodType.getServerName());
    }

    public boolean allowKioskBooking() {
        return getBoolean(FEATURE_ALLOW_KIOSK_BOOKING, false);
    }

    public boolean allowPreschedulingRides() {
        return getBoolean(FEATURE_ALLOW_PRESCHEDULING_RIDES, false);
    }

    public int getMaxAllowedItemsCount() {
        return getInt(FEATURE_MAX_ALLOWED_ITEMS_COUNT, DEFAULT_MAX_ITEMS_COUNT);
    }

    public int getMaxAllowedPassengersCount() {
        return getInt(FEATURE_MAX_ALLOWED_PASSENGERS_COUNT, DEFAULT_MAX_PASSENGERS_COUNT);
    }

    /**
     * The fallback 5 matches the value save stores when the server sends a non-positive limit.
     */
    public int getMaxNumOfCC() {
        return getInt(FEATURE_MAX_NUM_OF_CC, 5);
    }

    /**
     * The step needs both toggles: the booking-flow toggle true with the plus-one types toggle
     * false still gives false.
     */
    public boolean isAddExtraPassengerStepAllowed() {
        return isAddExtraPassengersInBookingFlowEnabled() && isPlusOneTypesEnabled();
    }

    public boolean isAddExtraPassengersInBookingFlowEnabled() {
        return getBoolean(FEATURE_ADD_EXTRA_PASSENGERS_IN_BOOKING_FLOW, false);
    }

    /**
     * The payment method comes from the active persona through ObjectUtils.resolve, which wraps
     * the call chain in an Optional. When that Optional is empty the result is false and the
     * auto-refill map is not consulted.
     */
    public boolean isAutoRefillWithDefaultPMEnabled() {
        Optional<PaymentMethodType> paymentMethodType = ObjectUtils.resolve(() -> ProfileUtils.getPersonaPaymentMethod(ProfileUtils.getActivePersona())
                .getPaymentMethod());
        return paymentMethodType.isPresent() && isAutoRefillWithPaymentMethodEnabled(paymentMethodType.get());
    }

    public boolean isAutoRefillWithGooglePayEnabled() {
        return isAutoRefillWithPaymentMethodEnabled(PaymentMethodType.GOOGLE_PAY);
    }

    /**
     * Unlike the auto-refill check, this one uses the profile's default payment method, not the
     * active persona's. The null check guards the second getDefaultPaymentMethod call.
     */
    public boolean isAutoRenewWithDefaultPMEnabled() {
        return ProfileUtils.getDefaultPaymentMethod() != null && isAutoRenewWithPaymentMethodEnabled(ProfileUtils.getDefaultPaymentMethod().getPaymentMethod());
    }

    public boolean isAutoRenewWithGooglePayEnabled() {
        return isAutoRenewWithPaymentMethodEnabled(PaymentMethodType.GOOGLE_PAY);
    }

    public boolean isBlockEditRecurringRides() {
        return getBoolean(FEATURE_BLOCK_EDIT_RECURRING_RIDES, false);
    }

    public boolean isCallPlusOneTypesOnLaunch() {
        return getBoolean(FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH, false);
    }

    public boolean isFortedSdkEnabled() {
        // The server toggle alone is not enough. The platform configuration must also have Aldabex
        // enabled.
        return getBoolean(FEATURE_ENABLE_ALDABEX_SDK, false) && PlatformConfigManager.FrameworksHelper.isAldabexEnabled();
    }

    public boolean isGoogleProxyEnabled() {
        return getBoolean(FEATURE_ENABLE_MAP_API, false);
    }

    public boolean isPassengerCountChangeEnabled() {
        return getBoolean(FEATURE_PASSENGER_COUNT_CHANGE_ENABLED, false);
    }

    public boolean isPickupAndDropoffNotesEnabled() {
        return getBoolean(FEATURE_ENABLE_PICKUP_AND_DROPOFF_NOTES, false);
    }

    public boolean isPlusOneTypesEnabled() {
        return getBoolean(FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE, false);
    }

    /**
     * Derived from the item limit, not from a stored toggle. A stored limit of 3 gives true; the
     * default 0 gives false.
     */
    public boolean isPlusOneTypesItemsEnabled() {
        return getMaxAllowedItemsCount() > 0;
    }

    public boolean isPreschedulingV3Enabled() {
        return getBoolean(FEATURE_PRESCHEDULING_V3, false);
    }

    public boolean isShowPoiDuringRide() {
        return getBoolean(FEATURE_SHOW_POI_IN_RIDE, false);
    }

    public boolean isShowPoiOverlay() {
        return getBoolean(FEATURE_SHOW_POI_OVERLAY, false);
    }

    public boolean isShowTravelReasonPopup() {
        return getBoolean(FEATURE_SUPPORT_TRAVEL_REASONS, false);
    }

    /**
     * Returns a boxed Boolean, while the other toggle getters return a primitive.
     */
    public Boolean isSkipSetPickupEnabled() {
        return getBoolean(FEATURE_TOGGLE_SKIP_SET_PICKUP, false);
    }

    /**
     * Maps the server response onto the stored keys. Write order does not matter, because no key
     * here is read while saving.
     */
    public void save(@NonNull FeatureTogglesResponse featureTogglesResponse) {
        setBoolean(FEATURE_TOGGLE_SKIP_SET_PICKUP, featureTogglesResponse.skipSetPikup());
        // Non-positive limits fall back to the defaults: a server value of 0 stores 4 passengers,
        // and 0 or -2 items stores 0.
        setInt(FEATURE_MAX_ALLOWED_PASSENGERS_COUNT,
                featureTogglesResponse.getMaxAllowedPassengersCount() > 0 ?
                        featureTogglesResponse.getMaxAllowedPassengersCount() : DEFAULT_MAX_PASSENGERS_COUNT);
        setInt(FEATURE_MAX_ALLOWED_ITEMS_COUNT,
                featureTogglesResponse.getMaxAllowedItemsCount() > 0 ?
                        featureTogglesResponse.getMaxAllowedItemsCount() : DEFAULT_MAX_ITEMS_COUNT);

        // A null card limit keeps whatever was stored before; a value of 0 or less stores 5, and a
        // value like 3 is stored as is.
        if (null != featureTogglesResponse.getMaxNumOfCC()) {
            setInt(FEATURE_MAX_NUM_OF_CC,
                    featureTogglesResponse.getMaxNumOfCC() > 0 ?
                            featureTogglesResponse.getMaxNumOfCC() : 5);
        }

        // Null maps leave the earlier saved maps in place, so auto-renew and auto-refill answers
        // keep the last known server state.
        if (null != featureTogglesResponse.getPaymentMethodsAutoRenew()) {
            saveObject(FEATURE_PAYMENT_METHODS_AUTORENEW_MAP, featureTogglesResponse.getPaymentMethodsAutoRenew());
        }

        if (null != featureTogglesResponse.getPaymentMethodsAutoRefill()) {
            saveObject(FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP, featureTogglesResponse.getPaymentMethodsAutoRefill());
        }

        setBoolean(FEATURE_ALLOW_PRESCHEDULING_RIDES, featureTogglesResponse.allowPreschedulingRides());
        setBoolean(FEATURE_SHOW_POI_IN_RIDE, featureTogglesResponse.isShowPoiInRide());
        // An absent trip section stores false here, overwriting any earlier true. The same holds
        // for the other trip keys below, except the block on-demand flag.
        setBoolean(FEATURE_SHOW_POI_OVERLAY, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().isShowInternalPoiOverlayOnRiderMap());
        setBoolean(FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE, featureTogglesResponse.showDriverInfoInWaitForRide());

        // An absent feature-toggles section leaves the kiosk value unchanged, while the 3DS key
        // further down is set to false in the same case.
        if (null != featureTogglesResponse.getFeatureToggles()) {
            setBoolean(FEATURE_ALLOW_KIOSK_BOOKING, featureTogglesResponse.getFeatureToggles().allowKioskBooking());
        }

        // An absent support section leaves the earlier stored value untouched.
        if (null != featureTogglesResponse.getSupportFeatureToggles()) {
            setBoolean(FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS,
                    featureTogglesResponse.getSupportFeatureToggles().showAdditionalSupportOptions());
        }

        setBoolean(FEATURE_ENABLE_ALDABEX_SDK, featureTogglesResponse.shouldEnableAldabexSdk());
        setBoolean(FEATURE_PRESCHEDULING_V3, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().getPreschedulingRidesV3());
        // The one inverted case: with no trip section this stores true, so on-demand booking is
        // blocked, although the getter's own default is false before any save.
        setBoolean(FEATURE_BLOCK_ON_DEMAND_BOOKING, null == featureTogglesResponse.getTripFeatureToggle()
                || featureTogglesResponse.getTripFeatureToggle().shouldBlockOnDemandBooking());
        setBoolean(FEATURE_SUPPORT_TRAVEL_REASONS, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().isSupportTravelReasons());
        setBoolean(FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().isCallPlusOneTypesOnLaunch());
        setBoolean(FEATURE_BLOCK_EDIT_RECURRING_RIDES, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().isBlockEditRecurringRides());
        setBoolean(FEATURE_ENABLE_MAP_API, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().isGoogleProxyApiEnabled());
        setBoolean(FEATURE_VERIFY_WITH_3DS, null != featureTogglesResponse.getFeatureToggles()
                && featureTogglesResponse.getFeatureToggles().shouldPerform3ds());
        setBoolean(FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().shouldAllowRiderTippingOptOut());
        setBoolean(FEATURE_ENABLE_PICKUP_AND_DROPOFF_NOTES, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().isPickupAndDropoffNotesEnabled());
        setBoolean(FEATURE_ADD_EXTRA_PASSENGERS_IN_BOOKING_FLOW, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().isAddExtraPassengersInBookingFlowEnabled());
        setBoolean(FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().isPlusOneTypesEnabled());
        setBoolean(FEATURE_PASSENGER_COUNT_CHANGE_ENABLED, null != featureTogglesResponse.getTripFeatureToggle()
                && featureTogglesResponse.getTripFeatureToggle().isPassengerCountChangeEnabled());
        setBoolean(FEATURE_REMOVE_PRICE_BREAKDOWN, null != featureTogglesResponse.getTripFeatureToggle() && featureTogglesResponse.getTripFeatureToggle().shouldRemovePriceBreakdown());
    }

    /**
     * Resets only the passenger limit to 4 and touches no other key.
     */
    public void setDefaultMaxPassengersCount() {
        setInt(FEATURE_MAX_ALLOWED_PASSENGERS_COUNT, DEFAULT_MAX_PASSENGERS_COUNT);
    }

    public boolean shouldAllowRiderTippingOptOut() {
        return getBoolean(FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT, false);
    }


    /**
     * Before any save this returns false. After a save that lacked a trip section it returns true.
     */
    public boolean shouldBlockOnDemandBooking() {
        return getBoolean(FEATURE_BLOCK_ON_DEMAND_BOOKING, false);
    }

    public boolean shouldRemovePriceBreakdown() { return getBoolean(FEATURE_REMOVE_PRICE_BREAKDOWN, false); }

    public boolean shouldVerifyWith3ds() {
        return getBoolean(FEATURE_VERIFY_WITH_3DS, false);
    }

    public boolean showAdditionalSupportOptions() {
        return getBoolean(FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS, false);
    }

    /**
     * The only boolean getter whose default is true, so driver info shows until a save stores
     * otherwise.
     */
    public boolean showDriverInfoInWaitForRide() {
        return getBoolean(FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE, true);
    }
}
