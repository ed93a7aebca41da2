/*
 * Process-wide application object that starts the app's infrastructure in onCreate (logging,
 * repositories, networking, chat, emoji, localization, analytics, push, fraud protection and crash
 * handling) and exposes itself through a static instance. It also follows activity lifecycles:
 * activities implementing PlayServicesCallback are registered by class name when resumed and
 * removed when stopped. One shared GoogleApiClient for location connects while any are registered
 * and is disconnected a few seconds after the last one leaves. Connection results fan out to every
 * registered callback. A background flag, set when memory trimming reports the UI hidden, is
 * consumed on the next activity resume.
 */
package via.rider;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.DataBindingUtil;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.aldabex.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.InboxChangedCallback;
import com.leanplum.callbacks.StartCallback;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.LokaliseResources;
import com.mparticle.AttributionError;
import com.mparticle.AttributionListener;
import com.mparticle.AttributionResult;
import com.mparticle.MParticle;
import com.mparticle.MParticleOptions;
import com.mparticle.identity.BaseIdentityTask;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.IdentityApiResult;
import com.mparticle.identity.IdentityHttpResponse;
import com.mparticle.identity.TaskFailureListener;
import com.mparticle.identity.TaskSuccessListener;

import fraud.protection.sdk.core.FraudProtection;
import fraud.protection.sdk.core.client.FraudProtectionClient;

import hall.georgia.R;

import io.card.payment.CardIOActivity;
import io.card.payment.DataEntryActivity;
import io.smooch.core.InitializationStatus;
import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import via.rider.activities.DeeplinkingActivity;
import via.rider.activities.HomeActivity;
import via.rider.eventbus.EventBus;
import via.rider.eventbus.GreenRobotEventBus;
import via.rider.callbacks.PlayServicesCallback;
import via.rider.components.UncaughtExceptionLogger;
import via.rider.binding.AppBindingComponent;
import via.rider.locator.RepositoryProvider;
import via.rider.eventbus.event.AttributionErrorEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.RefreshEvent;
import via.rider.exception.ExceptionListener;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.ViaApi;
import via.rider.frontend.deserializers.PaymentMethodTypeDeserializer;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig;
import via.rider.frontend.interceptors.TimeoutHeaderInterceptor;
import via.rider.frontend.response.RiderResponseMiddleware;
import via.rider.infra.InfraConsts;
import via.rider.infra.ViaInfra;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.NetworkModule;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.logging.ViaLoggingModule;
import via.rider.infra.utils.ActivityUtil;
import via.rider.managers.AccountManager;
import via.rider.managers.AppSettings;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.MParticleDeeplink;
import via.rider.model.RiderSession;
import via.rider.refactoring.activity.AddressSelectionCallbacks;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RepositoryManager;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.statemachine.RiderStateMachine;
import via.rider.util.CitySynchronizer;
import via.rider.util.ClientInfoFactory;
import via.rider.util.DeeplinkNotificationCustomizer;
import via.rider.util.GooglePlacesRepository;
import via.rider.util.GooglePlayServicesUtils;
import via.rider.util.InboxBadgeManager;
import via.rider.util.NoOpComponentCallbacks;
import via.rider.util.NoOpUtils;
import via.rider.util.TextDisplayUtil;
import via.rider.util.leanplum.LeanplumVariablesWorker;

public class ViaRiderApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    static {
        // Runs once when the class loads, before onCreate, so AppCompat views can inflate vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Assigned as the first step of onCreate; getInstance returns null before that.
     */
    private static ViaRiderApplication instance = null;

