/*
 * Collects rider-side feature settings delivered as one JSON object: name order, autofill, splash
 * data, map and payment switches, the concession toggle, an API list, heartbeat timing, ride
 * status and tab lists, QR options, tracking and sub-service settings, drop-off-first and
 * address-swap switches, chat settings and two integer settings tied to Android. Jackson builds it
 * through the single annotated constructor, and the fields are only read after that. Most getters
 * return the stored value unchanged, and the boxed or object-typed ones can be null when a key is
 * missing. isSwapAddressEnabled is the one getter that derives its result, and it treats a missing
 * value as on.
 */
package via.rider.frontend.entity.rider.configurations;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import via.rider.frontend.concession.ConcessionToggle;
import via.rider.frontend.data.splash.SplashMetaData;
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.ride.recurring.NextRidesVisibleTab;
import via.rider.frontend.entity.rider.ApiConfig;
import via.rider.frontend.entity.rider.QRManualInput;

public class RiderConfiguration {

    /**
     * A primitive flag defaults to false when its JSON key is missing, while boxed and object
     * fields become null.
     */
    private final boolean mSwapFirstLastNames;
    private final boolean mEnableCredentialsAutofill;
    private final SplashMetaData mSplashMetaData;
    private final boolean mDisplayWAVToggleInMap;
    private final boolean mIsWebPaymentProcessor;
    private final ConcessionToggle mConcessionToggle;
    private final List<ApiConfig> mApiConfigList;
    /**
     * Boxed Long, so a missing key is kept as null; unboxing that null straight into a long throws
     * NullPointerException.
     */
    private final Long mTimeSinceLastHeartbeatInSeconds;
    private final List<DisplayStatusInfo> mDisplayStatusInfoList;
    private final List<NextRidesVisibleTab> mNextRidesVisibleTabs;
    private final boolean mQrServerValidation;
    @Nullable
    private final QRManualInput mQrManualInput;

    private final boolean mDisableProfileSwitcherOnProposalScreen;
    private final Integer mMinNumOfStepsToShowTrackingNumber;
    /**
     * String map from subservice_config, stored as passed and null when the key is absent.
     */
    private final Map<String, String> mSubServiceConfig;
    private final boolean mIsDropoffFirstEnabled;
    /**
     * Three-state value: true, false, or null when swap_address_enabled is missing;
     * isSwapAddressEnabled folds null into true.
     */
    @Nullable
    private Boolean mIsSwapAddressEnabled;

    @Nullable
    private final ChatConfigurationMetadata mChatConfigurationMetadata;

    /**
     * Read from keys that name Android; null means the key was not sent, so check before unboxing.
     */
    @Nullable
    private final Integer mNbuiAndroidEnabledRiders;

    @Nullable
    private final Integer mDropoffFirstAndroidEnabledRiders;

    /**
     * The key isWebPaymentProcessor is camel case while the others use underscores, so it must
     * match the server's spelling exactly or the flag silently stays false.
     */
    @JsonCreator
    public RiderConfiguration(@JsonProperty("swap_first_last_names") boolean swapFirstLastNames,
                              @JsonProperty("autofill_details_signup_android") boolean enableCredentialsAutofill,
                              @JsonProperty("splash_metadata") @Nullable SplashMetaData splashMetaData,
                              @JsonProperty("display_wav_toggle_in_map") boolean displayWAVToggleInMap,
                              @JsonProperty("isWebPaymentProcessor") boolean isWebPaymentProcessor,
                              @JsonProperty("concession_toggle") ConcessionToggle concessionToggle,
                              @JsonProperty("apis") List<ApiConfig> apiConfigList,
                              @JsonProperty("time_since_last_heartbeat_in_seconds") Long timeSinceLastHeartbeatInSeconds,
                              @JsonProperty("prescheduled_display_status_info") List<DisplayStatusInfo> displayStatusInfoList,
                              @JsonProperty("next_rides_visible_tabs") List<NextRidesVisibleTab> nextRidesVisibleTabList,
                              @JsonProperty("qr_server_validation") boolean qrServerValidation,
                              @JsonProperty("qr_manual_input") @Nullable QRManualInput qrManualInput,
                              @JsonProperty("disable_switcher_on_proposal_screen") boolean disableProfileSwitcherOnProposalScreen,
                              @JsonProperty("min_num_of_steps_to_show_tracking_header") Integer minNumOfStepsToShowTrackingNumber,
                              @JsonProperty("subservice_config") Map<String, String> subServiceConfig,
                              @JsonProperty("dropoff_first_enabled") boolean isDropoffFirstEnabled,
                              @JsonProperty("swap_address_enabled") @Nullable Boolean isSwapAddressEnabled,
                              @JsonProperty("chat_configuration_metadata") @Nullable ChatConfigurationMetadata chatConfigurationMetadata,
                              @JsonProperty("nbui_android_enabled_riders") @Nullable Integer nbuiAndroidEnabledRiders,
                              @JsonProperty("dropoff_first_enable_android") @Nullable Integer dropoffFirstAndroidEnabledRiders) {
        mSwapFirstLastNames = swapFirstLastNames;
        mEnableCredentialsAutofill = enableCredentialsAutofill;
        mSplashMetaData = splashMetaData;
        mDisplayWAVToggleInMap = displayWAVToggleInMap;
        mIsWebPaymentProcessor = isWebPaymentProcessor;
        mConcessionToggle = concessionToggle;
        mApiConfigList = apiConfigList;
        mTimeSinceLastHeartbeatInSeconds = timeSinceLastHeartbeatInSeconds;
        mDisplayStatusInfoList = displayStatusInfoList;
        mNextRidesVisibleTabs = nextRidesVisibleTabList;
        mQrServerValidation = qrServerValidation;
        mQrManualInput = qrManualInput;
        mDisableProfileSwitcherOnProposalScreen = disableProfileSwitcherOnProposalScreen;
        mMinNumOfStepsToShowTrackingNumber = minNumOfStepsToShowTrackingNumber;
        mSubServiceConfig = subServiceConfig;
        mIsDropoffFirstEnabled = isDropoffFirstEnabled;
        mIsSwapAddressEnabled = isSwapAddressEnabled;
        mChatConfigurationMetadata = chatConfigurationMetadata;
        mNbuiAndroidEnabledRiders = nbuiAndroidEnabledRiders;
        mDropoffFirstAndroidEnabledRiders = dropoffFirstAndroidEnabledRiders;
    }

