/*
 * Loads the platform configuration from the bundled config.json asset on first use and keeps it in
 * a static field for later calls. getConfigurations() hands it to the nested static helpers, and
 * each of those reads one feature setting from it. When no configuration could be loaded, each
 * helper falls back to a fixed default. Icon helpers turn a configured drawable name into a
 * resource id of the running package, and use a built-in drawable when the name is null or empty.
 * BillingHelper and ReferFriendsGate read app settings and a passed repository instead of the
 * configuration.
 */
package via.rider.managers;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import hall.georgia.R;

import java.io.IOException;
import java.util.ArrayList;

import via.rider.ViaRiderApplication;
import via.rider.configurations.ClusteringZoom;
import via.rider.configurations.Country;
import via.rider.configurations.Frameworks;
import via.rider.configurations.PlatformConfigurations;
import via.rider.configurations.TemplatesConfigs;
import via.rider.frontend.entity.google.Location;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.IoUtils;

public class PlatformConfigManager {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PlatformConfigManager.class);

    /**
     * Filled by loadConfigs(). It stays null when the asset is missing, empty or fails to parse,
     * and the helpers that null-check it take that as the signal to return their default.
     */
    private static PlatformConfigurations configurations;

    /**
     * While the field is null, each call runs loadConfigs() again. A missing or unparsable
     * config.json is therefore re-read on every call, and the method keeps returning null.
     */
    public static PlatformConfigurations getConfigurations() {
        if (configurations == null) {
            loadConfigs();
        }
        return configurations;
    }

    /**
     * The lookup goes through ObjectUtils.resolveOrNull rather than dereferencing
     * getConfigurations() directly, as getTemplates() does below.
     */
    public static String getAppName() {
        return ObjectUtils.resolveOrNull(() -> getConfigurations().getAppName());
    }

    /**
     * Reads config.json from the app assets as text and maps it onto PlatformConfigurations with
     * Jackson. A null or empty string skips parsing, and an IOException is only logged. In both
     * cases the static field keeps its previous value, which is null on first use.
     */
    private static void loadConfigs() {
        String config = IoUtils.readAssetAsString(ViaRiderApplication.getInstance(), "config.json");
        if (!TextUtils.isEmpty(config)) {

            try {
                ObjectMapper mapper = new ObjectMapper();
                // JSON keys that PlatformConfigurations does not declare are ignored instead of
                // making readValue throw. The asset can therefore carry settings this model has no
                // field for.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                configurations = mapper.readValue(config, PlatformConfigurations.class);
                LOGGER.debug("CHECK_CONFIGS, platforms = " + configurations);
            } catch (IOException e) {
                LOGGER.error("Exception when parsing config file", e);
            }
        }
    }

    /**
     * There is no null check here: with no loaded configuration this throws a
     * NullPointerException, so callers need a present and parsable config.json.
     */
    public static TemplatesConfigs getTemplates() {
        return getConfigurations().getTemplates();
    }

    /**
     * Both profile flags are false without a configuration. Once a configuration is loaded,
     * getFeatures() and getProfile() are dereferenced without null checks, so config.json must
     * define these sections.
     */
    public static class ProfileHelper {
        public static boolean isFooterImageShown() {
            PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null && configurations.getFeatures().getProfile().showFooterImage();
        }

        public static boolean isPaymentSelectionRestricted() {
            PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null && configurations.getFeatures().getProfile().isPaymentSelectionRestricted();
        }
    }
    public static class KioskModeHelper {
        public static boolean isKioskModeEnabled() {
            PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            // Kiosk mode is the only section null-checked in these helpers. A configuration that
            // omits it therefore reads as disabled instead of throwing.
            return configurations != null && configurations.getFeatures().getKioskMode() != null && configurations.getFeatures().getKioskMode().isEnabled();
        }
    }

    public static class NotificationCenterHelper {
        /**
         * Resolves the configured background icon name as a drawable of the app's own package
         * through Resources.getIdentifier. A null or empty name, including the no-configuration
         * case, gives ic_app_inbox_empty. A non-empty name that matches no drawable gives 0, which
         * is what getIdentifier returns for unknown names, not the fallback.
         */
        public static int getNotificationBgIconResId() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            final String iconName =
                    configurations != null ? configurations.getFeatures().getNotificationCenter().getIconNameBg() : null;
            final Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName()) :
                    R.drawable.ic_app_inbox_empty;
        }

        public static int getItemBgAlignRuleOrDefault() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            // Zero doubles as "not configured": a missing configuration and a configured rule of 0
            // both become RelativeLayout.ALIGN_PARENT_BOTTOM. Any non-zero configured value is
            // returned unchanged.
            final int rule = configurations != null ? configurations.getFeatures().getNotificationCenter().getItemBgAlignRule() : 0;
            return rule == 0 ? ALIGN_PARENT_BOTTOM : rule;
        }

        /**
         * Uses the same name-to-drawable lookup as getNotificationBgIconResId, for the list item
         * background, defaulting to ic_inbox_category.
         */
        public static int getNotificationItemBgIconResId() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            final String iconName =
                    configurations != null ? configurations.getFeatures().getNotificationCenter().getIconNameItemBg() : null;
            final Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName()) :
                    R.drawable.ic_inbox_category;
        }
    }

    public static class ProposalHelper {
        /**
         * The pickup and dropoff detail icons follow the same pattern: the configured drawable
         * name when non-empty, otherwise the bundled ic_pu_details or ic_do_details.
         */
        public static int getPickupDetailsIconResId() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            final String iconName =
                    configurations != null ? configurations.getFeatures().getProposal().getIconNamePickupDetails() : null;
            final Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName()) :
                    R.drawable.ic_pu_details;
        }

        public static int getDropoffDetailsIconResId() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            final String iconName =
                    configurations != null ? configurations.getFeatures().getProposal().getIconNameDropoffDetails() : null;
            final Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName()) :
                    R.drawable.ic_do_details;
        }
    }

    public static class SetPickupDropoffHelper {
        /**
         * Returns false without a configuration; otherwise the setPickupDropoff section's flag
         * decides.
         */
        public static boolean isPaxChangeOutOfPolygonAllowed() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null ?
                    configurations.getFeatures().getSetPickupDropoff().allowPaxChangeOutOfPolygon() :
                    false;
        }

        /**
         * Reads the autoOpenSearchBarForDo flag; with no configuration the search bar is not
         * auto-opened.
         */
        public static boolean shouldAutoOpenSearchBar() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null ?
                    configurations.getFeatures().getSetPickupDropoff().autoOpenSearchBarForDo() :
                    false;
        }

        /**
         * The pickup, dropoff, reassigning and OOZ pin icons all use the same lookup, each with
         * its own bundled default. For example, an empty configured name here yields
         * R.drawable.ic_pu_pin_head.
         */
        public static int getSetPickupIconResId() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            final String iconName =
                    configurations != null ? configurations.getFeatures().getSetPickupDropoff().getIconNameSetPickup() : null;
            final Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName()) :
                    R.drawable.ic_pu_pin_head;
        }

        public static int getSetDropoffIconResId() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            final String iconName =
                    configurations != null ? configurations.getFeatures().getSetPickupDropoff().getIconNameSetDropoff() : null;
            final Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName()) :
                    R.drawable.ic_do_pin_head;
        }

        @DrawableRes
        public static int getReassigningIconResId() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            final String iconName =
                    configurations != null ? configurations.getFeatures().getSetPickupDropoff().getIconNameReassigning() : null;

            final Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName()) :
                    R.drawable.ic_ertic_marker;
        }

        public static int getOozIconResId() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            final String iconName =
                    configurations != null ? configurations.getFeatures().getSetPickupDropoff().getIconNameOOZ() : null;
            final Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName()) :
                    R.drawable.ic_ooz_pin_head;
        }

        /**
         * Reads the premise-before-address flag from the addressConfiguration section, not
         * setPickupDropoff. It uses ObjectUtils.resolveOrElse with false as the fallback rather
         * than an explicit null check on the configuration.
         */
        public static boolean isPremiseShownBeforeAddress() {
            return ObjectUtils.resolveOrElse(
                    () -> getConfigurations().getFeatures().getAddressConfiguration().shouldShowPremiseBeforeAddress(),
                    false);
        }
    }

    public static class BillingHelper {
        /**
         * Looks at the account response cached in app settings, not at config.json. Returns false
         * when there is no response or no rider account. Otherwise any billing type other than
         * NONE returns true, including a null billing type, since NONE.equals(null) is false. The
         * rider account must carry an account balance, because getAccountBalance() is dereferenced
         * unchecked.
         */
        public static boolean hasBilling() {
            GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getAppSettings().getAccountResponse();
            return accountResponse != null && accountResponse.getRiderAccount() != null &&
                    !BillingType.NONE.equals(ViaRiderApplication.getInstance().getAppSettings().getAccountResponse().getRiderAccount().getAccountBalance().getBillingType());
        }
    }

    public static class SignUpHelper {
        /**
         * The marketing opt-in checkbox is hidden when no configuration is loaded.
         */
        public static boolean shouldShowMarketingOptIn() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null ?
                    configurations.getFeatures().getSignUp().shouldShowMarketingOptIn() :
                    false;
        }

        public static boolean isAdminSignup() {
            PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null && configurations.getFeatures().getSignUp().isAdminSignup();
        }

        /**
         * Defaults to true: a missing configuration or a null defaultStateMarketingOptIn both
         * count as opted in. Only an explicit false returns false, and the Boolean is unboxed only
         * after its null check.
         */
        public static boolean isDefaultMarketingOptIn() {
            PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations == null  || configurations.getFeatures().getSignUp().defaultStateMarketingOptIn() == null ||configurations.getFeatures().getSignUp().defaultStateMarketingOptIn();
        }

        /**
         * Follows the same pattern and also defaults to true. A configuration that omits
         * isMarketingOptOut therefore shows the opt-out.
         */
        public static boolean shouldShowMarketingOptOut() {
            PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations == null || configurations.getFeatures().getSignUp().isMarketingOptOut() == null || configurations.getFeatures().getSignUp().isMarketingOptOut();
        }
    }

    public static class AboutHelper {
        /**
         * All three conditions must hold. The && chain runs left to right, so the repository is
         * consulted only once a configuration exists. The toolbar flag is read only when the
         * repository reports the feature enabled.
         */
        public static boolean isAboutReferFriendsShown(final RiderConfigurationRepository riderConfigurationRepository) {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null &&
                    ReferFriendsGate.isReferFriendsFeatureEnabled(riderConfigurationRepository) &&
                    configurations.getFeatures().getAbout().showReferFriendsInToolbar();
        }
    }

    public static class ReferFriendsHelper {
        /**
         * Defaults to the bundled ic_refer_toolbar_gift drawable when no toolbar icon name is
         * configured.
         */
        public static int getToolbarIconResId() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            final String iconName =
                    configurations != null ? configurations.getFeatures().getReferFriends().getToolbarIconName() : null;
            final Resources resources = ViaRiderApplication.getInstance().getResources();
            return !TextUtils.isEmpty(iconName) ?
                    resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance().getPackageName()) :
                    R.drawable.ic_refer_toolbar_gift;
        }
    }

    public static class ViaPassHelper {
        /**
         * Switching to ride credit stays off without a configuration.
         */
        public static boolean isSwitchToRideCreditEnabled() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null && configurations.getFeatures().getViaPass().isSwitchToRideCreditEnabled();
        }

        /**
         * Unlike most flags here, autorenew is shown when there is no configuration.
         */
        public static boolean shouldShowAutorenew() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations == null || configurations.getFeatures().getViaPass().showAutorenew();
        }
    }

    public static class RideCreditHelper {
        public static boolean isSwitchToViaPassEnabled() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null && configurations.getFeatures().getRideCredit().isSwitchToViaPassEnabled();
        }

        public static boolean shouldShowEmptyRideCreditPlaceholder() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null && configurations.getFeatures().getRideCredit().showEmptyRideCreditOptionsPlaceholder();
        }

        /**
         * Uses the same gating as AboutHelper.isAboutReferFriendsShown, but reads the rideCredit
         * section's toolbar flag.
         */
        public static boolean isRideCreditReferFriendsShown(final RiderConfigurationRepository riderConfigurationRepository) {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null &&
                    ReferFriendsGate.isReferFriendsFeatureEnabled(riderConfigurationRepository) &&
                    configurations.getFeatures().getRideCredit().showReferFriendsInToolbar();
        }
        public static boolean isRideCreditComingSoonShown() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null && configurations.getFeatures().getRideCredit().showRideCreditComingSoonText();
        }
    }

    public static class ReferFriendsGate {
        /**
         * Shared gate for both refer-friends helpers. The value comes only from the repository
         * passed in, which must be non-null.
         */
        public static boolean isReferFriendsFeatureEnabled(final RiderConfigurationRepository riderConfigurationRepository) {
            return riderConfigurationRepository.isReferFriendsEnabled();
        }
    }

    /**
     * Each check tests whether the configured frameworks collection contains one Frameworks
     * constant. A configuration with an empty collection therefore turns all six off, while a
     * missing configuration turns four of them on.
     */
    public static class FrameworksHelper {
        public static boolean isAldabexEnabled() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            // Aldabex and Radar are off without settings, while Leanplum, Firebase, AppsFlyer and
            // Lokalise below are on without settings.
            return configurations != null && configurations.getFeatures().getFrameworks().contains(Frameworks.ALDABEX);
        }

        public static boolean isRadarEnabled() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null && configurations.getFeatures().getFrameworks().contains(Frameworks.RADAR);
        }

        public static boolean isLeanplumEnabled() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations == null || configurations.getFeatures().getFrameworks().contains(Frameworks.LEANPLUM);
        }

        public static boolean isFirebaseEnabled() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations == null || configurations.getFeatures().getFrameworks().contains(Frameworks.FIREBASE_MP_KIT);
        }

        public static boolean isAppsFlyerEnabled() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations == null || configurations.getFeatures().getFrameworks().contains(Frameworks.APPSFLYER);
        }

        public static boolean isLokaliseEnabled() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations == null || configurations.getFeatures().getFrameworks().contains(Frameworks.LOKALISE);
        }
    }

    public static class LocationManagerHelper {
        /**
         * Starts from a hard-coded US country and replaces it with the configured one when a
         * configuration exists. In that case the locationManager section must supply a non-null
         * country. The country's icon name is then looked up as a mipmap in the app package, and
         * the id is stored on the returned Country itself. An unknown name stores 0.
         */
        public static Country getCountry() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            Country country = new Country("United States", "US", "+1", "us_flag");
            if(configurations != null){
                country = configurations.getFeatures().getLocationManager().getCountry();
            }

            country.setFlagResId(ViaRiderApplication.getInstance().getResources().getIdentifier(
                    country.getIconName(),
                    "mipmap",
                    ViaRiderApplication.getInstance().getPackageName()));
            return country;
        }

        /**
         * A configured custom zoom wins. A missing configuration or a null custom value both fall
         * back to getDefaultClusteringZoom(), which builds a new ClusteringZoom(200, 0, 0) each
         * time.
         */
        public static ClusteringZoom getClusteringZoom() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            if(configurations != null){
                ClusteringZoom customZoom = configurations.getFeatures().getLocationManager().getCustomClustringZooming();
                if(customZoom != null){
                    return customZoom;
                }
            }
            return getDefaultClusteringZoom();
        }

        private static ClusteringZoom getDefaultClusteringZoom() {
            return new ClusteringZoom(200, 0, 0);
        }

        /**
         * The configured default location is returned as given. The fallback coordinates apply
         * only when no configuration is loaded.
         */
        public static Location getDefaultLocation() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null ?
                    configurations.getFeatures().getLocationManager().getDefaultLocation() :
                    new Location(40.762991, -73.965038); // NY
        }

        /**
         * A null Integer counts as "not set" and gives 19, as does a missing configuration. A
         * configured 0 is returned as 0.
         */
        public static int getMapZoomLimit() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            if(configurations != null){
                Integer limit = configurations.getFeatures().getLocationManager().getMapZoomLimit();
                if(limit != null){
                    return limit;
                }
            }
            return 19;
        }

        /**
         * The 6.0F fallback covers only a missing configuration. With a configuration loaded, its
         * value is returned whatever it is.
         */
        public static float getPolygonBorderWidth() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            if(configurations != null){
                return configurations.getFeatures().getLocationManager().getPolygonBorderWidth();
            }
            return 6.0F;
        }

        /**
         * Returns false without a configuration; otherwise the locationManager section's flag
         * decides.
         */
        public static boolean isPolygonBlockerBoundsZoom() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return configurations != null ?
                    configurations.getFeatures().getLocationManager().isPolygonBlockerBoundsZoom() :
                    false;
        }
    }

    public static class SubServicesHelper {
        /**
         * Returns the configured sub-service names, with a new empty ArrayList as the
         * resolveOrElse fallback. That list is built on every call, even when unused. The lambda
         * dereferences the captured configuration without its own null check.
         */
        public static ArrayList<String> getSubServices() {
            final PlatformConfigurations configurations = PlatformConfigManager.getConfigurations();
            return ObjectUtils.resolveOrElse(() -> configurations.getFeatures().getSubServices(), new ArrayList<>());
        }
    }
}