    /**
     * Keyed by the activity's simple class name, so two live instances of one activity class share
     * one entry: the later registration replaces the earlier, and stopping either removes it.
     * Built late in onCreate, after lifecycle callbacks are registered, which is why every use
     * checks for null.
     */
    private Map<String, PlayServicesCallback> activeActivities;
    private RepositoryManager repositoryManager;
    private ViaLogger logger;
    private EventBus eventBus;
    private RiderSession riderSession;
    private int startedActivityCount;
    private boolean paymentVisited;
    private boolean driverConnected;
    private GoogleApiClient googleApiClient;
    /**
     * Set true only in onConnected and false on connect start, suspension, failure and disconnect;
     * isLocationClientConnected reads it together with the client and Play services availability.
     */
    private boolean googleApiConnected = false;
    /**
     * Set by the UI-hidden memory trim callback and cleared on the next resume or when an
     * AddressSelectionCallbacks activity is destroyed.
     */
    private boolean inBackground = false;
    private boolean customFlowEnabled;
    private boolean alternateFlowEnabled;
    private FeatureToggleRepository featureToggleRepository;
    /**
     * Stays null unless Lokalise is enabled at startup; getLocalizedResources then falls back to
     * the platform resources.
     */
    private Resources lokaliseResources = null;
    // Read once by the welcome screen to report how the rider got there.
    private boolean openedFromDeeplink;
    private boolean returnedByBack;
    private boolean returnedFromAppSettings;
    private boolean authErrorLogout;

    /**
     * On success, posts a sticky RefreshEvent so subscribers that register later still receive it,
     * then asks Firebase messaging for the push token used by chat; any other status is only
     * logged.
     */
    private void onSmoochInitResponse(SmoochCallback.Response response) {
        logger.debug("Init Smooch chat callback returned");
        if (response.getData() == InitializationStatus.SUCCESS) {
            logger.debug("Init success Smooch chat");
            getEventBus().postSticky(new RefreshEvent());

            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(task -> onFirebaseTokenResult(task))
                    .addOnFailureListener(error -> onFirebaseTokenFailure(error));
        } else {
            logger.error("Failed to init Smooch chat");
        }
    }

    /**
     * Disconnects only when the map exists and is empty; a null map means onCreate has not built
     * it yet.
     */
    private void disconnectIfNoActivities() {
        if (activeActivities != null && activeActivities.isEmpty()) {
            disconnectApiClient();
        }
    }

    private void disconnectApiClient() {
        logger.debug("GoogleApiClient: disconnectApiClient()");
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        // Cleared even when the client was not connected, so the flag never reports a connection
        // after this call.
        googleApiConnected = false;
    }

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    public static ViaRiderApplication getInstance2() {
        return getInstance();
    }

    /**
     * The complete listener also fires on failure, so the token reaches Smooch only when the task
     * succeeded with a non-null result.
     */
    private void onFirebaseTokenResult(Task task) {
        if (task.isSuccessful() && task.getResult() != null) {
            logger.debug("Chat: Token = "+task.getResult());
            Smooch.setFirebaseCloudMessagingToken((String) task.getResult());
        }
    }

    private void onFirebaseTokenFailure(Exception error) {
        logger.error("Chat: Can't get token", error);
        // When no fresh token can be fetched, Smooch gets the push token stored in the credentials
        // repository instead.
        Smooch.setFirebaseCloudMessagingToken(RepositoryProvider.getInstance().getCredentialsRepository().getSunshineChatPushToken());
    }

    /**
     * Removes the callback registered for the given context and schedules a disconnect check.
     *
     * @param activity PlayServicesCallback?
     */
    public void unregisterActivity(ContextWrapper activity) {
        // Contexts that are not PlayServicesCallback were never put in the map, but the delayed
        // check below still runs for every call.
        if (activity instanceof PlayServicesCallback) {
            if (activeActivities != null) {
                activeActivities.remove(activity.getClass().getSimpleName());
            }
        }

        // disconnect later if no callbacks remain
        ActivityUtil.scheduleOnMainThread(() -> {
            disconnectIfNoActivities();
        }, 5000L);
    }

    public void setPaymentVisited(boolean flag) {
        paymentVisited = flag;
    }

    public void setDriverConnected(boolean flag) {
        driverConnected = flag;
    }

    public void setCustomFlowEnabled(boolean flag) {
        customFlowEnabled = flag;
    }