    @Nullable
    public List<ApiConfig> getApiConfigList() {
        return mApiConfigList;
    }

    @Nullable
    public ChatConfigurationMetadata getChatConfigurationMetadata() {
        return mChatConfigurationMetadata;
    }

    public ConcessionToggle getConcessionToggle() {
        return mConcessionToggle;
    }

    @Nullable
    public List<DisplayStatusInfo> getDisplayStatusInfoList() {
        return mDisplayStatusInfoList;
    }

    @Nullable
    @JsonProperty("dropoff_first_enable_android")
    public Integer getDropoffFirstAndroidEnabledRiders() {
        return mDropoffFirstAndroidEnabledRiders;
    }

    /**
     * May return null, so check it before unboxing into an int.
     */
    public Integer getMinNumOfStepsToShowTrackingNumber() {
        return mMinNumOfStepsToShowTrackingNumber;
    }

    @Nullable
    @JsonProperty("nbui_android_enabled_riders")
    public Integer getNbuiAndroidEnabledRiders() {
        return mNbuiAndroidEnabledRiders;
    }

    @Nullable
    public List<NextRidesVisibleTab> getNextRidesVisibleTabs() {
        return mNextRidesVisibleTabs;
    }

    @Nullable
    public QRManualInput getQRManualInput() {
        return mQrManualInput;
    }

    @Nullable
    @JsonProperty("splash_metadata")
    public SplashMetaData getSplashMetaData() {
        return mSplashMetaData;
    }

    /**
     * Returns the map as stored, which is null when subservice_config is absent.
     */
    public Map<String, String> getSubServiceConfig() {
        return mSubServiceConfig;
    }

    @Nullable
    public Long getTimeSinceLastHeartbeatInSeconds() {
        return mTimeSinceLastHeartbeatInSeconds;
    }

    public boolean isDropoffFirstEnabled() {
        return mIsDropoffFirstEnabled;
    }

    public boolean isQRServerValidation() {
        return mQrServerValidation;
    }

    /**
     * Only an explicit false turns it off: null gives !false, which is true; TRUE gives true;
     * FALSE gives false. Boolean.FALSE.equals is called on the constant, so a null field does not
     * throw.
     */
    public boolean isSwapAddressEnabled() {
        return !Boolean.FALSE.equals(mIsSwapAddressEnabled);
    }

    public boolean isWebPaymentProcessor() {
        return mIsWebPaymentProcessor;
    }

    public boolean shouldDisableProfileSwitcherOnProposalScreen() {
        return mDisableProfileSwitcherOnProposalScreen;
    }

    public boolean shouldDisplayWavToggleInMap() {
        return mDisplayWAVToggleInMap;
    }

    @JsonProperty("autofill_details_signup_android")
    public boolean shouldEnableCredentialsAutofill() {
        return mEnableCredentialsAutofill;
    }

    @JsonProperty("swap_first_last_names")
    public boolean shouldSwapFirstLastNames() {
        return mSwapFirstLastNames;
    }
}
