/*
 * Keeps one process-wide set of repositories, managers and app Resources and hands them out
 * through getters, so callers reach shared stores through getInstance() instead of building their
 * own. The single instance is made lazily with every field null. initialize(Context) then fills
 * the fields, so it must run before any getter is used; getters called earlier return null. Most
 * entries are created fresh by each initialize call, while others come from their own classes'
 * getInstance or getInstanceFor methods. Several getters are aliases that return an object also
 * reachable under another name.
 */
package via.rider.locator;

import android.content.Context;
import android.content.res.Resources;

import via.rider.LocationTypeHolder;
import via.rider.infra.repository.PermissionsRepository;
import via.rider.managers.AccountManager;
import via.rider.managers.AppSettings;
import via.rider.managers.PlusOneManager;
import via.rider.managers.SettingsManager;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.AlphaModeRepository;
import via.rider.repository.AppInboxRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.MenuBadgeRepository;
import via.rider.repository.NewViaPassRepository;
import via.rider.repository.PolylineRepository;
import via.rider.repository.PickupRepository;
import via.rider.repository.MarkersRepository;
import via.rider.repository.AddressSelectionSettings;
import via.rider.repository.AcceptanceRepository;
import via.rider.repository.NotesRepository;
import via.rider.repository.PolygonsRepository;
import via.rider.repository.PrescheduleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.ProposalsRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideInfoRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.ClientInfoFactory;

public class RepositoryProvider {

    /**
     * Every field stays null until initialize runs; each getter returns its field as typed, so go
     * by the type rather than by the field or getter name.
     */
    private ABTestingRepository      aBTestingRepository;
    private AccountResponseRepository accountResponseRepository;
    /**
     * Holds the LocationTypeHolder from its context-free getInstance; getAnalytics returns it.
     */
    private LocationTypeHolder               analytics;
    private AddressHistoryRepository addressHistoryRepository;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    private CityRepository      cityRepository;
    /**
     * Holds a ClientInfoFactory built from the context given to initialize; getLocationHelper
     * returns it.
     */
    private ClientInfoFactory         locationHelper;
    /**
     * Holds the PlusOneManager from getInstanceFor(context). Four getters return this same object:
     * getSessionManager, getPlusOneManager, getConcessionPlusOneResponseManager and
     * getPlusOneResponseManager.
     */
    private PlusOneManager         sessionManager;
    private CredentialsRepository     credentialsRepository;
    private EmailVerificationRepository       emailVerificationRepository;
    /**
     * Returned both by getFeatureToggleRepository and by getFeatureSettings.
     */
    private FeatureToggleRepository                    featureToggleRepository;
    private LastFeedbackRepository        lastFeedbackRepository;
    private MainActionsRepository             mainActionsRepository;
    private MenuBadgeRepository       menuBadgeRepository;
    private NewViaPassRepository           newViaPassRepository;
    private AcceptanceRepository acceptanceRepository;
    private AddressSelectionSettings addressSelectionSettings;
    private MarkersRepository markersRepository;
    private PickupRepository pickupRepository;
    private PolylineRepository polylineRepository;
    private NotesRepository                    notesRepository;
    private PermissionsRepository permissionsRepository;
    /**
     * Built without a context, and returned both by getPolygonsRepository and by
     * getManualSelectionRepository.
     */
    private PolygonsRepository polygonsRepository;
    private PrescheduleRepository          prescheduleRepository;

    private PreschedulingTimeslotsRepository preschedulingTimeslotsRepository;
    private ProposalsRepository                      proposalsRepository;
    private RateRepository                            rateRepository;
    private RecentExpenseCodeRepository       recentExpenseCodeRepository;
    /**
     * Taken from the context passed to initialize, so it reflects that context's resources as they
     * were at that call.
     */
    private Resources                                  resources;
    /**
     * Holds the AppSettings from getInstance(context); getRideManager returns it.
     */
    private AppSettings                              rideManager;
    private SettingsManager                          settingsManager;
    private RideCounterRepository              rideCounterRepository;
    private RideDetailsRepository              rideDetailsRepository;
    private RideFeedbackRepository              rideFeedbackRepository;
    /**
     * Holds an AccountManager newly built on each initialize call; getLocationManager returns it.
     */
    private AccountManager                locationManager;
    private RideInfoRepository                  rideInfoRepository;
    private RideProposalRepository                rideProposalRepository;
    private RideRepository                            rideRepository;
    private RideScheduleRepository          rideScheduleRepository;
    private RiderConfigurationRepository               riderConfigurationRepository;
    private ShareConfigurationRepository                 shareConfigurationRepository;
    private TravelReasonRepository                travelReasonRepository;
    private UserHelpInfoRepository             userHelpInfoRepository;
    private ZoomTrackingRepository                   zoomTrackingRepository;

    /****************
     * Singleton
     ****************/

    private static RepositoryProvider instance;

    /**
     * Creates the instance on the first call but does not initialize it; initialize still has to
     * be called once with a Context before the getters return anything.
     */
    public static RepositoryProvider getInstance() {
        if (instance == null) {
            instance = new RepositoryProvider();
        }
        return instance;
    }

