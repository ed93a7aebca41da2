/*
 * Keeps the rider's server-sent configuration in encrypted shared preferences and exposes it to
 * the app: legal and help links, per-API settings, sign-up and support settings, splash data,
 * status colours and the navigation menu. A single instance is created lazily through getInstance;
 * its constructor drops menu data older than 120 days and sets the first menu state. save() is the
 * single write path for a fresh server response: it stores every section, rebuilds the in-memory
 * API table, decides whether the menu must be replaced, and recomputes two rollout toggles from
 * the rider id. Menu loading progress is published through a LiveData of MenuViewState, which
 * callers move along with onLoadingConfiguration, onConfigurationReceived and onAllRetriesFailed.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.tracking.MParticleTracker;
import via.rider.analytics.menu.MenuMetadataResultEvent;
import via.rider.fragments.MenuIconLoader;
import via.rider.frontend.data.splash.SplashMetaData;
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.rider.ApiConfig;
import via.rider.frontend.entity.rider.configurations.AgreementsConfigurations;
import via.rider.frontend.entity.rider.configurations.RiderConfigurationLinks;
import via.rider.frontend.entity.rider.configurations.RiderConfiguration;
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations;
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfig;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.AppSettings;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.NavigationDrawerItem;

/**
 * Persists everything through the encrypted preferences chosen in initSharedPreferences; only the
 * parsed app configuration, its API table and the menu view state are held in memory.
 */
public class RiderConfigurationRepository extends BaseEncryptedRepository {
    /**
     * Published through getMenuViewState. CHANGED is set only by save() when a stored menu is
     * replaced by one from another city, a higher version or another locale, and
     * onConfigurationReceived leaves it in place rather than overwriting it with LOADED.
     */
    public enum MenuViewState {
        LOADED,
        FAILED,
        LOADING,
        CHANGED,
    }

    /**
     * Public preference keys for the same encrypted store; getToolbarTitle reads whatever
     * setToolbarTitle wrote under a key.
     */
    public static final String TICKETS_TOOLBAR_TITLE = "via.rider.repository.TICKETS_TOOLBAR_TITLE";
    public static final String HELP_CENTER_TOOLBAR_TITLE = "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    public static final String INBOX_TOOLBAR_TITLE = "via.rider.repository.INBOX_TOOLBAR_TITLE";
    public static final String MY_NEXT_JOURNEYS_TOOLBAR_TITLE = "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    public static final String SHARE_TOOLBAR_TITLE = "via.rider.repository.SHARE_TOOLBAR_TITLE";
    public static final String PROMO_CODES_TOOLBAR_TITLE = "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    public static final String BILLING_TOOLBAR_TITLE = "via.rider.repository.BILLING_TOOLBAR_TITLE";
    public static final String CONCESSIONS_TOOLBAR_TITLE = "via.rider.repository.CONCESSIONS_TOOLBAR_TITLE";
    public static final String HISTORY_TOOLBAR_TITLE = "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    public static final String RIDE_CREDIT_TOOLBAR_TITLE = "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    public static final String VIAPASS_TOOLBAR_TITLE = "via.rider.repository.VIAPASS_TOOLBAR_TITLE";
    public static final String FAVORITES_TOOLBAR_TITLE = "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    public static final String WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE";
    public static final String SCAN_TICKET_TOOLBAR_TITLE = "via.rider.repository.SCAN_TICKET_TOOLBAR_TITLE";
    public static final String PURCHASE_WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.PURCHASE_WEB_TICKETS_TOOLBAR_TITLE";
    public static final String ADD_WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.ADD_WEB_TICKETS_TOOLBAR_TITLE";

