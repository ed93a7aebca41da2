/*
 * Base activity that gives rider screens shared plumbing: lifecycle setup, requests to the rider
 * backend, analytics identity updates and guarded activity launches. onCreate builds the
 * repositories and the update view model, which nearly every other method relies on, so they are
 * usable only after it runs. The city flow goes getCurrentCityWithLocation, then LocationTracker,
 * onLocationReceived, getCityIfConnected, requestCity and onCityResponse, which saves the city and
 * lets CitySynchronizer write its results into the repositories. Rider configuration responses
 * pass through handleRiderConfigurationResponse into onConfigurationLoaded. Between onStart and
 * onStop the isVisible flag lets launches through, and onResume and onPause register and
 * unregister the connectivity and location-provider receivers.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.appsflyer.AppsFlyerLib;
import com.aldabex.mobile.fortersdk.models.AldabexAccountIDType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.leanplum.Leanplum;
import com.lokalise.sdk.LokaliseContextWrapper;
import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.MParticleUser;

import hall.georgia.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import via.rider.ViaRiderApplication;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.MessageDialog;
import via.rider.eventbus.event.AbstractEventHandler;
import via.rider.eventbus.event.ConnectivityRestoredEvent;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.purchase.Subscription;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.error.AccountInactiveError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.GetCityRequest;
import via.rider.frontend.request.RiderConfigurationRequest;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCityResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.AppUpdateListener;
import via.rider.callbacks.ConfigurationCallback;
import via.rider.callbacks.LatLngCallback;
import via.rider.callbacks.PlayServicesCallback;
import via.rider.callbacks.VisibilityListener;
import via.rider.managers.AccountManager;
import via.rider.managers.AppSettings;
import via.rider.managers.PaymentManager;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.RiderStatus;
import via.rider.model.viewModel.AppUpdateViewModel;
import via.rider.refactoring.activity.AddressSelectionCallbacks;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.NewViaPassRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.locator.RepositoryProvider;
import via.rider.tracking.MParticleTracker;
import via.rider.analytics.app.BranchDeeplinkFailureLog;
import via.rider.util.ClientInfoFactory;
import via.rider.util.CitySynchronizer;
import via.rider.util.ActivityUtils;
import via.rider.util.GeoUtils;
import via.rider.util.LocationTracker;
import via.rider.util.MParticleIdentity;
import via.rider.util.KioskModeUserManager;
import via.rider.util.DialogUtils;
import via.rider.util.SessionUtil;
import via.rider.util.ToolbarUtils;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

/**
 * Because it implements ConfigurationCallback, its own onConfigurationLoaded and onError2 run for
 * every rider configuration result, besides any callback a caller passes to
 * requestRiderConfiguration.
 */
public abstract class ViaRiderActivity extends AppCompatActivity implements PlayServicesCallback, ConfigurationCallback {
    private static final ViaLogger LOG = ViaLogger.getLogger(ViaRiderActivity.class);
    /**
     * Static, so one bitmap is shared by every instance of every subclass for the life of the
     * process; subclasses reach it through the protected static accessors below.
     */
    private static Bitmap splashBitmap;

    /**
     * Process-wide value shared by all activity instances and written here only through the static
     * setter.
     */
    private static Integer currentRideCost;

    public static void setCurrentRideCost(Integer rideCost) {
        currentRideCost = rideCost;
    }
    /**
     * Thread-safe FIFO of dialogs; getPendingCallbacks hands out this same instance, so callers
     * add and remove entries directly.
     */
    private final Queue<MessageDialog> pendingCallbacks = new LinkedBlockingQueue<>();
    protected CityRepository cityRepository;
    protected CredentialsRepository credentialsRepository;
    protected ShareConfigurationRepository shareConfigurationRepository;
    protected LoginEmailRepository loginEmailRepository;
    protected NewViaPassRepository newViaPassRepository;
    protected AppSettings sessionManager;
    protected RideRepository rideRepository;
    protected FeatureToggleRepository featureToggleRepository;
    /**
     * True from onStart until onStop; the overridden startActivity drops intents while it is
     * false.
     */
    protected boolean isVisible = false;
    /**
     * Gates the animated launch helpers and feeds into startActivityForResult; the optional
     * variants force it back to true, and a successful startActivityForResult also resets it to
     * true.
     */
    protected boolean activityStartAllowed = true;
    /**
     * Read by saveCity, which refuses to persist a city while this equals REQUESTED_RIDE.
     */
    protected RiderStatus riderStatus;
    protected RideDetailsRepository rideDetailsRepository;
    protected RiderConfigurationRepository riderConfigurationRepository;
    protected MainActionsRepository mainActionsRepository;
    protected UserPhotoRepository userPhotoRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;
    /**
     * Cached by getAppsFlyerUid so the SDK is asked only while the cached value is empty.
     */
    private String appsFlyerUid;
    private AppUpdateViewModel viewModel;
    private UserInfoRepository userInfoRepository;

    /**
     * Registered in onResume and unregistered in onPause, so provider changes reach the hook
     * methods only while the screen is in the foreground.
     */
    private BroadcastReceiver locationProviderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent without an action, or with a different action, is ignored.
            if (TextUtils.isEmpty(intent.getAction()) ||
                !intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                return;
            }