    /**
     * Private, so the only instance comes from getInstance; it sets nothing, which leaves every
     * field null.
     */
    private RepositoryProvider() {

    }

    /**
     * Returns the AccountManager, or null if initialize has not run yet.
     */
    public AccountManager getLocationManager() {
        return locationManager;
    }

    public RideCounterRepository getRideCounterRepository() {
        return rideCounterRepository;
    }

    public RideDetailsRepository getRideDetailsRepository() {
        return rideDetailsRepository;
    }

    public RideFeedbackRepository getRideFeedbackRepository() {
        return rideFeedbackRepository;
    }

    public RideInfoRepository getRideInfoRepository() {
        return rideInfoRepository;
    }

    public RideProposalRepository getRideProposalRepository() {
        return rideProposalRepository;
    }

    public RideRepository getRideRepository() {
        return rideRepository;
    }

    public RideScheduleRepository getRideScheduleRepository() {
        return rideScheduleRepository;
    }

    public RiderConfigurationRepository getRiderConfigurationRepository() {
        return riderConfigurationRepository;
    }

    public AppSettings getRideManager() {
        return rideManager;
    }

    public ShareConfigurationRepository getShareConfigurationRepository() {
        return shareConfigurationRepository;
    }

    public TravelReasonRepository getTravelReasonRepository() {
        return travelReasonRepository;
    }

    public UserHelpInfoRepository getUserHelpInfoRepository() {
        return userHelpInfoRepository;
    }

    public ZoomTrackingRepository getZoomTrackingRepository() {
        return zoomTrackingRepository;
    }

    /**
     * Overwrites every stored field each time it is called. A repeated call therefore swaps in new
     * objects for the fields built with new, while callers that fetched earlier objects keep the
     * old ones.
     */
    public void initialize(Context context) {
        cityRepository                 = new CityRepository(context);
        locationHelper                 = new ClientInfoFactory(context);
        featureToggleRepository                    = new FeatureToggleRepository(context);
        credentialsRepository          = new CredentialsRepository(context);
        aBTestingRepository                      = new ABTestingRepository(context);
        new LastProposalInfoRepository(context);
        zoomTrackingRepository                   = new ZoomTrackingRepository(context);
        // TravelReasonRepository, RiderConfigurationRepository, MainActionsRepository,
        // NotesRepository, AppSettings, SettingsManager and MenuBadgeRepository come from
        // getInstance(context). These fields hold whatever object each of those classes hands out
        // for the context, rather than one built here.
        travelReasonRepository                = TravelReasonRepository.getInstance(context);
        shareConfigurationRepository                 = new ShareConfigurationRepository(context);
        rideRepository                            = new RideRepository(context);
        riderConfigurationRepository               = RiderConfigurationRepository.getInstance(context);
        rideProposalRepository                = new RideProposalRepository(context);
        rideDetailsRepository                 = new RideDetailsRepository(context);
        rideCounterRepository                = new RideCounterRepository(context);
        recentExpenseCodeRepository       = new RecentExpenseCodeRepository(context);
        rateRepository                            = new RateRepository(context);
        new PricingBreakdownRepository(context);
        permissionsRepository = new PermissionsRepository(context);
        newViaPassRepository           = new NewViaPassRepository(context);
        acceptanceRepository = new AcceptanceRepository(context);
        addressSelectionSettings = new AddressSelectionSettings(context);
        markersRepository = new MarkersRepository(context);
        pickupRepository = new PickupRepository(context);
        polylineRepository = new PolylineRepository(context);
        mainActionsRepository                 = MainActionsRepository.getInstance(context);
        new LoginEmailRepository(context);
        lastFeedbackRepository        = new LastFeedbackRepository(
                context);
        emailVerificationRepository       = new EmailVerificationRepository(context);
        appsFlyerEventsRepository         = new AppsFlyerEventsRepository(context);
        new AppInboxRepository(context);
        new AlphaModeRepository(context);
        accountResponseRepository                 = new AccountResponseRepository(context);
        new UserPhotoRepository(context);
        new UserInfoRepository(context);
        userHelpInfoRepository               = new UserHelpInfoRepository(context);
        rideFeedbackRepository               = new RideFeedbackRepository(context);
        addressHistoryRepository                     = new AddressHistoryRepository(context);
        // ProposalsRepository, PrescheduleRepository and PolygonsRepository are built without the
        // context. RideScheduleRepository and PreschedulingTimeslotsRepository come from
        // getInstance calls that take no arguments.
        proposalsRepository                   = new ProposalsRepository();
        prescheduleRepository                 = new PrescheduleRepository();
        rideScheduleRepository                    = RideScheduleRepository.getInstance();
        preschedulingTimeslotsRepository = PreschedulingTimeslotsRepository.getInstance();
        notesRepository                           = NotesRepository.getInstance(context);
        // getInstanceFor(context) supplies the object that backs four getters, so all of them
        // change together on the next initialize.
        sessionManager              = PlusOneManager.getInstanceFor(context);
        polygonsRepository                    = new PolygonsRepository();
        rideManager                   = AppSettings.getInstance(context);
        settingsManager               = SettingsManager.getInstance(context);
        locationManager             = new AccountManager(context);
        // Stored so that code holding no Context can still reach app resources through
        // getResources.
        resources = context.getResources();
        // The only entry taken from a context-free getInstance after the context-based ones. Its
        // getter is getAnalytics, although the type is LocationTypeHolder.
        analytics                          = LocationTypeHolder.getInstance();
        menuBadgeRepository               = MenuBadgeRepository.getInstance(context);
        rideInfoRepository = new RideInfoRepository(context);
    }