    /**
     * Age limit for stored menu metadata, measured from the timestamp saveMenuMetadata writes;
     * checked only once, in the constructor.
     */
    private static final int RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS = 120;
    /**
     * The rider id is reduced modulo this value to a single bucket from 0 to 9 for the rollout
     * toggles in setNBUIConfigurations.
     */
    private static final int NBUI_DISTRIBUTION_DIVISOR = 10;
    private static RiderConfigurationRepository sInstance;
    private final AppSettings mSettingsManager;
    private final CredentialsRepository mCredentialsRepository;
    private static final ViaLogger LOGGER = ViaLogger.getLogger(RiderConfigurationRepository.class);
    private static final String RIDER_CONFIGURATION_PREFS = "via.rider.repository.RIDER_CONFIGURATION_PREFS";
    private static final String RIDER_CONFIGURATION_APP_CONFIG = "via.rider.repository.RIDER_CONFIGURATION_APP_CONFIG";
    private static final String RIDER_CONFIGURATION_MENU_METADATA = "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA";
    private static final String RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP = "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP";
    private static final String RIDER_CONFIGURATION_TERMS_OF_USE_LINK = "via.rider.repository.RIDER_CONFIGURATION_TERMS_OF_USE_LINK";
    private static final String RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK = "via.rider.repository.RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK";
    private static final String RIDER_CONFIGURATION_FAQ_LINK = "via.rider.repository.RIDER_CONFIGURATION_FAQ_LINK";
    private static final String RIDER_CONFIGURATION_PRIVACY_POLICY_LINK = "via.rider.repository.RIDER_CONFIGURATION_PRIVACY_POLICY_LINK";
    private static final String RIDER_CONFIGURATION_LOCALE = "via.rider.repository.RIDER_CONFIGURATION_LOCALE";
    private static final String RIDER_CONFIGURATION_FINISHED_RETRIES = "via.rider.repository.RIDER_CONFIGURATION_FINISHED_RETRIES";
    private static final String RIDER_CONFIGURATION_SIGNUP = "via.rider.repository.RIDER_SIGNUP_CONFIGURATION";
    private static final String RIDER_CONFIGURATION_AGREEMENTS = "via.rider.repository.RIDER_CONFIGURATION_AGREEMENTS";
    private static final String RIDER_CONFIGURATION_PHONE_VERIFICATION = "via.rider.repository.RIDER_CONFIGURATION_PHONE_VERIFICATION";
    private static final String RIDER_CONFIGURATION_CONTACT_SUPPORT = "via.rider.repository.RIDER_CONFIGURATION_CONTACT_SUPPORT";
    private static final String RIDER_CONFIGURATION_SPLASH_METADATA = "via.rider.repository.RIDER_CONFIGURATION_SPLASH_METADATA";

    /**
     * Not persisted; every new process starts with LOADED or LOADING as chosen by the constructor.
     */
    private MutableLiveData<MenuViewState> mMenuViewState = new MutableLiveData<>();

    /**
     * Built by mapApisConfig from the API list of the current configuration, keyed by API name.
     */
    private HashMap<String, ApiConfig> mApisConfigMap;
    private RiderConfiguration mAppConfigurationMap;
    private SignUpConfigurations signUpConfigurations;
    private AgreementsConfigurations agreementsConfigurations;
    private PhoneVerificationConfig phoneVerificationConfigurations;
    private ContactSupportConfigurations contactSupportConfigurations;
    /**
     * Set at the start of save() and never cleared or stored, so it reflects only the current
     * process.
     */
    private boolean isRiderConfigurationResponseSaved;

    public static final String DEFAULT_TERMS_OF_USE_URL = "%s/account/rider/legal/terms/get";
    public static final String DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL = "%s/account/rider/legal/subscription/get";
    public static final String DEFAULT_RIDER_FAQ_URL = "%s/account/rider/faq/get";
    public static final String DEFAULT_PRIVACY_POLICY_URL = "%s/account/rider/legal/privacy/get";

    /**
     * Expiry must run before isMenuExists, so a menu older than the limit counts as missing and
     * the state starts at LOADING instead of LOADED. Because setValue is called here, the first
     * getInstance call must happen on the main thread.
     */
    private RiderConfigurationRepository(Context context) {
        super(context, RIDER_CONFIGURATION_PREFS);
        mCredentialsRepository = new CredentialsRepository(context);
        mSettingsManager = AppSettings.getInstance(context);
        clearMenuMetadataIfTooOld();
        if (isMenuExists()) {
            onConfigurationFetched();
        } else {
            mMenuViewState.setValue(MenuViewState.LOADING);
        }
    }