    public void setAlternateFlowEnabled(boolean alternateFlowEnabled) {
        this.alternateFlowEnabled = alternateFlowEnabled;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    public void registerActivity(ContextWrapper activity) {
        if (activity instanceof PlayServicesCallback) {
            if (activeActivities != null) {
                activeActivities.put(activity.getClass().getSimpleName(), (PlayServicesCallback) activity);
            }
        }

        // Called on every activity resume; connects the shared client only when it is not already
        // connected and at least one callback is registered.
        if (!isLocationClientConnected()) {
            if (activeActivities != null && !activeActivities.isEmpty()) {
                connectApiClient();
            }
        }
    }

    /**
     * Hook run from onCreate; here it only prunes old entries from the Google places store.
     */
    protected void startUtilities() {
        GooglePlacesRepository.getInstance().cleanupOldPlaces();
    }

    public void connectApiClient() {
        logger.debug("GoogleApiClient: connectApiClient()");
        // Connecting is asynchronous: the flag is reset to false and becomes true only when
        // onConnected fires, and a client already connected or connecting is left alone.
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
            googleApiConnected = false;
        }
    }

    /**
     * @return EventBus
     */
    public EventBus getEventBus() {
        // Created lazily on the first call and reused afterwards; the chat, inbox and attribution
        // callbacks all post to this one instance.
        if (eventBus == null) {
            eventBus = new GreenRobotEventBus();
        }

        return eventBus;
    }

    /**
     * @return ExceptionHandlerWrapper instance
     */
    public ExceptionHandlerWrapper getExceptionHandler() {
        return ExceptionHandlerWrapper.getInstance();
    }


    /**
     * Returns the Lokalise-backed resources when onCreate set them up, otherwise the application's
     * own resources.
     */
    public Resources getLocalizedResources() {
        if (lokaliseResources != null) {
            return lokaliseResources;
        }
        return super.getResources();
    }

    /**
     * Method to get RepositoryManager
     * @return RepositoryManager Instance
     */
    @Deprecated
    public RepositoryManager getRepositoryManager() {
        return repositoryManager;
    }

    public AccountManager getAccountManager() {
        // Returns the object RepositoryProvider gives from getLocationManager; getAppSettings
        // below returns the same object.
        return RepositoryProvider.getInstance().getLocationManager();
    }

    public AccountManager getAppSettings() {
        return getAccountManager();
    }

    /**
     * @return RiderSession
     */
    public RiderSession getRiderSession() {
        if (riderSession == null) {
            riderSession = new RiderSession();
        }

        return riderSession;
    }

    public void initSmoochChat() {
        // Chat setup is skipped when no chat account key is stored; otherwise Smooch is
        // initialized with that key and a file provider authority, and the result arrives
        // asynchronously in onSmoochInitResponse.
        String chatAccountKey = RepositoryProvider.getInstance().getCredentialsRepository()
                .getSunshineChatAccountKey();

        logger.debug("initSmoochChat chatAccountKey:" + chatAccountKey);
        if (!TextUtils.isEmpty(chatAccountKey)) {
            final Settings smoochSettings = new Settings(chatAccountKey);
            smoochSettings.setFileProviderAuthorities("com.example.rider.fileprovider");
            Smooch.init(this, smoochSettings, response -> onSmoochInitResponse(response));
        }
    }