    /**
     * Returns the same object as getaBTestingRepository.
     */
    public ABTestingRepository getABTestingRepository() {
        return aBTestingRepository;
    }

    public AccountResponseRepository getAccountResponseRepository() {
        return accountResponseRepository;
    }

    public LocationTypeHolder getAnalytics() {
        return analytics;
    }

    public AddressHistoryRepository getAddressHistoryRepository() {
        return addressHistoryRepository;
    }

    public AppsFlyerEventsRepository getAppsFlyerEventsRepository() {
        return appsFlyerEventsRepository;
    }

    public CityRepository getCityRepository() {
        return cityRepository;
    }

    public ClientInfoFactory getLocationHelper() {
        return locationHelper;
    }

    public PlusOneManager getSessionManager() {
        return sessionManager;
    }

    public CredentialsRepository getCredentialsRepository() {
        return credentialsRepository;
    }

    public EmailVerificationRepository getEmailVerificationRepository() {
        return emailVerificationRepository;
    }

    /**
     * Not cached. Each call asks FavoritesAddressRepository.getInstance for the rider id stored in
     * the CredentialsRepository at that moment, so the result follows whichever rider id is
     * current. It needs initialize to have run, because getCredentialsRepository returns null
     * before then.
     */
    public FavoritesAddressRepository getFavoritesAddressRepository() {
        return FavoritesAddressRepository.getInstance(
                                                                getCredentialsRepository().getRiderId());
    }

    public FeatureToggleRepository getFeatureToggleRepository() {
        return featureToggleRepository;
    }

    public LastFeedbackRepository getLastFeedbackRepository() {
        return lastFeedbackRepository;
    }

    public MainActionsRepository getMainActionsRepository() {
        return mainActionsRepository;
    }

    public MenuBadgeRepository getMenuBadgeRepository() {
        return menuBadgeRepository;
    }

    public NewViaPassRepository getNewViaPassRepository() {
        return newViaPassRepository;
    }

    public AcceptanceRepository getAcceptanceRepository() {
        return acceptanceRepository;
    }

    public AddressSelectionSettings getAddressSelectionSettings() {
        return addressSelectionSettings;
    }

    public MarkersRepository getMarkersRepository() {
        return markersRepository;
    }

    public PickupRepository getPickupRepository() {
        return pickupRepository;
    }

    public PolylineRepository getPolylineRepository() {
        return polylineRepository;
    }

    public NotesRepository getNotesRepository() {
        return notesRepository;
    }

    public PermissionsRepository getPermissionsRepository() {
        return permissionsRepository;
    }

    public PolygonsRepository getPolygonsRepository() {
        return polygonsRepository;
    }

    public PrescheduleRepository getPrescheduleRepository() {
        return prescheduleRepository;
    }

    public PreschedulingTimeslotsRepository getPreschedulingTimeslotsRepository() {
        return preschedulingTimeslotsRepository;
    }

    public ProposalsRepository getProposalsRepository() {
        return proposalsRepository;
    }

    public RateRepository getRateRepository() {
        return rateRepository;
    }

    public RecentExpenseCodeRepository getRecentExpenseCodeRepository() {
        return recentExpenseCodeRepository;
    }

    /**
     * Returns the Resources captured in initialize, or null before it.
     */
    public Resources getResources() {
        return resources;
    }

    /**
     * Returns the SettingsManager from getInstance(context); no other getter returns it.
     */
    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    /**
     * The same PlusOneManager that getSessionManager returns.
     */
    public PlusOneManager getPlusOneManager() {
        return sessionManager;
    }

    /**
     * The same PlusOneManager that getSessionManager returns.
     */
    public PlusOneManager getConcessionPlusOneResponseManager() {
        return sessionManager;
    }

    /**
     * The same PlusOneManager that getSessionManager returns.
     */
    public PlusOneManager getPlusOneResponseManager() {
        return sessionManager;
    }

    /**
     * Manual-selection polygons are held by the PolygonsRepository.
     */
    public PolygonsRepository getManualSelectionRepository() {
        return polygonsRepository;
    }

    /**
     * The same FeatureToggleRepository that getFeatureToggleRepository returns.
     */
    public FeatureToggleRepository getFeatureSettings() {
        return featureToggleRepository;
    }

    /**
     * The same ABTestingRepository that getABTestingRepository returns, under the name Kotlin
     * callers read as aBTestingRepository.
     */
    public ABTestingRepository getaBTestingRepository() {
        return aBTestingRepository;
    }
}