    /**
     * A timestamp of 0 means no menu was ever saved and is left alone. Example: a menu saved 121
     * days ago exceeds 120 days in milliseconds and is overwritten with null; saveMenuMetadata
     * also resets the timestamp to now, so the next clear cannot happen for another 120 days.
     */
    private void clearMenuMetadataIfTooOld() {
        long oldTimeStamp = getLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, 0);
        long currentTime = System.currentTimeMillis();

        if (oldTimeStamp > 0 && currentTime - oldTimeStamp > TimeUnit.DAYS.toMillis(RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS)) {
            LOGGER.info("Menu metadata it too old, we need to clear it from our shared preferences");
            saveMenuMetadata(null);
        }
    }

    /**
     * Synchronized so concurrent first callers cannot build two instances; later calls ignore the
     * context and return the first instance.
     */
    public static synchronized RiderConfigurationRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RiderConfigurationRepository(context);
        }
        return sInstance;
    }

    @Override
    protected SharedPreferences initSharedPreferences(@NonNull Context context, @NonNull String prefsName) {
        return initEncryptedPreferences(context, prefsName);
    }

    /**
     * Dereferences the stored metadata and its item list without null checks, so it is called only
     * through ObjectUtils.resolveOrElse in isMenuExists, which supplies false as the fallback.
     */
    private Boolean hasMenuItems() {
        MenuMetadata metadata = getMenuMetadata();
        return !metadata.getMenuItems().isEmpty();
    }

    /**
     * Locale that was current when a valid menu last arrived; save() compares it with the device
     * locale to decide whether the menu must be replaced.
     */
    private String getLocale() {
        return getString(RIDER_CONFIGURATION_LOCALE, null);
    }

    private void setLocale(String locale) {
        setString(RIDER_CONFIGURATION_LOCALE, locale);
    }

    /**
     * The stored link for each of the four documents is written only when the response has a links
     * block; otherwise the earlier values, or the formatted defaults, stay in effect.
     */
    public void save(@NonNull GetRiderConfigurationResponse response) {
        isRiderConfigurationResponseSaved = true;
        LOGGER.debug("updated rider configuration");

        RiderConfigurationLinks links = response.getLinks();
        if (links != null) {
            setString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK, links.getPrivacyPolicyLink());
            setString(RIDER_CONFIGURATION_FAQ_LINK, links.getFaqLink());
            setString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK, links.getSubscriptionTermsOfUseLink());
            setString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK, links.getTermsOfUseLink());
        }

        RiderConfiguration riderConfiguration = response.getAppConfigurationMap();
        // mapApisConfig right after this refreshes the in-memory copy, so later reads see the new
        // configuration without going back to storage.
        saveObject(RIDER_CONFIGURATION_APP_CONFIG, riderConfiguration);

        mapApisConfig(riderConfiguration);
        saveObject(RIDER_CONFIGURATION_SIGNUP, response.getSignUpConfigurations());
        saveObject(RIDER_CONFIGURATION_AGREEMENTS, response.getAgreementsConfigurations());
        saveObject(RIDER_CONFIGURATION_PHONE_VERIFICATION, response.getPhoneVerificationConfigurations());
        saveObject(RIDER_CONFIGURATION_CONTACT_SUPPORT, response.getContactSupportConfigurations());

        // Splash data lives inside the app configuration; when that is missing the previously
        // stored splash data is kept.
        if (riderConfiguration != null) {
            saveObject(RIDER_CONFIGURATION_SPLASH_METADATA, riderConfiguration.getSplashMetaData());
        }

        MenuMetadata menuMetadata = response.getMenuMetadata();
        if (menuMetadata != null && menuMetadata.isValid()) {
            long newCityId = menuMetadata.getCityId();
            long newVersion = menuMetadata.getVersion();
            boolean shouldBeSaved;
            boolean menuChanged = false;
            MenuMetadata oldMetadata = getMenuMetadata();
            String locale = LocaleUtils.getLocale(ViaRiderApplication.getInstance());

            // Replacement rules: no valid stored menu means save quietly; a different city or a
            // higher version means save and report CHANGED; with the same city and a version that
            // is not higher, an empty stored locale means save quietly, the same locale means keep
            // the old menu, and a different locale means save and report CHANGED. Example: stored
            // city 5 version 3 locale "en", new city 5 version 3 with device locale "fr" gives
            // save and CHANGED.
            if (oldMetadata == null || !oldMetadata.isValid()) {
                shouldBeSaved = true;
            } else {
                // A lower version for the same city is treated like an equal one and falls through
                // to the locale check.
                if (newCityId != oldMetadata.getCityId() || newVersion > oldMetadata.getVersion()) {
                    shouldBeSaved = true;
                    menuChanged = true;
                } else {
                    String oldLocale = getLocale();
                    if (TextUtils.isEmpty(oldLocale)) {
                        shouldBeSaved = true;
                    } else if (oldLocale.equals(locale)) {
                        shouldBeSaved = false;
                    } else {
                        shouldBeSaved = true;
                        menuChanged = true;
                    }
                }
            }

            if (shouldBeSaved) {
                saveMenuMetadata(menuMetadata);
                // Icons are prepared only for a menu that was actually stored, never for a skipped
                // duplicate.
                MenuIconLoader.getInstance().prepareIcons(menuMetadata);
                if (menuChanged) {
                    mMenuViewState.setValue(MenuViewState.CHANGED);
                }
            }

            // Written for every valid menu, even a skipped one, so the next response is compared
            // against the device locale of this response.
            setLocale(locale);

            // The analytics result reports an empty item list as "no_menu_items" even though the
            // menu itself was valid.
            String MMResult = ListUtils.isEmpty(menuMetadata.getMenuItems()) ? "no_menu_items" : "success";
            MParticleTracker.getInstance().trackAnalyticsLog(new MenuMetadataResultEvent(MMResult));
            LOGGER.debug("updated rider configuration with menu metadata");
        } else {
            LOGGER.error("Menu metadata is not valid: " + menuMetadata);

            // A menu that is invalid but still has items sends no analytics event; only the error
            // log records it.
            if (menuMetadata == null) {
                MParticleTracker.getInstance().trackAnalyticsLog(new MenuMetadataResultEvent("no_menu_metadata"));
            } else if (ListUtils.isEmpty(menuMetadata.getMenuItems())) {
                MParticleTracker.getInstance().trackAnalyticsLog(new MenuMetadataResultEvent("no_menu_items"));
            }
        }
        // Runs for every response, valid menu or not, and uses the configuration just cached by
        // mapApisConfig.
        setNBUIConfigurations();
    }

    /**
     * Every write also refreshes the timestamp, including the null write from
     * clearMenuMetadataIfTooOld.
     */
    private void saveMenuMetadata(MenuMetadata metadata) {
        saveObject(RIDER_CONFIGURATION_MENU_METADATA, metadata);
        setLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * With no stored configuration nothing changes and the previous toggle values remain. A
     * missing or zero rider id, or a missing state-machine bucket limit, turns both toggles off.
     */
    public void setNBUIConfigurations() {
        RiderConfiguration appConfigurationMap = getAppConfigurationMap();

        if (appConfigurationMap != null) {
            Integer userSuffixes = appConfigurationMap.getNbuiAndroidEnabledRiders();
            Long riderId = mCredentialsRepository.getRiderId();
            LOGGER.debug("update statemachine toggle: sufixes = " + userSuffixes + "; rider_id = " + riderId);
            if (riderId == null || riderId == 0 || userSuffixes == null) {
                mSettingsManager.setTempTripStateMachineEnabled(false);
                mSettingsManager.setTempDropoffFirstEnabled(false);
            } else {
                // Riders are bucketed by the last digit of their id
                boolean isRiderInNBUIDistribution = (riderId % NBUI_DISTRIBUTION_DIVISOR) <= userSuffixes;
                LOGGER.debug("update statemachine toggle: " + isRiderInNBUIDistribution);
                mSettingsManager.setTempTripStateMachineEnabled(isRiderInNBUIDistribution);

                // The drop-off-first toggle is evaluated only here, so it can be on only when the
                // state-machine limit is also set; without its own limit it is turned off.
                userSuffixes = appConfigurationMap.getDropoffFirstAndroidEnabledRiders();
                LOGGER.debug("update DO first toggle: sufixes = " + userSuffixes + "; rider_id = " + riderId);
                if (userSuffixes != null) {
                    mSettingsManager.setTempDropoffFirstEnabled((riderId % NBUI_DISTRIBUTION_DIVISOR) <= userSuffixes);
                } else {
                    mSettingsManager.setTempDropoffFirstEnabled(false);
                }
            }
        }
    }

    /**
     * Always replaces the table with a new one, so entries from an earlier configuration never
     * survive. Entries with an empty name are skipped, and when two entries share a name the later
     * one wins.
     */
    private void mapApisConfig(@Nullable RiderConfiguration configurationsMap) {
        mAppConfigurationMap = configurationsMap;
        mApisConfigMap = new HashMap<>();
        if (configurationsMap != null) {
            List<ApiConfig> apiConfigList = configurationsMap.getApiConfigList();
            if (!ListUtils.isEmpty(apiConfigList)) {
                for (ApiConfig oneApiConfig : apiConfigList) {
                    String apiName = oneApiConfig.getName();
                    if (!TextUtils.isEmpty(apiName)) {
                        mApisConfigMap.put(apiName, oneApiConfig);
                    }
                }
            }
        }
    }

    /**
     * The call to getAppConfigurationMap is made for its side effect of loading the stored
     * configuration and building the table when nothing is cached yet; an unknown name returns
     * null.
     */
    public ApiConfig getApisConfig(String apiName) {
        getAppConfigurationMap();
        return (mApisConfigMap != null && mApisConfigMap.containsKey(apiName)) ? mApisConfigMap.get(apiName) : null;
    }

    @Nullable
    public RiderConfiguration getAppConfigurationMap() {
        // When nothing was ever stored this reads storage again on every call, since the cached
        // value stays null.
        if (mAppConfigurationMap == null) {
            mAppConfigurationMap = getObject(RIDER_CONFIGURATION_APP_CONFIG, RiderConfiguration.class);
            mapApisConfig(mAppConfigurationMap);
        }
        return mAppConfigurationMap;
    }

    /**
     * Returns the cached field when set and otherwise reads the object stored by save(); the same
     * pattern is used by the agreements, phone verification and contact support getters below.
     */
    @Nullable
    public SignUpConfigurations getSignUpConfigurations() {
        if (signUpConfigurations == null) {
            return getObject(RIDER_CONFIGURATION_SIGNUP, SignUpConfigurations.class);
        }

        return signUpConfigurations;
    }

    @Nullable
    public AgreementsConfigurations getAgreementsConfigurations() {
        if (agreementsConfigurations == null) {
            return getObject(RIDER_CONFIGURATION_AGREEMENTS, AgreementsConfigurations.class);
        }

        return agreementsConfigurations;
    }

    @Nullable
    public PhoneVerificationConfig getPhoneVerificationConfigurations() {
        if (phoneVerificationConfigurations == null) {
            return getObject(RIDER_CONFIGURATION_PHONE_VERIFICATION, PhoneVerificationConfig.class);
        }

        return phoneVerificationConfigurations;
    }

    @Nullable
    public ContactSupportConfigurations getContactSupportConfigurations() {
        if (contactSupportConfigurations == null) {
            return getObject(RIDER_CONFIGURATION_CONTACT_SUPPORT, ContactSupportConfigurations.class);
        }

        return contactSupportConfigurations;
    }

    /**
     * Read from storage on every call, with no in-memory copy.
     */
    public SplashMetaData getSplashMetaData() {
        return getObject(RIDER_CONFIGURATION_SPLASH_METADATA, SplashMetaData.class);
    }

    /**
     * All or nothing: a single entry with an empty colour empties the whole map and stops the
     * scan. Null entries are skipped, and entries with a null type are dropped without clearing.
     * Example: entries A red, B with no colour, C blue give an empty map.
     */
    @NonNull
    public HashMap<String, DisplayStatusInfo> getDisplayStatusMap() {
        HashMap<String, DisplayStatusInfo> displayStatusInfoHashMap = new HashMap<>();

        // The getter dereferences the configuration without a null check, so the call goes through
        // ObjectUtils.resolveOrNull.
        List<DisplayStatusInfo> infosList = ObjectUtils.resolveOrNull(this::getDisplayStatusInfoList);
        if (!ListUtils.isEmpty(infosList)) {
            for (DisplayStatusInfo oneInfo : infosList) {
                if (oneInfo == null) {
                    continue;
                }
                String status = oneInfo.getType();
                if (TextUtils.isEmpty(oneInfo.getColor())) {
                    displayStatusInfoHashMap.clear();
                    break;
                }
                if (status != null) {
                    displayStatusInfoHashMap.put(status, oneInfo);
                }
            }
        }

        return displayStatusInfoHashMap;
    }

    private List getDisplayStatusInfoList() {
        return getAppConfigurationMap().getDisplayStatusInfoList();
    }

    /**
     * Returns the configured titles, not the sub-service keys, in the order of the platform's
     * sub-service list.
     */
    public List<String> getSubServices() {
        List<String> validSubServices = new ArrayList<>();

        ArrayList<String> subServicesList = PlatformConfigManager.SubServicesHelper.getSubServices();
        RiderConfiguration configuration = getAppConfigurationMap();
        if (subServicesList != null && configuration != null && configuration.getSubServiceConfig() != null) {
            for (String oneSubService : subServicesList) {
                // Nothing is added when no configuration is stored or it has no sub-service table;
                // titles that are empty are skipped.
                String oneMenuItemTitle = configuration.getSubServiceConfig().get(oneSubService);
                if (!TextUtils.isEmpty(oneMenuItemTitle)) {
                    validSubServices.add(oneMenuItemTitle);
                }
            }
        }
        return validSubServices;
    }

    /**
     * Item types in menu order, duplicates kept; empty when no menu is stored.
     */
    public List<String> getMenuItemList() {
        List<String> menuItemList = new ArrayList<>();
        MenuMetadata menuMetadata = getMenuMetadata();
        if (menuMetadata != null) {
            List<MenuItem> menuItems = menuMetadata.getMenuItems();
            if (menuItems != null && !menuItems.isEmpty()) {
                for (MenuItem oneMenuItem : menuItems) {
                    menuItemList.add(oneMenuItem.getType());
                }
            }
        }
        return menuItemList;
    }

    /**
     * An empty key or label leaves the previously stored title in place.
     */
    public void setToolbarTitle(MenuItem item, NavigationDrawerItem type) {
        String key = type.getTitlePrefKey();
        String value = item.getLabel();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            setString(key, value);
        }
    }

    /**
     * Returns null when no title was stored under the key.
     */
    public String getToolbarTitle(String key) {
        return getString(key, null);
    }

    @Nullable
    public MenuMetadata getMenuMetadata() {
        return getObject(RIDER_CONFIGURATION_MENU_METADATA, MenuMetadata.class);
    }

    /**
     * With no stored menu the answer depends on the live state: "failed_no_menu_items" once the
     * state is FAILED, "loading" otherwise. A stored menu with no items also counts as failed.
     */
    public String getMenuStateForAnalytics() {
        MenuMetadata menuMetadata = getMenuMetadata();
        if (menuMetadata == null) {
            if (!isConfigurationFailed()) {
                return "loading";
            } else {
                return "failed_no_menu_items";
            }
        }
        List<MenuItem> menuItems = menuMetadata.getMenuItems();
        if (menuItems == null || menuItems.isEmpty()) {
            return "failed_no_menu_items";
        } else {
            return "loaded";
        }
    }

    /**
     * Prefers the link from the last response; otherwise the default path is formatted with the
     * server base URL from AppSettings. The next three getters follow the same rule with their own
     * paths.
     */
    public String getTermsOfUseLink() {
        return getString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK, String.format(DEFAULT_TERMS_OF_USE_URL, mSettingsManager.getServerBaseUrl()));
    }

    public String getSubscriptionTermsOfUseLink() {
        return getString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK, String.format(DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL, mSettingsManager.getServerBaseUrl()));
    }

    public String getFaqLink() {
        return getString(RIDER_CONFIGURATION_FAQ_LINK, String.format(DEFAULT_RIDER_FAQ_URL, mSettingsManager.getServerBaseUrl()));
    }

    public String getPrivacyPolicyLink() {
        return getString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK, String.format(DEFAULT_PRIVACY_POLICY_URL, mSettingsManager.getServerBaseUrl()));
    }

    /**
     * The mutable instance itself is returned, so callers can observe it and also post values to
     * it.
     */
    public MutableLiveData<MenuViewState> getMenuViewState() {
        return mMenuViewState;
    }

    public boolean isRideCreditEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.RIDE_CREDIT);
    }

    public boolean isFreeRidesEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.FREE_RIDES);
    }

    public boolean isHelpCenterEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.HELP_CENTER);
    }

    public boolean isReferFriendsEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.SHARE);
    }

    public boolean isInboxEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.INBOX);
    }

    public boolean isContactUsEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.CONTACT_US);
    }

    /**
     * Each item's type string goes through NavigationDrawerItem.convertType, and the first match
     * returns true. Items are read through ObjectUtils.resolveOrNull because getMenuMetadataItems
     * does not check for a missing menu.
     */
    private boolean isFeatureEnabled(NavigationDrawerItem type) {
        List<MenuItem> menuItemList = ObjectUtils.resolveOrNull(this::getMenuMetadataItems);
        if (menuItemList != null && !menuItemList.isEmpty()) {
            for (MenuItem item : menuItemList) {
                if (type.equals(NavigationDrawerItem.convertType(item.getType()))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Used by the constructor and onConfigurationReceived to tell a usable stored menu from a
     * missing or empty one.
     */
    public boolean isMenuExists() {
        return ObjectUtils.resolveOrElse(this::hasMenuItems, false);
    }

    private List getMenuMetadataItems() {
        return getMenuMetadata().getMenuItems();
    }

    /**
     * True only while the live state is FAILED, which onAllRetriesFailed and
     * onConfigurationReceived can set.
     */
    public boolean isConfigurationFailed() {
        return MenuViewState.FAILED.equals(mMenuViewState.getValue());
    }

    /**
     * A usable menu gives LOADED unless save() has just flagged CHANGED, which is kept so
     * observers still see the replacement; no usable menu gives FAILED.
     */
    public void onConfigurationReceived() {
        if (isMenuExists()) {
            if (!MenuViewState.CHANGED.equals(mMenuViewState.getValue())) {
                mMenuViewState.setValue(MenuViewState.LOADED);
            }
        } else {
            mMenuViewState.setValue(MenuViewState.FAILED);
        }
    }

    public void onAllRetriesFailed() {
        mMenuViewState.setValue(MenuViewState.FAILED);
    }

    /**
     * Called only from the constructor when a stored menu is already usable.
     */
    private void onConfigurationFetched() {
        mMenuViewState.setValue(MenuViewState.LOADED);
    }

    public void onLoadingConfiguration() {
        mMenuViewState.setValue(MenuViewState.LOADING);
    }

    /**
     * Reflects only the current process, because the flag set in save() is kept in memory and not
     * stored.
     */
    public boolean wasResponseReceivedInCurrentSession() {
        return isRiderConfigurationResponseSaved;
    }
}