            // The broadcast only signals that providers changed, so the current system state is
            // read again to choose which hook to call.
            if (isLocationEnabled()) {
                onLocationProvidersEnabled();
            } else {
                onLocationProvidersDisabled();
            }
        }
    };
    /**
     * Registered for CONNECTIVITY_CHANGE in onResume; the handler refreshes the user once the
     * network returns.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ignore initial sticky broadcast which is available from start time
            if (isInitialStickyBroadcast()) {
                return;
            }

            // The system ConnectivityManager is read at receive time rather than relying on the
            // intent extras.
            ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The refresh runs when either the active or the mobile NetworkInfo object is
            // non-null; their connected state is not checked here.
            if (activeNetInfo != null || mobNetInfo != null) {
                LOG.debug("connected to internet");
                refreshUserAfterConnect();
            }
        }
    };

    public static void unusedCallback(Integer x) {

    }

    /**
     * Static setter; a bitmap stored from one screen is visible to all later screens.
     */
    protected static void setSplashBitmap(Bitmap bitmap) {
        ViaRiderActivity.splashBitmap = bitmap;
    }

    protected static Bitmap getSplashBitmap() {
        return splashBitmap;
    }

    /**
     * Returns the configured sign-up type string, with "email_password" as the fallback value
     * handed to resolveOrElse; unlike getSignUpTypeOrDefault it passes through any configured
     * value unchanged.
     */
    protected String getDefaultSignUpType() {
        return ObjectUtils.resolveOrElse(() -> this.getSignUpType2(), "email_password");
    }

    /**
     * Reads the id from the city currently stored in cityRepository, so it reflects whatever
     * saveCity last persisted.
     */
    @Nullable
    public Long getCityId() {
        return getCity().getCityId();
    }

    /**
     * Lazy lookup: the SDK is queried only when AppsFlyer is enabled and no UID is cached yet, so
     * with AppsFlyer disabled this keeps returning the initial null, and an empty answer from the
     * SDK is asked for again on the next call.
     */
    private String getAppsFlyerUid() {
        if (TextUtils.isEmpty(appsFlyerUid) && PlatformConfigManager.FrameworksHelper.isAppsFlyerEnabled()) {
            appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        }

        return appsFlyerUid;
    }

    /**
     * Reports whether system location services are on; the provider receiver uses it to pick the
     * enabled or disabled hook.
     */
    protected boolean isLocationEnabled() {
        return LocationUtils.isLocationServicesEnabled(ViaRiderActivity.this);
    }

    public CityInfo getCity() {
        return cityRepository.getCity();
    }

    /**
     * Builds a fresh ClientInfo from the base context on each call, so every request here carries
     * current client data.
     */
    public ClientInfo getClientInfo() {
        return new ClientInfoFactory(getBaseContext()).buildClientInfo();
    }

    public FeatureToggleRepository getFeatureToggleRepository() {
        return featureToggleRepository;
    }

    public RiderConfigurationRepository getRiderConfigurationRepository() {
        return riderConfigurationRepository;
    }

    /**
     * The city is persisted only when no ride id is stored and the rider is not in REQUESTED_RIDE,
     * which keeps the stored city fixed during a ride. The mParticle city attribute is updated
     * either way: with a stored ride id the repository keeps the old city, but mParticle gets the
     * new id.
     */
    public void saveCity(CityInfo city) {
        if (!rideRepository.getRideId().isPresent() && this.riderStatus != RiderStatus.REQUESTED_RIDE) {
            LOG.debug("Saving city id (assume ride id is not exists - user is not on the ride");
            cityRepository.saveCity(city);
        }
        updateMParticleCityId(city);
    }

    /**
     * Missing credentials are sent as null rather than triggering a logout. Success and failure go
     * to the private handlers, which serve both this activity and the optional callback. A retry
     * policy is applied only when requestViaPass is true and a policy is given; otherwise the
     * request keeps its own default.
     */
    public void requestRiderConfiguration(ConfigurationCallback configurationCallback, boolean requestViaPass,
                                          @Nullable RetryPolicy retryPolicy) {
        Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
        BaseRequest request = new RiderConfigurationRequest(credentials.isPresent() ? credentials.get() : null, getCityId(),
                getClientInfo(), response -> handleRiderConfigurationResponse(configurationCallback, response),
                error -> handleRiderConfigurationError(configurationCallback, error), requestViaPass);

        if (requestViaPass && retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }
        request.send();
    }

    /**
     * Credentials come from getCredentialsOrNull, so when none are stored the user is logged out
     * before the request is built with a null value; the investigation object is attached before
     * sending.
     */
    public void requestAccount(ResponseListener<GetAccountResponse> responseListener, ErrorListener errorListener,
                               RequestFailureInvestigation requestFailureInvestigation) {
        new GetAccountRequest(getCredentialsOrNull(), getCityId(), getClientInfo(), false, responseListener,
                errorListener).setFailureInvestigation(requestFailureInvestigation).send();
    }

    /**
     * An AuthError logs the user out. Any other error marks the configuration repository as
     * failed, but only once the request reports its retries are finished, so intermediate retry
     * failures are just logged.
     */
    @Override
    public void onError2(APIError error) {
        LOG.error("getRiderConfiguration onErrorResponse: " + error.getMessage());
        if (error instanceof AuthError) {
            LogoutHelper.logout(this, (AuthError) error);
        } else {
            if (error.isFinishedRetries()) {
                riderConfigurationRepository.onAllRetriesFailed();
            }
        }
    }

    /**
     * Requests the configuration with no external callback and with the via-pass flag set, which
     * makes the supplied retry policy take effect when it is non-null.
     */
    public void getRiderConfiguration(@Nullable RetryPolicy retryPolicy) {
        requestRiderConfiguration(null, true, retryPolicy);
    }

    /**
     * Uses the default timeout, no menu request and no retry policy.
     */
    protected void getCurrentCity(final VisibilityListener visibilityListener,
                                  @Nullable RequestFailureInvestigation requestFailureInvestigation) {
        getCurrentCityWithLocation(visibilityListener, requestFailureInvestigation, false,
                RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
    }

    /**
     * Asynchronous: nothing is sent until LocationTracker supplies a location, then
     * onLocationReceived passes all arguments unchanged to getCityIfConnected.
     */
    protected void getCurrentCityWithLocation(final VisibilityListener visibilityListener,
                                              @Nullable RequestFailureInvestigation requestFailureInvestigation,
                                              boolean makeMenuRequest, long requestTimeout,
                                              @Nullable RetryPolicy retryPolicy) {
        LocationTracker.getInstance().getCurrentLocation(
                (LocationTracker.LatLngCallback) location -> onLocationReceived(visibilityListener,
                        requestFailureInvestigation, makeMenuRequest, requestTimeout, retryPolicy, location));
    }

    /**
     * Variant with no visibility listener, no menu request, the default timeout and no retry
     * policy.
     */
    protected void getCityForLocationDefault(final LatLng location,
                                             @Nullable RequestFailureInvestigation requestFailureInvestigation) {
        getCityIfConnected(location, null, requestFailureInvestigation, false,
                RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
    }

    /**
     * Same as getCityIfConnected with the menu request always off.
     */
    protected void getCityForLocation(final LatLng location, final VisibilityListener visibilityListener,
                                      @Nullable RequestFailureInvestigation requestFailureInvestigation,
                                      long requestTimeout, @Nullable RetryPolicy retryPolicy) {
        getCityIfConnected(location, visibilityListener, requestFailureInvestigation, false,
                requestTimeout, retryPolicy);
    }

    /**
     * Offline, no request is sent and the listener, if any, is told false at once. Online, the
     * request is built in requestCity and its results come back through onCityResponse or
     * onCityError.
     */
    protected void getCityIfConnected(final LatLng location, final VisibilityListener visibilityListener,
                                      @Nullable RequestFailureInvestigation requestFailureInvestigation,
                                      boolean includeMenuRequest, long requestTimeout,
                                      @Nullable RetryPolicy retryPolicy) {
        if (ConnectivityUtils.isConnected(this)) {
            requestCity(location, visibilityListener, requestFailureInvestigation, includeMenuRequest,
                    requestTimeout, retryPolicy);
        } else {
            LOG.error("ViaRiderActivity.getCity.onErrorResponse: no internet");
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
        }
    }

    /**
     * Missing credentials log the user out as a side effect before returning null; use
     * getCredentials with false to only read them.
     */
    public WhoAmI getCredentialsOrNull() {
        Optional<WhoAmI> credentialsOptional = credentialsRepository.getCredentials();
        if (!credentialsOptional.isPresent()) {
            SessionUtil.logout(this);
            return null;
        }
        return credentialsOptional.get();
    }

    /**
     * Returns null whenever no credentials are stored; the logout runs only when the flag is true.
     */
    public WhoAmI getCredentials(boolean logout) {
        Optional<WhoAmI> credentialsOptional = credentialsRepository.getCredentials();
        if (!credentialsOptional.isPresent()) {
            if (logout) {
                SessionUtil.logout(this);
            }
            return null;
        }
        return credentialsOptional.get();
    }

    /**
     * A null profile is ignored. Otherwise the profile is saved only when the repository reports
     * it differs, with the current city id and AppsFlyer UID counted as part of the comparison.
     */
    protected void saveUserInfoIfChanged(RiderProfile userInfo) {
        if (userInfo != null && userInfoRepository.isUserInfoChanged(userInfo, getCityId(), getAppsFlyerUid())) {
            userInfoRepository.saveUserInfo(userInfo, getCityId(), getAppsFlyerUid());
        }
    }

    /**
     * Static and independent of any instance, so it reads the city through RepositoryProvider
     * rather than the cityRepository field; GeoUtils picks the tracker's location or a fallback
     * tied to that city.
     */
    public static LatLng getCurrentLocation() {
        return GeoUtils.getCurrentOrFallbackLatLng(LocationTracker.getInstance(),
                RepositoryProvider.getInstance().getCityRepository().getCity());
    }

    /**
     * Starts from the current or fallback location and falls back to 0,0 when that is null. Intent
     * extras override the result only when both the latitude and the longitude extras are present:
     * with only the latitude extra set, the last known values are returned unchanged.
     */
    protected com.google.android.gms.maps.model.LatLng getCurrentLatLng() {
        double extraLatitude;
        double extraLongitude;

        LatLng lastKnownLatLng = getCurrentLocation();
        if (lastKnownLatLng == null) {
            extraLatitude = 0;
            extraLongitude = 0;
        } else {
            extraLatitude = lastKnownLatLng.getLat();
            extraLongitude = lastKnownLatLng.getLng();
        }

        LOG.debug("CHECK_CURRENT_LOCATION, getCurrentLocationForMapStart(), lastKnown: " + extraLatitude +
                ", " + extraLongitude);

        if (getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT")
                && getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG")) {
            LOG.debug("CHECK_CURRENT_LOCATION, return Extra current location: " +
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", extraLatitude) +
                    ", " +
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", extraLongitude));
            // The last known values are passed as defaults, although the hasExtra check above has
            // already confirmed both keys exist.
            extraLatitude = getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", extraLatitude);
            extraLongitude = getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", extraLongitude);
        }

        return new com.google.android.gms.maps.model.LatLng(extraLatitude, extraLongitude);
    }

    /**
     * Builds an anonymous Zendesk identity from the profile's full name and email; the profile and
     * its name and contact parts must be non-null, since they are dereferenced directly.
     */
    protected void setZendeskIdentity(RiderProfile riderProfile) {
        Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                .withNameIdentifier(riderProfile.getName().getFullName())
                .withEmailIdentifier(riderProfile.getContact().getEmail())
                .build());
    }

    /**
     * Runs only when the feature is enabled in the platform config; a null merchant id is sent as
     * an empty string.
     */
    protected void setAldabexMerchantId(Long merchantId) {
        if (PlatformConfigManager.FrameworksHelper.isAldabexEnabled()) {
            l.c.a.a.a_2.h().c(AldabexAccountIDType.MERCHANT_ACCOUNT_ID,
                    merchantId != null ? String.valueOf(merchantId) : "");
        }
    }

    /**
     * Attributes are pushed only for a non-null profile that the repository reports as changed
     * against the current city id and AppsFlyer UID, both read once at the start so the check and
     * the map use the same values.
     */
    protected void setLeanplumUserAttributes(RiderProfile userInfo) {
        Long cityId = getCityId();
        String appsFlyerId = getAppsFlyerUid();
        if (userInfo != null && userInfoRepository.isUserInfoChanged(userInfo, cityId, appsFlyerId)) {
            Map<String, Object> attributesMap = new HashMap<>();
            attributesMap.put("email", userInfo.getContact().getEmail());
            attributesMap.put("first_name", userInfo.getName().getFirstName());
            attributesMap.put("last_name", userInfo.getName().getLastName());
            attributesMap.put("phone", userInfo.getContact().getPhone());
            attributesMap.put("city_id".toLowerCase(), cityId);
            attributesMap.put("appsflyer_uid", appsFlyerId);
            // Presence is checked first so that getCredentialsOrNull cannot take its logout branch
            // here.
            if (credentialsRepository.getCredentials().isPresent()) {
                attributesMap.put("rider_id", getCredentialsOrNull().getId());
            }

            Leanplum.setUserAttributes(attributesMap);
        }
    }

    /**
     * Returns the live queue rather than a copy.
     */
    public Queue<MessageDialog> getPendingCallbacks() {
        return pendingCallbacks;
    }

    /**
     * MParticleIdentity.updateUserAttributes runs before any check, so it happens even for a null
     * or unchanged profile. The current mParticle user is resolved without throwing and may be
     * null. Only a non-null, changed profile goes on to update identity and attributes, and a
     * missing user is reported instead.
     */
    protected void saveUserInfoOnMParticle(@Nullable RiderProfile userInfo) {
        Long cityId = getCityId();
        String appsFlyerId = getAppsFlyerUid();
        MParticleIdentity.updateUserAttributes();
        MParticleUser user =
                ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());

        LOG.debug(String.format("mParticle flow: saveUserInfoOnMParticle riderProfile exists: %s", userInfo != null));
        LOG.debug(String.format("mParticle flow: saveUserInfoOnMParticle mP user exists: %s", user != null));

        if (userInfo == null || !userInfoRepository.isUserInfoChanged(userInfo, cityId, appsFlyerId)) {
            return;
        }

        if (user != null) {
            // The identity modify request is sent only when the stored email attribute is missing
            // or differs from the profile email; the new email is then also written as a plain
            // attribute.
            Object userMail = user.getUserAttributes().get("email");
            String profileMail = userInfo.getContact().getEmail();
            if (userMail == null || !userMail.equals(profileMail)) {
                IdentityApiRequest request = IdentityApiRequest
                        .withUser(user)
                        .email(profileMail)
                        .customerId(String.valueOf(user.getUserIdentities().get(MParticle.IdentityType.CustomerId)))
                        .build();

                MParticle.getInstance().Identity().modify(request);

                user.setUserAttribute("email", profileMail);
            }

            user.setUserAttribute("first_name", userInfo.getName().getFirstName());
            user.setUserAttribute("last_name", userInfo.getName().getLastName());
            user.setUserAttribute("phone", userInfo.getContact().getPhone());
            user.setUserAttribute("city_id", cityId);
            user.setUserAttribute("appsflyer_uid", appsFlyerId);
            // The active subscription title is added only when the whole account-to-subscription
            // chain resolves; otherwise the attribute is left as it was.
            GetAccountResponse accountResponse = new AccountManager(getApplicationContext()).getAccountRepository()
                    .getAccountResponse();
            Optional<Subscription> activeSubscriptionOptional = ObjectUtils.resolve(() -> accountResponse.getRiderAccount().getActiveSubscription());
            if (activeSubscriptionOptional.isPresent()) {
                user.setUserAttribute("active_viapass_name", activeSubscriptionOptional.get().getTitle());
            }
            // When the current or fallback location is available, a GPS-provider location is built
            // from it and is sent both as the mParticle location and as a user attribute.
            LatLng currentLocation = getCurrentLocation();
            if (currentLocation != null) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(currentLocation.getLat());
                location.setLongitude(currentLocation.getLng());
                MParticle.getInstance().setLocation(location);
                user.setUserAttribute("location", location);
            }

            // When no credentials are stored, this call takes the logout branch of
            // getCredentialsOrNull.
            if (getCredentialsOrNull() != null) {
                user.setUserAttribute("rider_id", getCredentialsOrNull().getId());
            }
        } else {
            // With no mParticle user nothing is written; the case goes to the application's
            // exception handler as well as the log.
            ViaRiderApplication.getInstance().getExceptionHandler().logMessage("MParticleUser is null while saving user info");
            LOG.error("mParticleUser is null");
        }
    }

    /**
     * Delegates to rideDetailsRepository, which holds the last ride id across calls.
     */
    protected void setLastKnownRideId(long rideId) {
        rideDetailsRepository.setLastKnownRideId(rideId);
    }

    protected Long getLastKnownRideId() {
        return rideDetailsRepository.getLastKnownRideId();
    }

    /**
     * Two sources race to answer a single callback. With timeoutMS 3000 and a location arriving at
     * 1200 ms, the callback gets the location and the timer's finish at 3000 ms sees it was
     * delivered and does nothing. If nothing arrives by 3000 ms the callback gets null and a later
     * location is dropped. The 500 ms ticks only log.
     */
    protected void getAsyncLocation(@NonNull LatLngCallback lngCb, long timeoutMS) {
        // shared by the timer and the location callback so that only one of them delivers a result
        LocationTracker.DeliveryState deliveryState = new LocationTracker.DeliveryState();

        new CountDownTimer(timeoutMS, 500) {
            public void onTick(long millisUntilFinished) {
                LOG.debug("Async location: timer tick. until finished: " + millisUntilFinished);
            }

            public void onFinish() {
                LOG.debug("Async location: timer finished");
                if (!deliveryState.isLocationDelivered()) {
                    lngCb.onLatLngChanged(null);
                    deliveryState.markTimedOut();
                }
            }
        }.start();

        LocationTracker.getInstance().getCurrentLocation((LocationTracker.GoogleLatLngCallback) location -> {
            if (!deliveryState.isTimedOut()) {
                lngCb.onLatLngChanged(location);
                deliveryState.markLocationDelivered();
            }
        });
    }

    /**
     * A null error or one with an empty message falls back to the generic server error text. An
     * AccountInactiveError gets a two-button dialog whose first button runs the caller's listener
     * and then opens support; every other error gets a single alert that uses the caller's
     * listener. The dialog is returned so the caller can keep or dismiss it.
     */
    public MessageDialog showErrorDialog(Throwable error, DialogInterface.OnClickListener onClickListener) {
        String message =
                error == null || TextUtils.isEmpty(error.getMessage()) ? getString(R.string.error_server) : error
                        .getMessage();
        LOG.error("showErrorDialog: message = " + message);
        if (error instanceof AccountInactiveError) {
            MessageDialog messageDialog = DialogUtils.showAlertWithTwoButtons(this, message,
                    getString(R.string.contact_via),
                    (DialogInterface dialog, int which) -> onInactiveAccountSupport(onClickListener, dialog, which),
                    getString(R.string.cancel),
                    onClickListener, false);
            return messageDialog;
        }
        MessageDialog messageDialog = DialogUtils.showAlertWithListener(this, message, onClickListener);
        return messageDialog;
    }

    /**
     * Same as handleErrorWithListener with no click listener.
     */
    public void handleError(Throwable throwable, AccessFromScreenEnum accessFromScreen) throws Throwable {
        handleErrorWithListener(throwable, accessFromScreen, null);
    }

    /**
     * Only UnsupportedAppVersion is handled: the view model checks the store for an update, and
     * either starts the update flow or, when it is dismissed, shows the update dialog. Any other
     * throwable is rethrown, so callers must catch it. accessFromScreen is dereferenced for
     * logging and must not be null on this path.
     */
    public void handleErrorWithListener(Throwable throwable, AccessFromScreenEnum accessFromScreen,
                                        DialogInterface.OnClickListener onClickListener) throws Throwable {
        if (throwable instanceof UnsupportedAppVersion) {
            LOG.debug("UnsupportedAppVersion error, accessFrom " + accessFromScreen.getValue());
            AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
            viewModel.checkForUpdate(updateManager, accessFromScreen, onClickListener,
                    new AppUpdateListener() {
                        @Override
                        public void onUpdateAvailable(AppUpdateInfo appUpdateInfo, int requestCode) {
                            startImmediateUpdate(updateManager, appUpdateInfo, requestCode);
                        }

                        @Override
                        public void onUpdateDismissed() {
                            showUpdateDialog(throwable, accessFromScreen, onClickListener);
                        }
                    });
        } else {
            throw throwable;
        }
    }

    /**
     * The promo code is looked up only when free rides are enabled; if it cannot be resolved an
     * empty string is passed, and when the feature is off the code is null.
     */
    protected void openSpreadTheLove() {
        boolean isDetailsEnabled = riderConfigurationRepository.isFreeRidesEnabled();
        String promo = isDetailsEnabled ? ObjectUtils.resolve(this::getPromoCode2).orElse("") : null;
        startActivitySlide(SpreadTheLoveActivity.createIntent(this, promo, isDetailsEnabled));
    }

    /**
     * The caller's listener runs first, so its dialog handling completes before the support center
     * opens with the inactive-account origin.
     */
    private void onInactiveAccountSupport(DialogInterface.OnClickListener onClickListener, DialogInterface dialog,
                                          int which) {
        if (onClickListener != null) {
            onClickListener.onClick(dialog, which);
        }

        startActivity(SupportCenterActivity.createIntentWithOrigin(this, "inactive_account_error"));
    }

    /**
     * Records the access screen and an impression on the view model before showing the dialog with
     * the error's own message; update calls onPositiveClick and opens the Play Store, while cancel
     * calls onNegativeClick.
     */
    private void showUpdateDialog(Throwable throwable, AccessFromScreenEnum accessFromScreen,
                                  DialogInterface.OnClickListener onClickListener) {
        viewModel.setAccessFromScreen(accessFromScreen);
        viewModel.logUpdateNotificationImpression();
        DialogUtils.showAlertWithTwoButtons(this, throwable.getMessage(),
                getString(R.string.update),
                (DialogInterface dialog, int which) -> onUpdateClicked(onClickListener, dialog, which),
                getString(R.string.cancel),
                (DialogInterface dialog, int which) -> onCancelUpdateClicked(onClickListener, dialog, which), false);
    }

    private void onUpdateClicked(DialogInterface.OnClickListener onClickListener, DialogInterface dialog, int which) {
        viewModel.onPositiveClick(onClickListener);
        ActivityUtils.openPlayStore(this);
    }

    private void onCancelUpdateClicked(DialogInterface.OnClickListener onClickListener, DialogInterface dialog,
                                       int which) {
        viewModel.onNegativeClick(onClickListener);
    }

    private String getPromoCode2() {
        return shareConfigurationRepository.getSharingResponse().getPromoCode();
    }

    /**
     * False when the launching intent lacks the extra.
     */
    public boolean isStartedInRide() {
        return getIntent().getBooleanExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", false);
    }

    /**
     * Non-optional, so the launch is skipped while activityStartAllowed is false.
     */
    public void startActivitySlide(Intent intent) {
        startActivitySlideOptional(intent, false);
    }

    /**
     * With optional true the flag is reset before the check, so the launch always passes this
     * gate. The overridden startActivity still drops the intent while the activity is not visible;
     * the transition override runs in either case.
     */
    protected void startActivityWithAnimation(Intent intent, int startEnterResId, int startExitResId,
                                              boolean optional) {
        if (optional) {
            activityStartAllowed = true;
        }

        if (activityStartAllowed) {
            startActivity(intent);
            overridePendingTransition(startEnterResId, startExitResId);
        }
    }

    public void startActivitySlideOptional(Intent intent, boolean optional) {
        startActivityWithAnimation(intent, R.anim.start_activity_slide_enter, R.anim.start_activity_slide_exit,
                optional);
    }

    /**
     * No animation. The optional flag only resets activityStartAllowed before the launch is handed
     * to the overridden startActivityForResult.
     */
    public void startActivityForResultOptional(Intent intent, int requestCode, boolean optional) {
        if (optional) {
            activityStartAllowed = true;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Launches and applies the transition only while activityStartAllowed is true.
     */
    protected void startActivityForResultWithAnimation(Intent intent, int requestCode, int startEnterResId,
                                                       int startExitResId) {
        if (activityStartAllowed) {
            startActivityForResult(intent, requestCode);
            overridePendingTransition(startEnterResId, startExitResId);
        }
    }

    public void startActivityForResultSlide(Intent intent, int requestCode) {
        startActivityForResultWithAnimation(intent, requestCode, R.anim.start_activity_slide_enter,
                R.anim.start_activity_slide_exit);
    }

    /**
     * Returns "otp" only when the configured type equals "otp". Any other configured value, or a
     * configuration that cannot be resolved (Boolean.FALSE fallback), yields "email_password".
     */
    protected String getSignUpTypeOrDefault() {
        return ObjectUtils.resolveOrElse(this::isOtpSignUp, Boolean.FALSE) ? "otp" : "email_password";
    }

    private Boolean isOtpSignUp() {
        return RiderConfigurationRepository.getInstance(this)
                .getSignUpConfigurations().getSignUpType().equals("otp");
    }

    private String getSignUpType2() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType();
    }

    /**
     * All four checks must pass: non-null, non-empty token, account type set and an id other than
     * 0.
     */
    protected boolean isValidCredentials(WhoAmI credentials) {
        return credentials != null && !TextUtils.isEmpty(credentials.getAuthToken()) &&
                credentials.getAccountType() != null && credentials.getId() != 0;
    }

    private void onLocationReceived(final VisibilityListener visibilityListener,
                                    @Nullable RequestFailureInvestigation requestFailureInvestigation,
                                    boolean makeMenuRequest, long requestTimeout, @Nullable RetryPolicy retryPolicy,
                                    final LatLng location) {
        getCityIfConnected(location, visibilityListener, requestFailureInvestigation, makeMenuRequest, requestTimeout
                , retryPolicy);
    }

    /**
     * The view model is scoped to this activity through ViewModelProvider. It must exist before
     * handleErrorWithListener, onActivityResult or onResume use it, which is why onCreate calls
     * this first.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(AppUpdateViewModel.class);
    }

    /**
     * The int from the listener is passed as the flow's second argument, while the result comes
     * back to onActivityResult under request code 2020. A failure to launch the flow is only
     * logged.
     */
    private void startImmediateUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo,
                                      int updateType) {
        try {
            // 2020 is the request code checked in onActivityResult
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateType,
                    this,
                    2020);
        } catch (IntentSender.SendIntentException e) {
            LOG.error("IMMEDIATE update SendIntentException: " + e);
        }
    }

    /**
     * This activity's own onConfigurationLoaded runs first, so the repository and account manager
     * already hold the new configuration when the caller's callback sees it. PaymentManager is
     * told last.
     */
    private void handleRiderConfigurationResponse(ConfigurationCallback configurationCallback,
                                                  GetRiderConfigurationResponse riderConfigurationResponse) {
        this.onConfigurationLoaded(riderConfigurationResponse);
        if (configurationCallback != null) {
            configurationCallback.onConfigurationLoaded(riderConfigurationResponse);
        }

        PaymentManager.getInstance().handleRiderConfiguration(riderConfigurationResponse);
    }

    /**
     * The caller's callback hears of the error before this activity's onError2, which may log the
     * user out on an AuthError.
     */
    private void handleRiderConfigurationError(ConfigurationCallback configurationCallback, APIError error) {
        if (configurationCallback != null) {
            configurationCallback.onError2(error);
        }

        this.onError2(error);
        if (error.isFinishedRetries()) {
            riderConfigurationRepository.onAllRetriesFailed();
        }
    }

    /**
     * The city id is captured before sending so onCityResponse can pass both the old and the new
     * id to CitySynchronizer. Credentials are read with orElse(null), so a missing login does not
     * trigger a logout here.
     */
    private void requestCity(final LatLng location, final VisibilityListener visibilityListener,
                             @Nullable RequestFailureInvestigation requestFailureInvestigation,
                             boolean addRiderConfigurationRequest, long requestTimeout,
                             @Nullable RetryPolicy retryPolicy) {
        final Long cityId = getCityId();
        BaseRequest getCityRequest = new GetCityRequest(location, cityId, getClientInfo(),
                credentialsRepository.getCredentials().orElse(null), requestTimeout,
                response -> onCityResponse(visibilityListener, cityId, addRiderConfigurationRequest, location,
                        retryPolicy, response),
                error -> onCityError(visibilityListener, error));

        getCityRequest.setFailureInvestigation(requestFailureInvestigation).send();
    }

    /**
     * saveCity runs first, subject to its in-ride rule, and the listener is told true even when
     * the response has no city. Synchronization runs only for a non-null city.
     */
    private void onCityResponse(final VisibilityListener visibilityListener, final Long cityId,
                                boolean requestForRiderConfiguration, LatLng location, @Nullable RetryPolicy
                                        retryPolicy, GetCityResponse getCityResponse) {
        CityInfo city = getCityResponse.getCityInfo();
        saveCity(city);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }

        if (city != null) {
            // getCredentials(false) keeps the synchronizer from logging the user out. Each
            // listener method stores one of the results it returns; errors go through onError2.
            CitySynchronizer.syncCity(getCredentials(false), getClientInfo(), cityId, city.getCityId(), new CitySynchronizer.CitySyncListener() {
                @Override
                public void onError(APIError error) {
                    onError2(error);
                }

                @Override
                public void onAccountReceived(GetAccountResponse response) {
                    // The account response is stored in the account manager before it is posted,
                    // so subscribers that read the manager see the new value.
                    ViaRiderApplication.getInstance().getAccountManager().setAccountResponse(response);
                    ViaRiderApplication.getInstance().getEventBus().post(response);
                }

                @Override
                public void onRiderConfigurationReceived(GetRiderConfigurationResponse response) {
                    onConfigurationLoaded(response);
                }

                @Override
                public void onShareConfigurationsReceived(GetShareConfigurationsResponse response) {
                    shareConfigurationRepository.save(response);
                }

                @Override
                public void onFeatureTogglesReceived(FeatureTogglesResponse response) {
                    featureToggleRepository.save(response);
                }

                @Override
                public void onServiceAreasReceived(ServiceAreaResponse response) {
                    // Only subclasses that implement AddressSelectionCallbacks receive service
                    // areas. Each waiting non-null listener gets the polygon list, and the list is
                    // cleared afterwards so each listener is notified once per load.
                    if (ViaRiderActivity.this instanceof AddressSelectionCallbacks) {
                        AddressSelectionCallbacks callbacks = (AddressSelectionCallbacks) ViaRiderActivity.this;
                        callbacks.onServiceAreaLoaded(response);
                        if (callbacks.getAddressItems() != null) {
                            for (CommonBaseMapActivity.ServiceBoundsListener item : callbacks.getAddressItems()) {
                                if (item != null) {
                                    item.onServiceBoundsReceived(response.getPolygonList());
                                }
                            }

                            callbacks.getAddressItems().clear();
                        }
                    }
                }
            }, riderConfigurationRepository.isMenuExists(), requestForRiderConfiguration, location, retryPolicy);
        }
    }

    /**
     * An AuthError logs out without notifying the listener; any other error hides the content
     * through the listener when one is given.
     */
    private void onCityError(final VisibilityListener visibilityListener, APIError error) {
        LOG.error("ViaRiderActivity.getCity.onErrorResponse: " + error.getMessage());
        if (error instanceof AuthError) {
            LogoutHelper.logout(this, (AuthError) error);
        } else if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    /**
     * The application hook runs before the event is posted, so subscribers react after it has been
     * notified.
     */
    protected void refreshUserAfterConnect() {
        ViaRiderApplication.getInstance().onNetworkConnected();
        ViaRiderApplication.getInstance().getEventBus().post(new ConnectivityRestoredEvent());
    }

    /**
     * Only the layout-resource overload is overridden; the toolbar title is adjusted after
     * inflation, once the toolbar exists.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ToolbarUtils.adjustToolbarTitle(this);
    }

    /**
     * The city_id attribute is written only when there is a current mParticle user, a city, and a
     * stored value that differs from the city's id by reference comparison.
     */
    private void updateMParticleCityId(CityInfo city) {
        MParticleUser user =
                ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());
        if (user != null && city != null && user.getUserAttributes().get("city_id") != city.getCityId()) {
            user.setUserAttribute("city_id", city.getCityId());
        }
    }

    /**
     * Empty hook that subclasses override to react when location providers turn on;
     * onLocationProvidersDisabled below covers the opposite case.
     */
    public void onLocationProvidersEnabled() {
    }

    public void onLocationProvidersDisabled() {
    }

    /**
     * Calls the framework finish directly, so the exit-animation override in finish is skipped.
     */
    public void superFinish() {
        super.finish();
    }

    /**
     * The launch happens while the activity is visible or while activityStartAllowed is false; a
     * successful launch sets the flag back to true, and a missing target activity is logged
     * instead of thrown.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (isVisible || !activityStartAllowed) {
            try {
                super.startActivityForResult(intent, requestCode);
                activityStartAllowed = true;
            } catch (ActivityNotFoundException e) {
                LOG.error("Can find activity to start", e);
            }
        }
    }

    /**
     * Intents are silently dropped while the activity is not visible; unlike
     * startActivityForResult, a missing target activity is not caught here.
     */
    @Override
    public void startActivity(Intent intent) {
        if (isVisible) {
            super.startActivity(intent);
        }
    }

    /**
     * Every touch or key interaction resets the kiosk inactivity tracking.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        KioskModeUserManager.getInstance().notifyUserActivity();
    }

    /**
     * Subclasses change the closing transition by overriding getEnterAnimation and
     * getExitAnimation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getEnterAnimation(), getExitAnimation());
    }

    protected int getEnterAnimation() {
        return R.anim.finish_activity_slide_enter;
    }

    protected int getExitAnimation() {
        return R.anim.finish_activity_slide_exit;
    }

    /**
     * Only the in-app update request code is handled; RESULT_CANCELED logs a cancel action on the
     * view model, and other non-OK results are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2020) {
            if (resultCode != RESULT_OK) {
                LOG.debug("in app update is failed/cancelled");
                if (resultCode == RESULT_CANCELED) {
                    viewModel.logUpdateNotificationAction("cancel");
                }
            }
        }
    }

    /**
     * initViewModel runs first, then every repository field is created; until this method returns
     * those fields are null. The configuration and main-actions repositories come from
     * getInstance, the others are constructed per activity. AppsFlyer is started only when
     * enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewModel();

        rideRepository = new RideRepository(this);
        sessionManager = AppSettings.getInstance(this);
        cityRepository = new CityRepository(this);
        credentialsRepository = new CredentialsRepository(this);
        loginEmailRepository = new LoginEmailRepository(this);
        newViaPassRepository = new NewViaPassRepository(this);
        featureToggleRepository = new FeatureToggleRepository(this);
        userInfoRepository = new UserInfoRepository(this);
        rideDetailsRepository = new RideDetailsRepository(this);
        riderConfigurationRepository = RiderConfigurationRepository.getInstance(this);
        mainActionsRepository = MainActionsRepository.getInstance(this);
        shareConfigurationRepository = new ShareConfigurationRepository(this);
        userPhotoRepository = new UserPhotoRepository(this);
        userHelpInfoRepository = new UserHelpInfoRepository(this);

        if (PlatformConfigManager.FrameworksHelper.isAppsFlyerEnabled())  {
            AppsFlyerLib.getInstance().start(getApplication(), getString(R.string.appsflyer_dev_key));
        }
    }

    /**
     * The kiosk manager is notified before the framework teardown runs.
     */
    @Override
    protected void onDestroy() {
        KioskModeUserManager.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LOG.error("onLowMemory()");
    }

    /**
     * Mirrors onResume: the keep-screen-on flag is cleared under the same setting, and each
     * receiver is unregistered in its own try block, so an IllegalArgumentException for one not
     * registered is logged and the other is still removed.
     */
    @Override
    protected void onPause() {
        if (AppSettings.getInstance(this).isRemoteFeatureEnabled()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        KioskModeUserManager.getInstance().onActivityPaused(this);
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            LOG.error("receiver already unregistered");
        }

        try {
            unregisterReceiver(locationProviderReceiver);
        } catch (IllegalArgumentException e) {
            LOG.error("receiver already unregistered");
        }

        super.onPause();
    }

    @Override
    public void onConnected2(Bundle bundle) {
        LOG.debug("GoogleApiClient: onApiClientConnected(" + bundle + ")");
    }

    @Override
    public void onConnectionFailed2(ConnectionResult connectionResult) {
        LOG.debug("GoogleApiClient: onApiClientConnectionFailed(" + connectionResult + ")");
    }

    /**
     * The response is saved before onConfigurationReceived is signalled, so anything reacting to
     * that signal reads the new data; the account manager is updated last.
     */
    @Override
    public void onConfigurationLoaded(GetRiderConfigurationResponse riderConfigurationResponse) {
        riderConfigurationRepository.save(riderConfigurationResponse);
        riderConfigurationRepository.onConfigurationReceived();

        ViaRiderApplication.getInstance().getAccountManager().setRiderConfigurationResponse(riderConfigurationResponse);
    }

    /**
     * The keep-screen-on flag and receivers are set up here and undone in onPause. A sticky
     * deeplink failure event is read, not removed, so it is logged on each resume while it stays
     * sticky. A flexible update check then runs, and a found update starts the update flow.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppSettings.getInstance(this).isRemoteFeatureEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        KioskModeUserManager.getInstance().onActivityResumed(this);
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(locationProviderReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        AbstractEventHandler event = ViaRiderApplication.getInstance().getEventBus().getStickyEvent(AbstractEventHandler.class);
        if (event != null) {
            LOG.debug("Deeplink: log service failure");
            MParticleTracker.getInstance().trackAnalyticsLog(
                    new BranchDeeplinkFailureLog(event.getLink(), event.getErrorMessage(), event.getErrorCode()));
        }

        // A dismissed flexible update is ignored here, unlike handleErrorWithListener, which shows
        // a dialog.
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
        viewModel.checkForFlexibleUpdate(updateManager, new AppUpdateListener() {
            @Override
            public void onUpdateAvailable(AppUpdateInfo appUpdateInfo, int requestCode) {
                startImmediateUpdate(updateManager, appUpdateInfo, requestCode);
            }

            @Override
            public void onUpdateDismissed() {
            }
        });
    }

    /**
     * When Lokalise is enabled the context is wrapped before it is attached, so string lookups in
     * this activity go through the wrapper.
     */
    @Override
    protected void attachBaseContext(Context context) {
        if (ViaRiderApplication.getInstance().isLokaliseEnabled()) {
            super.attachBaseContext(LokaliseContextWrapper.wrap(context));
        } else {
            super.attachBaseContext(context);
        }
    }

    /**
     * Marks the activity visible so that startActivity stops dropping intents.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
    }

    /**
     * Dialogs are dismissed before the activity is marked invisible, which stops launches until
     * the next onStart.
     */
    @Override
    protected void onStop() {
        DialogUtils.dismissDialogs(this);
        isVisible = false;
        super.onStop();
    }
}