    public void checkStateMachine(){
        // Called at the end of onCreate; nothing is created when the trip state machine setting is
        // off.
        if (AppSettings.getInstance(this).isTripStateMachineEnabled()) {
            // Trigger Rider state machine initialization
            RiderStateMachine.getInstance();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        logger.debug("ActivityLifecycle: onActivityCreated(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying an AddressSelectionCallbacks activity clears the background flag, so the next
        // resume neither logs a return from background nor forces a Leanplum content update.
        if (activity instanceof AddressSelectionCallbacks) {
            inBackground = false;
        }

        logger.debug("ActivityLifecycle: onActivityDestroyed(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityPaused(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityResumed(): " + activity.getClass().getSimpleName());
        // A pending background flag is consumed here once: the return is reported to analytics,
        // Leanplum is asked to refresh its content, and the flag is cleared before the next
        // resume.
        if (inBackground) {
            AnalyticsLogger.logCustomEvent("back_from_background", MParticle.EventType.Other);
            inBackground = false;
            logger.debug("INBOX_CHECK, from background");
            Leanplum.forceContentUpdate();
        }

        // Registration happens on every resume; the map keeps one entry per class, so repeats just
        // overwrite it.
        registerActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        logger.debug("ActivityLifecycle: onActivitySaveInstanceState(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStarted(): " + activity.getClass().getSimpleName());
        startedActivityCount++;

        // onConnected fires only for a new connection, so an activity starting while the client is
        // already connected is told directly, with a null bundle.
        if (isLocationClientConnected() && activity instanceof PlayServicesCallback) {
            ((PlayServicesCallback) activity).onConnected2(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStopped(): " + activity.getClass().getSimpleName());
        startedActivityCount--;

        // Stopping removes the activity's callback; the disconnect itself is delayed inside
        // unregisterActivity.
        unregisterActivity(activity);
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isOpenedFromDeeplink() {
        return openedFromDeeplink;
    }

    public void setOpenedFromDeeplink(boolean openedFromDeeplink) {
        this.openedFromDeeplink = openedFromDeeplink;
    }

    public boolean isReturnedByBack() {
        return returnedByBack;
    }

    public void setReturnedByBack(boolean returnedByBack) {
        this.returnedByBack = returnedByBack;
    }

    public boolean isReturnedFromAppSettings() {
        return returnedFromAppSettings;
    }

    public boolean isAuthErrorLogout() {
        return authErrorLogout;
    }

    public void setAuthErrorLogout(boolean authErrorLogout) {
        this.authErrorLogout = authErrorLogout;
    }

    /**
     * Connectivity came back: the shared location client is connected again if it dropped.
     */
    public void onNetworkConnected() {
        connectApiClient();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        logger.debug("GoogleApiClient: onConnected()");
        googleApiConnected = true;

        // Each registered callback gets the same connection bundle; activities that register later
        // learn of the connection in onActivityStarted instead.
        if (activeActivities != null && !activeActivities.isEmpty()) {
            for (PlayServicesCallback callback : activeActivities.values()) {
                callback.onConnected2(bundle);
            }
        }
    }

    public boolean isPaymentVisited() {
        return paymentVisited;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        logger.error("GoogleApiClient: onConnectionFailed()");
        googleApiConnected = false;

        // The failure is forwarded to every registered callback; no reconnect is attempted here.
        if (activeActivities != null && !activeActivities.isEmpty()) {
            for (PlayServicesCallback callback : activeActivities.values()) {
                callback.onConnectionFailed2(result);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        logger.debug("GoogleApiClient: onConnectionSuspended()");
        // Only the flag changes on suspension and no callback is notified, so
        // isLocationClientConnected reports false until onConnected runs again.
        googleApiConnected = false;
    }

    public boolean isDriverConnected() {
        return driverConnected;
    }

    public boolean isCustomFlowEnabled() {
        return customFlowEnabled;
    }

    public boolean isLocationClientConnected() {
        logger.debug("double dropoff pin investigation: isLocationClientConnected: mIsLocationClientConnected=" +googleApiConnected +
                " (mGoogleApiClient != null)=" + ( googleApiClient != null) +
                " GoogleApiAvailability..getInstance().isGooglePlayServicesAvailable(this) = " +
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this));

        // All three must hold: the connection flag, a built client, and Play services available on
        // the device at the time of the call.
        return googleApiConnected && googleApiClient != null
                && GooglePlayServicesUtils.isGooglePlayServicesAvailable(this);
    }

    public boolean isLokaliseEnabled() {
        // True only when the platform config turns Lokalise on and both the SDK token and project
        // id string resources exist and are non-empty; onCreate uses this to decide whether to
        // build the localized resources.
        return PlatformConfigManager.FrameworksHelper.isLokaliseEnabled() &&
                !TextUtils.isEmpty(TextDisplayUtil.getStringResourceByName(this,
                        "string_lokalize_sdk_token")) &&
                !TextUtils.isEmpty(TextDisplayUtil.getStringResourceByName(this,
                        "string_lokalize_project_id"));
    }

    public boolean isAlternateFlowEnabled() {
        return alternateFlowEnabled;
    }

    @Override
    public void onCreate() {
        // Set before anything else so code run during initialization can reach the application
        // through getInstance.
        instance = this;

        PreferenceManager.setDefaultValues(this, R.xml.preferences,false);

        // The logging module starts first because the logger below and most later steps log
        // through it.
        ViaInfra.start(this,
                new ViaLoggingModule(ViaLogger.FileLogger.class, "RiderLogger "));
        logger = ViaLogger.getLogger(ViaRiderApplication.class);

        // Repositories are initialized before initSmoochChat, which reads the chat account key
        // from the credentials repository.
        RepositoryProvider.getInstance().initialize(this);
        repositoryManager = new RepositoryManager(this);
        PlatformConfigManager.getConfigurations();
        // The module registers a custom Jackson deserializer for PaymentMethodType and is handed
        // to the network module built next.
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addDeserializer(PaymentMethodType.class,new PaymentMethodTypeDeserializer());

        // Networking targets the server base URL from AppSettings and serves both ViaApi and
        // GoogleApi, with a default timeout, response middleware, a timeout header interceptor and
        // request logging.
        ViaInfra.start(this,
                new NetworkModule.Builder(AppSettings.getInstance(this).getServerBaseUrl(),
                        ViaApi.class, GoogleApi.class)
                        .withDefaultTimeoutInMillis(InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS)
                        .withNetworkResponseMiddleware(new RiderResponseMiddleware(getBaseContext()))
                        .withInterceptor(new TimeoutHeaderInterceptor(this))
                        .withLoggingInterceptorConfig(new RiderLoggingInterceptorConfig())
                        .withSimpleModule(simpleModule)
                        .build());

        CredentialsRepository credentialsRepository = new CredentialsRepository(instance);
        initSmoochChat();

        // Init EmojiCompat with custom config
        EmojiCompat.Config config = new BundledEmojiCompatConfig(this);
        // Every emoji is rendered from the bundled font, not only ones the system font lacks.
        config.setReplaceAll(true);
        config.setEmojiSpanIndicatorEnabled(false); // Turn off emoji spans indicator
        EmojiCompat.init(config);

        PlatformConfigManager.getConfigurations();

        if (isLokaliseEnabled()) {
            Lokalise.init(this,
                    TextDisplayUtil.getStringResourceByName(this, "string_lokalize_sdk_token"),
                    TextDisplayUtil.getStringResourceByName(this, "string_lokalize_project_id"));
            // Pulls fresh translations after init; lokaliseResources is assigned only on this
            // path.
            Lokalise.updateTranslations();
            lokaliseResources = new LokaliseResources(instance);
        }

        registerComponentCallbacks(new NoOpComponentCallbacks() {
            @Override
            public void onTrimMemory(int level) {
                // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has left the screen,
                // which is the only place the background flag is set to true.
                if(level == TRIM_MEMORY_UI_HIDDEN) {
                    inBackground = true;
                }
            }
        });

        startUtilities();

        registerActivityLifecycleCallbacks(this);

        if (PlatformConfigManager.FrameworksHelper.isLeanplumEnabled()) {
            // Set application context for Leanplum
            Leanplum.setApplicationContext(this);

            // Parse variable annotations
            Parser.parseVariables(this);

            // Leanplum in-app messages are held back while these activities are shown.
            LeanplumActivityHelper.deferMessagesForActivities(HomeActivity.class,
                    DeeplinkingActivity.class,
                    CardIOActivity.class,
                    DataEntryActivity.class);
        }

        super.onCreate();

        DataBindingUtil.setDefaultComponent(new AppBindingComponent());
        net.danlew.android.joda.JodaTimeAndroid.init(this);

        // The callback map and the location client are created only here, after this object was
        // registered for lifecycle callbacks above, so lifecycle events arriving before this point
        // find them null and skip their work.
        activeActivities = new HashMap<>();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Aldabex
        featureToggleRepository = new FeatureToggleRepository(this);
        // Fraud protection starts only when its feature toggle is on: it is initialized with the
        // live site id string and the Android ID, gets its own lifecycle callbacks, and records
        // the app as active.
        if (featureToggleRepository.isFortedSdkEnabled()) {
            FraudProtectionClient fraudClient = FraudProtection.getInstance();
            fraudClient.init(this, getString(R.string.string_aldabex_site_id_live),
                    ClientInfoFactory.getAndroidId(this));
            registerActivityLifecycleCallbacks(fraudClient.getActivityLifecycleCallbacks());
            fraudClient.trackAction(TrackType.APP_ACTIVE);
        }

        if (PlatformConfigManager.FrameworksHelper.isLeanplumEnabled()) {
            DeeplinkNotificationCustomizer mNotificationCustomizer =
                    new DeeplinkNotificationCustomizer();
            // Leanplum push notifications are shaped by the deeplink customizer.
            LeanplumPushService.setCustomizer(mNotificationCustomizer);

            LeanplumVariablesWorker.getInstance().load();

            Leanplum.enableVerboseLoggingInDevelopmentMode();
            Leanplum.addStartResponseHandler(new StartCallback() {
                @Override
                public void onResponse(boolean success) {
                    logger.debug("Leanplum Started: " + success);
                }
            });
        }

        // With no stored credentials the launcher badge count is reset to 0.
        if (!credentialsRepository.getCredentials().isPresent()) {
            logger.debug("INBOX_CHECK, APPLICATION unread remove");
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(getInstance(), 0);
        }

        Parser.parseVariablesForClasses(getClass());

        LoginEmailRepository loginEmailRepository = new LoginEmailRepository(this);
        String lastLoginEmail = loginEmailRepository.getLastLoginEmail();

        Long riderId = credentialsRepository.getRiderId();
        // An identify request is built only when a last login email is stored and a rider id
        // exists, with the rider id as customer id, e.g. rider id 42 gives customer id "42";
        // otherwise mParticle starts without one.
        IdentityApiRequest request =
                !TextUtils.isEmpty(lastLoginEmail) && riderId != null ?
                IdentityApiRequest.withEmptyUser()
                        .customerId(String.valueOf(riderId))
                        .build() : null;

        // Credentials come from string resources, SDK logging is off, the session timeout is 120,
        // and identity success, identity failure and attribution results go to the inner listener
        // classes below.
        MParticleOptions.Builder mpOptionsBuilder = MParticleOptions.builder(this)
                .credentials(getString(R.string.string_mp_key),
                        getString(R.string.string_mp_secret))
                .logLevel(MParticle.LogLevel.NONE)
                .attributionListener(new MpAttributionListener())
                .identifyTask(
                        new BaseIdentityTask()
                                .addFailureListener(new MpTaskFailureListener())
                                .addSuccessListener(new MpTaskSuccessListener()))
                .sessionTimeout(120);
        if (request != null) {
            mpOptionsBuilder.identify(request);
        }

        MParticle.start(mpOptionsBuilder.build());

        if (PlatformConfigManager.FrameworksHelper.isLeanplumEnabled()) {
            // Update the app badge when the inbox changes
            Leanplum.getInbox()
                    .addChangedHandler(new InboxChangedCallback() {
                        @Override
                        public void inboxChanged() {
                            // The unread count is forced to 0 when the inbox is disabled in the
                            // rider configuration, which clears the badge; the sticky count event
                            // is posted either way.
                            int unreadMessages = InboxBadgeManager.countUnreadMessages();
                            if (!RiderConfigurationRepository.getInstance(getBaseContext()).isInboxEnabled()) {
                                unreadMessages = 0;
                            }
                            logger.debug("INBOX_CHECK, unread APPLICATION = " + unreadMessages);
                            ViaRiderApplication.getInstance().getEventBus().postSticky(new InboxCountChangeEvent());
                            InboxBadgeManager.setAppBadge(unreadMessages);
                        }
                    });
        }

        if (PlatformConfigManager.FrameworksHelper.isAppsFlyerEnabled()) {
            // AppsFlyer conversion and attribution callbacks are only logged.
            AppsFlyerLib.getInstance()
                    .registerConversionListener(instance, new AppsFlyerConversionListener() {
                        @Override
                        public void onAppOpenAttribution(Map<String, String> map) {
                            logger.info("onAppOpenAttribution: " + map.toString());
                        }

                        @Override
                        public void onAttributionFailure(String s) {
                            logger.error("onAttributionFailure: " + s);
                        }

                        @Override
                        public void onConversionDataFail(String s) {
                            logger.error("onInstallConversionFailure: " + s);
                        }

                        @Override
                        public void onConversionDataSuccess(Map<String, Object> map) {
                            logger.info("onInstallConversionDataLoaded: " + map.toString());
                        }
                    });
        }

        // The listener is added before the handler is initialized, and the default uncaught
        // exception handler is set afterwards to UncaughtExceptionLogger.
        ExceptionHandlerWrapper exceptionHandler = ExceptionHandlerWrapper.getInstance();
        exceptionHandler.addListener(new ExceptionListener());
        exceptionHandler.initHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());

        IntentFilter localeChangedFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // On each system locale change the new country is logged and the configurations are
        // refreshed through CitySynchronizer.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String currentCountry = Locale.getDefault().getCountry();
                logger.info("Locale changed to: " + currentCountry);
                CitySynchronizer.refreshConfigurations(context);
            }
        }, localeChangedFilter);

        NoOpUtils.noOp();

        // State machine creation comes last, after repositories and settings are ready.
        checkStateMachine();

        // Firebase Analytics collection is switched on only when the platform config enables
        // Firebase.
        if (PlatformConfigManager.FrameworksHelper.isFirebaseEnabled()) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        }
    }

    private class MpTaskFailureListener implements TaskFailureListener {
        @Override
        public void onFailure(IdentityHttpResponse identityHttpResponse) {
            // Identity failures are only logged, with HTTP code, errors and mParticle id.
            logger.error("MPTaskFailureListener.onFailure httpCode: " + identityHttpResponse.getHttpCode() +
                    " errors:" + identityHttpResponse.getErrors() + " MpId: " + identityHttpResponse.getMpId());
        }
    }

    private class MpTaskSuccessListener implements TaskSuccessListener {
        @Override
        public void onSuccess(IdentityApiResult identityApiResult) {
            logger.debug("MPTaskSuccessListener.onSuccess: " + identityApiResult);
        }
    }

    private class MpAttributionListener implements AttributionListener {
        @Override
        public void onError(AttributionError error) {
            logger.error("MPAttributionListener.onError: " + error.getMessage());

            // For service provider id 80 an error event is posted, then a sticky deeplink with no
            // result and not clicked, so later subscribers to MParticleDeeplink still receive a
            // value.
            if (error.getServiceProviderId() == 80) {
                ViaRiderApplication.this.getEventBus().post(
                        new AttributionErrorEvent(ViaRiderApplication.class.getName(), "2" , error.getMessage()));
                ViaRiderApplication.this.getEventBus().postSticky(new MParticleDeeplink(null, false));
            }
        }

        @Override
        public void onResult(AttributionResult result) {
            logger.debug("MPAttributionListener.onResult: " + result);

            // A null result is only logged; results from other providers post nothing.
            if (result != null) {
                // Handle Branch result
                if (result.getServiceProviderId() == 80) {
                    // Missing parameters post an error event but still fall through to the sticky
                    // deeplink below.
                    if (result.getParameters() == null) {
                        ViaRiderApplication.this.getEventBus().post(
                                new AttributionErrorEvent(ViaRiderApplication.class.getName(), "1" , "No data"));
                    }
                    // The clicked flag is true only when parameters exist and
                    // "+clicked_branch_link" is true; optBoolean returns false when the key is
                    // absent, e.g. parameters without that key give a deeplink marked not clicked.
                    ViaRiderApplication.this.getEventBus().postSticky(
                            new MParticleDeeplink(result, result.getParameters() != null &&
                                    result.getParameters()
                                            .optBoolean("+clicked_branch_link")));
                }
            }
        }
    }
}
