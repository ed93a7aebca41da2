package via.rider.activities.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import hall.georgia.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.activities.WebFullScreenActivity;
import via.rider.adapters.support.SupportCenterAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.support.ContactSupportActionClick;
import via.rider.analytics.logs.support.LegalLinkClick;
import via.rider.analytics.logs.trip.LiveSupportCallPopupConfirmAnalyticsLog;
import via.rider.callbacks.ShareConfigurationCallback;
import via.rider.components.CustomTextView;
import via.rider.components.FollowUsButton;
import via.rider.components.support.ContactSupportBottomSheet;
import via.rider.locator.RepositoryProvider;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations;
import via.rider.frontend.entity.rider.services.ActiveSubService;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportItemOption;
import via.rider.frontend.entity.support.account.ContactSupportItems;
import via.rider.frontend.entity.support.account.ContactSupportLegalLink;
import via.rider.frontend.entity.support.account.ContactSupportLegalSection;
import via.rider.frontend.entity.support.account.ContactSupportType;
import via.rider.frontend.entity.support.account.LegalLinkType;
import via.rider.frontend.entity.social.FollowUsOption;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlatformConfigManager.AboutHelper;
import via.rider.managers.PlatformConfigManager.ReferFriendsGate;
import via.rider.managers.PlatformConfigManager.ReferFriendsHelper;
import via.rider.managers.ShareConfigurationManager;
import via.rider.model.support.SupportListItem;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.MParticleTracker;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionUtils;
import via.rider.util.ActivityUtils;
import via.rider.util.VersionFormatter;
import via.rider.util.social.SocialFollow;
import via.rider.util.social.SocialFollowFactory;

public class SupportCenterActivity extends BaseSupportActivity
        implements View.OnClickListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(SupportCenterActivity.class);

    /**
     * Toolbar icon that opens refer friends; it is looked up only when the toolbar exists.
     */
    private ImageView referFriendsImage;
    private RecyclerView itemsList;
    private ContactSupportBottomSheet contactSupportSheet;
    private View supportOptionsLayout;
    /**
     * Read once in initViews; the header, contact items and legal sections are all taken from it.
     */
    private ContactSupportConfigurations supportConfigurations;
    /**
     * Progress overlay shared by full loads, silent loads and the async email build.
     */
    private RelativeLayout progressLayout;
    private NestedScrollView scrollView;

    private CustomTextView versionText;
    private CustomTextView serverUrlText;
    private CustomTextView copyrightText;

    /**
     * Bound in hideFollowUs, which must run before loadFollowUs so both share-configuration
     * callbacks can use it.
     */
    private ViewGroup followUsBar;

    // region Private methods

    /***
     * Sets the data for the right adapter and the layout manager
     * @param actionsList - a list of actions to be presented on the screen
     */
    private void setupRecycler(List<SupportAction> actionsList) {
        // A null actions list becomes an empty one, so the fallback call with null still yields
        // contact and legal rows.
        Observable<SupportListItem> actionsViews = Observable.fromIterable(
                ObjectUtils.resolveOrElse(() -> actionsList,
                        new ArrayList<SupportAction>()))
                .map((action) -> new SupportListItem(true, action));

        Observable<SupportListItem> contactDetailsViews =
                Observable.fromIterable(buildContactDetails()).map((detail) -> new SupportListItem(detail));
        Observable<SupportListItem> legalLinksViews =
                Observable.fromIterable(buildLegalLinks()).map((section) -> new SupportListItem(section));

        // concat keeps source order, so rows are always support actions first, then contact
        // details, then legal sections. blockingGet returns at once because every source is an
        // in-memory list.
        List<SupportListItem> allViews = Observable
                .concat(actionsViews, contactDetailsViews, legalLinksViews)
                .toList()
                .blockingGet();

        SupportCenterAdapter adapter = new SupportCenterAdapter(allViews, this);

        // The sticky manager takes the adapter so it can pin the header rows the adapter marks
        // while scrolling.
        StickyLayoutManager stickyLayoutManager = new StickyLayoutManager(this, adapter);
        itemsList.setLayoutManager(stickyLayoutManager);
        itemsList.setAdapter(adapter);
    }

    /***
     * Collects the call and email details that have valid options
     * @return a list of contact details for the recycler view
     */
    private List<ContactSupportItem> buildContactDetails() {
        // A null result means no contact items are configured, and the method then returns an
        // empty list.
        ContactSupportItems items = ObjectUtils.resolveOrNull(() -> getContactSupportItems());
        List<ContactSupportItem> contactDetailsList = new ArrayList<>();

        if (items != null) {

            if (items.getCallDetails() != null && !items.getCallDetails().getOptions().isEmpty()) {
                // The call item is added only if at least one option survives filtering. Its
                // validOptions and type are written onto the configuration object itself, and
                // onContactSupportSelected later reads them from there.
                List<ContactSupportItemOption> validCallOptions = filterValidOptions(items.getCallDetails().getShowDefault(),
                        items.getCallDetails().getOptions(), ContactSupportType.CALL);
                if (validCallOptions != null && !validCallOptions.isEmpty()) {
                    ContactSupportItem callDetails = items.getCallDetails();
                    callDetails.setValidOptions(validCallOptions);
                    callDetails.setType(ContactSupportType.CALL);
                    contactDetailsList.add(callDetails);
                }
            }

            // The same filtering as for calls, applied to email options that have an address.
            if (items.getEmailDetails() != null && !items.getEmailDetails().getOptions().isEmpty()) {
                List<ContactSupportItemOption> validEmailOptions = filterValidOptions(items.getEmailDetails().getShowDefault(),
                        items.getEmailDetails().getOptions(), ContactSupportType.EMAIL);
                if (validEmailOptions != null && !validEmailOptions.isEmpty()) {
                    ContactSupportItem emailDetails = items.getEmailDetails();
                    emailDetails.setValidOptions(validEmailOptions);
                    emailDetails.setType(ContactSupportType.EMAIL);
                    contactDetailsList.add(emailDetails);
                }
            }
        }

        return contactDetailsList;
    }

    /***
     * Collects the legal sections that have valid links
     * @return a list of legal sections for the recycler view
     */
    private List<ContactSupportLegalSection> buildLegalLinks() {
        List<ContactSupportLegalSection> legalLinksList = new ArrayList<>();
        List<ContactSupportLegalSection> legalSections = ObjectUtils.resolveOrNull(() -> getLegalItems());
        // Sections whose links are null, or where no link has both a label and a URL, are dropped.
        // Kept sections have their links replaced by the filtered list.
        if (legalSections != null && !legalSections.isEmpty()) {
            for (ContactSupportLegalSection section : legalSections) {
                if (section.getLinks() != null) {
                    List<ContactSupportLegalLink> validLinks = filterValidLinks(section.getLinks());
                    if (validLinks != null && !validLinks.isEmpty()) {
                        section.setLinks(validLinks);
                        legalLinksList.add(section);
                    }
                }
            }
        }
        return legalLinksList;
    }

    private List<ContactSupportLegalLink> filterValidLinks(List<ContactSupportLegalLink> links) {
        List<ContactSupportLegalLink> validLinks = new ArrayList<>();
        for (ContactSupportLegalLink link : links) {
            // A link counts only when its label and its URL are both non-empty.
            if (!(TextUtils.isEmpty(link.getLabel()) || TextUtils.isEmpty(link.getUrl()))) {
                validLinks.add(link);
            }
        }
        return validLinks;
    }

    private List<ContactSupportItemOption> filterValidOptions(boolean showDefault,
                                                              List<ContactSupportItemOption> options,
                                                              ContactSupportType type) {
        List<ContactSupportItemOption> validOptions = new ArrayList<>();
        for (ContactSupportItemOption option : options) {
            // An option needs a phone number for CALL or an address for EMAIL. Options without the
            // field for the given type are skipped.
            if ((type == ContactSupportType.CALL && !TextUtils.isEmpty(option.getPhone())) ||
                    (type == ContactSupportType.EMAIL && !TextUtils.isEmpty(option.getMail()))) {
                // An option tied to a sub-service is kept only when that sub-service is active for
                // the account. Otherwise it is kept only if it has no sub-service and is marked
                // default.
                if (option.getSubServiceName() != null && isSubServiceActive(option.getSubServiceName())) {
                    option.setType(type);
                    validOptions.add(option);
                } else if (ObjectUtils.resolveOrElse(() -> option.getSubServiceName().isEmpty(),
                        true) && option.isDefault()) {
                    option.setType(type);
                    validOptions.add(option);
                }
            }
        }

        // When more than one option survives and showDefault is false, the default options are
        // dropped. For example, [default, active "shuttle"] becomes [shuttle], but a lone default
        // is kept. If every survivor is a default, the list ends up empty and the item is not
        // shown.
        if (!validOptions.isEmpty() && validOptions.size() > 1 && !showDefault) {
            validOptions.removeIf((option) -> option.isDefault());
        }
        return validOptions;
    }

    /***
     * Binds the support list views and the contact support bottom sheet
     */
    private void initBottomSheet() {
        supportOptionsLayout = findViewById(R.id.llSupportOptions);
        itemsList = findViewById(R.id.rvSupportItemsList);
        scrollView = findViewById(R.id.svMain);

        contactSupportSheet = findViewById(R.id.bottomContactSupportSheetContainer);
        // Hiding both collapses the sheet and removes it from the layout, matching the hide in
        // onSupportOptionSelected.
        contactSupportSheet.setOnHideClickListener((view) -> onBottomSheetHide(view));

        // The activity receives option clicks from the sheet through onSupportOptionSelected.
        contactSupportSheet.setOnContactSupportOptionClick(this);
    }

    /***
     * Shows the support header text if one is configured
     */
    private void setHeader() {
        String header = ObjectUtils.resolveOrNull(() -> getHeader());
        // With no header configured, the layout's own header text stays as it is.
        if (!TextUtils.isEmpty(header)) {
            ((CustomTextView) findViewById(R.id.ivSupportHeader)).setText(header);
        }
    }

    /***
     * Creates an intent to send an email to the given address uri and then launches it
     * @param emailReceiver - an email to use with deeplink
     */
    private void sendEmail(@NonNull String emailReceiver) {
        try {
            // The link itself, for example a mailto URI from a legal link, is used as the SENDTO
            // data. Any failure, including no app to handle it, is logged and shown as an error
            // dialog.
            Uri uri = Uri.parse(emailReceiver);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(uri);
            startActivity(sendIntent);
        } catch (Exception ex) {
            LOGGER.error("Failed to open email: ", ex);
            showErrorDialog(ex, null);
        }
    }

    /***
     * Opens a legal link in a web view, using the link's label as the screen title
     */
    private void openLegalWebView(@NonNull ContactSupportLegalLink option) {
        // A null isFullScreen counts as false and opens the regular web view. The label becomes
        // the screen title.
        startActivitySlide(new Intent(SupportCenterActivity.this, Boolean.TRUE.equals(option.isFullScreen()) ? WebFullScreenActivity.class : GenericWebViewActivity.class) {{
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", option.getUrl());
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", option.getLabel());
        }});
    }

    /***
     * Loads the support actions list when connected; otherwise shows the fallback options
     * unless the load is silent
     */
    private void loadSupportActions(boolean silent) {
        if (ConnectivityUtils.isConnected(this)) {
            final Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
            // Without credentials nothing is requested, and the loading state is left unchanged.
            if (credentials.isPresent()) {
                // A silent load only shows the progress overlay, so the list already on screen
                // stays visible.
                updateLoadingState(silent, true);
                loadSupportActions(credentials.get(), null,
                        response -> onActionsLoaded(silent, response),
                        error -> onActionsError(silent, error));

            }
        } else {
            // When offline, a silent reload does nothing. A visible load shows the connection
            // error, the fallback list, and hides the progress overlay.
            if (!silent) {
                DialogUtils.showConnectionError(this);
                showFallbackOptions();
                setContentVisible(false);
            }
        }
    }

    /**
     * true means loading: the progress overlay is shown and the options are hidden. false does the
     * reverse.
     */
    private void setContentVisible(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        supportOptionsLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Silent loads toggle only the progress overlay. Visible loads switch between the progress and
     * options layouts.
     */
    private void updateLoadingState(boolean silent, boolean isLoading) {
        if (silent) {
            onToggled(isLoading);
        } else {
            setContentVisible(isLoading);
        }
    }

    private void showFallbackOptions() {
        // Passing null gives a list with only the configured contact details and legal sections.
        showSupportActions(null);
    }

    private void showSupportActions(List<SupportAction> actionsList) {
        setupRecycler(actionsList);
        supportOptionsLayout.setVisibility(View.VISIBLE);
        itemsList.setVisibility(View.VISIBLE);
        onToggled(false);
    }

    /***
     * Hides the follows us bar layout for later use after sharing configuration requests
     */
    private void hideFollowUs() {
        // The bar starts hidden and becomes visible only if showFollowOptions receives a non-empty
        // options list.
        followUsBar = findViewById(R.id.llBottomBarFollowUs);
        followUsBar.setVisibility(View.GONE);
    }

    /***
     * Static helper method to create a new intent of this activity with the addition of
     * some arguments to distinguish the intent origin
     * @return An intent to start this activity from a distinguished locations
     */
    public static Intent createIntentWithOrigin(Context context, String origin) {
        // The incident origin is always "support_center". The caller supplies the screen origin.
        final Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN",
                "support_center");
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", origin);
        return intent;
    }

    /***
     * Creates an intent for starting this activity during a ride
     * @param context - An Android context (Activity, Fragment)
     * @return a completed intent ready to be launched
     */
    public static Intent createInRideIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this intent start from a non-activity context. The origin is
        // fixed to "in-ride".
        final Intent intent = new Intent(context, SupportCenterActivity.class).
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", true);
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN",
                "support_center");
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "in-ride");
        return intent;
    }

    /**
     * Checks if a given service type is currently available via the sub-services configured in this
     * application instance.
     *
     * @param type The service type to check.
     * @return If the given service type is enabled or not.
     */
    private boolean isSubServiceActive(String type) {
        // The match is case-insensitive against the account's active sub-service types. A null or
        // empty list makes every type inactive.
        final List<ActiveSubService> results =
                ViaRiderApplication.getInstance().getAppSettings().getAccountResponse2().getActiveSubServices();

        if (results != null && !results.isEmpty()) {
            for (ActiveSubService service : results) {
                if (service.getType().toLowerCase().equals(type.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }


    public void callNumber(ViaRiderActivity contextActivity, final String number) {
        // An empty number is ignored. Otherwise the call-phone permission is requested with code
        // 4, and the dialog then gets whether it was granted.
        if (!TextUtils.isEmpty(number)) {
            PermissionUtils permissionUtils = new PermissionUtils();
            permissionUtils.requestPermissionsWithCallback(contextActivity, 4,
                    isCallAllowed -> showCallDialog(number, contextActivity, isCallAllowed),
                    PermissionUtils.CALL_PHONE_PERMISSIONS);
        }
    }

    /**
     * Creates an alert dialog for getting the user's confirmation to proceed with the call
     * Creates an intent to start the call
     */
    private void showCallDialog(String number, ViaRiderActivity contextActivity, Boolean isCallAllowed) {
        DialogUtils.showAlertWithTwoButtons(this,
                getString(R.string.generic_call_dialog_text, number),
                getString(R.string.call_driver_positive),
                (DialogInterface dialog, int id) -> {
                    // Confirm and cancel each log an analytics event, marked "success" or "fail"
                    // with the number.
                    MParticleTracker.getInstance().trackAnalyticsLog(new LiveSupportCallPopupConfirmAnalyticsLog("contact_support",
                            "success", number));
                    // Create a call intent and start it
                    Intent openCallIntent = new Intent(isCallAllowed ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                            Uri.parse("tel:" + number));
                    openCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextActivity.startActivity(openCallIntent);
                },
                getString(R.string.cancel),
                (DialogInterface dialog, int id) -> {
                    LOGGER.debug("Generic call: negative click " + number);
                    MParticleTracker.getInstance().trackAnalyticsLog(new LiveSupportCallPopupConfirmAnalyticsLog("contact_support",
                            "fail", number));
                },
                false);
    }

    /**
     * @return the contact support items of the support configurations
     */
    private ContactSupportItems getContactSupportItems() {
        return supportConfigurations.getContactSupportItems();
    }

    // endregion

    // region Init UI

    private void initViews() {
        // progressLayout and supportConfigurations are set first because setHeader and
        // loadAdditionalOptions read them. initBottomSheet binds itemsList and
        // supportOptionsLayout before loadAdditionalOptions uses them.
        progressLayout = findViewById(R.id.rlProgressLayout);
        RiderConfigurationRepository repository = RiderConfigurationRepository.getInstance(this);
        supportConfigurations = repository.getContactSupportConfigurations();

        setHeader();
        initBottomSheet();
        hideFollowUs();
        loadAdditionalOptions();
        initAboutViews();
        initReferFriends();
        loadFollowUs();
    }

    private List<ContactSupportLegalSection> getLegalItems() {
        return supportConfigurations.getLegalItems();
    }

    private String getHeader() {
        return supportConfigurations.getHeader();
    }

    /***
     * Callback called whenever the bottom sheet for support options is closed
     * @param view - an entity which has been clicked to close the bottom sheet
     */
    private void onBottomSheetHide(View view) {
        contactSupportSheet.hide();
        contactSupportSheet.setVisibility(View.GONE);
    }

    /**
     * Starts the given intent, showing a toast when no application can handle it
     */
    private void launchIntentSafely(Intent intent) {
        // Hides the progress overlay that sendSupportEmail showed before building the intent.
        onToggled(false);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SupportCenterActivity.this,
                    getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
    }

    private void onActionsLoaded(boolean silent, GetSupportActionsListResponse actionsListResponse) {
        LOGGER.debug("SupportCenter: get support actions list response");
        // Non-empty actions are shown even on a silent reload, which refreshes the list. An empty
        // response on a silent reload leaves the current list in place.
        if (actionsListResponse.getActions() != null && !actionsListResponse.getActions().isEmpty()) {
            showSupportActions(actionsListResponse.getActions());
        } else if (!silent) {
            showFallbackOptions();
        }
        updateLoadingState(silent, false);
    }

    private void onActionsError(boolean silent, APIError error) {
        LOGGER.error("SupportCenter: get support actions list error");
        // On a failed visible load, only the configured contact and legal rows are shown. A failed
        // silent load changes nothing except the loading state.
        if (!silent) {
            showFallbackOptions();
        }
        updateLoadingState(silent, false);
    }

    public void sendSupportEmail(String supportEmail) {
        // The progress overlay stays up until launchIntentSafely runs with the built intent. A
        // null address becomes an empty string.
        onToggled(true);
        ActivityUtils.sendAboutEmailAsync(credentialsRepository.getCredentials(),
                ObjectUtils.resolveOrElse(() -> supportEmail, ""), getLastKnownRideId(),
                (intent) -> launchIntentSafely(intent));
    }

    // endregion

    // region BaseSupportActivity implementation

    @Nullable
    @Override
    protected Long getRideId() {
        // The support center has no ride context, so no ride id is supplied.
        return null;
    }

    @Override
    protected void onSupportActionExecuted(boolean success) {
        LOGGER.debug("SupportCenter: onSupportActionExecuted. success == " + success);
        // After a successful action the list is reloaded silently, so the screen is not replaced
        // by the full progress layout.
        if (success) {
            loadSupportActions(true);
        }
    }

    // endregion

    // region Contact Support listener
    @Override
    public void onContactSupportSelected(@NonNull ContactSupportItem contactSupportItem) {
        // validOptions was filled in buildContactDetails and is non-empty. With exactly one
        // option, it runs without showing the sheet.
        if (contactSupportItem.getValidOptions().size() == 1) {
            // Only one, don't show bottom sheet
            onSupportOptionSelected(contactSupportItem.getValidOptions().get(0));
        } else {
            contactSupportSheet.show(contactSupportItem);
            contactSupportSheet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSupportDetailSelected(@NonNull ContactSupportLegalLink option) {
        final String deeplink = option.getUrl();
        final LegalLinkType legalLinkType = option.getType();
        final Long userId = RepositoryProvider.getInstance().getCredentialsRepository().getRiderId();
        final String accessFromScreen = AccessFromScreenEnum.SupportCenter.getValue();
        // The click is logged before routing, using the rider id from the credentials repository.
        MParticleTracker.getInstance().trackAnalyticsLog(new LegalLinkClick(accessFromScreen,
                option.getId(), deeplink, String.valueOf(userId)));
        // MAILTO links go to the mail app with the URL as the SENDTO URI. Every other type,
        // including a null type, opens a web view.
        if (legalLinkType != null && legalLinkType == LegalLinkType.MAILTO) {
            sendEmail(deeplink);
        } else {
            openLegalWebView(option);
        }
    }

    @Override
    public void onSupportOptionSelected(@NonNull ContactSupportItemOption option) {
        if (option.getType() == ContactSupportType.CALL) {
            callNumber(this, option.getPhone());
        } else if (option.getType() == ContactSupportType.EMAIL) {
            sendSupportEmail(option.getMail());
        }
        final String accessFromScreen = AccessFromScreenEnum.SupportCenter.getValue();
        // Any type other than CALL is reported as "email".
        final String actionType = option.getType() == ContactSupportType.CALL ? "call" : "email";
        final String subServiceName = option.getSubServiceName();
        final String isDefault = option.isDefault() ? "Yes" : "No";
        MParticleTracker.getInstance().trackAnalyticsLog(new ContactSupportActionClick(accessFromScreen, actionType,
                subServiceName, isDefault));
        // The sheet is hidden even when the option was run directly from onContactSupportSelected
        // without the sheet being shown.
        contactSupportSheet.hide();
        contactSupportSheet.setVisibility(View.GONE);
    }
    // endregion

    // region About, refer friends and follow us

    private void initAboutViews() {
        // Version
        versionText = findViewById(R.id.about_version);
        versionText.setText(VersionFormatter.formatAppVersion(this));

        // Server URL
        serverUrlText = findViewById(R.id.tvServerUrl);
        // The server URL is filled in but kept hidden.
        serverUrlText.setText(sessionManager.getServerBaseUrl());
        serverUrlText.setVisibility(View.GONE);

        // Copyright
        int year = Calendar.getInstance().get(Calendar.YEAR);
        copyrightText = findViewById(R.id.tvCopyright);
        copyrightText.setText(getResources().getString(R.string.about_copyright, year));
    }

    private void initReferFriends() {
        if (toolbar != null) {
            referFriendsImage = toolbar.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsImage != null) {
                referFriendsImage.setImageResource(ReferFriendsHelper.getToolbarIconResId());
                RiderConfigurationRepository configurations = getRiderConfigurationRepository();
                // The icon is shown only when the refer-friends feature is enabled and the About
                // screen allows it. The click listener is set either way.
                if (ReferFriendsGate.isReferFriendsFeatureEnabled(configurations) &&
                        AboutHelper.isAboutReferFriendsShown(configurations)) {
                    referFriendsImage.setVisibility(View.VISIBLE);
                } else {
                    referFriendsImage.setVisibility(View.GONE);
                }

                referFriendsImage.setOnClickListener(this);
            }
        }
    }

    private void loadAdditionalOptions() {
        // With the toggle off, nothing is requested: the options layout is shown at once with the
        // fallback list.
        if (featureToggleRepository.showAdditionalSupportOptions()) {
            loadSupportActions(false);
        } else {
            setContentVisible(false);
            showFallbackOptions();
        }
    }

    private void loadFollowUs() {
        // getCredentialsOrNull may pass null credentials to the share configuration request.
        new ShareConfigurationManager().getShareConfigurations(this, getCredentialsOrNull(), true,
                new ShareConfigurationCallback() {
                    @Override
                    public void onShareConfigurationLoaded(GetShareConfigurationsResponse response) {
                        showFollowOptions(response);

                        // Runs the additional-options load again after the follow-us options are
                        // shown.
                        loadAdditionalOptions();
                    }

                    @Override
                    public void onShareConfigurationError(Throwable error) {
                        followUsBar.setVisibility(View.GONE);
                        LOGGER.error("Couldn't fetch sharing configuration thrown", error);
                    }
                });
    }

    private void showFollowOptions(GetShareConfigurationsResponse response) {
        List<FollowUsOption> optionsList = response.getFollowUsOptions();

        // The bar is shown only for a non-empty list. Options for which the factory returns no
        // follow handler are skipped.
        if (!ListUtils.isEmpty(optionsList)) {
            followUsBar.setVisibility(View.VISIBLE);

            for (FollowUsOption option : optionsList) {
                SocialFollow socialFollow = SocialFollowFactory.createFollow(option);
                if (socialFollow != null) {
                    FollowUsButton button = new FollowUsButton(getBaseContext());
                    button.bind(SupportCenterActivity.this, socialFollow);
                    followUsBar.addView(button);
                }
            }
        } else {
            followUsBar.setVisibility(View.GONE);
        }
    }

    // endregion

    // region View overrides

    @Override
    public int getLayoutResId() {
        return R.layout.activity_support_center;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    }

    /**
     * Called when an item is expanded; scrolls to the position of the item before it
     */
    @Override
    public void onItemExpanded(@NonNull int position) {
        final float scrollY;
        // Position 0 causes no scroll. Otherwise the view scrolls to the top of the item just
        // above the expanded one.
        if (position > 0) {
            scrollY = itemsList.getChildAt(position - 1).getY();
            // Posted so the scroll runs after the expansion has been laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // fling with velocity 0 stops any ongoing fling, so smoothScrollTo is not
                    // overridden by it.
                    scrollView.fling(0); // Stop any ongoing fling
                    scrollView.smoothScrollTo(0, (int) scrollY);
                }
            });
        }
    }

    @Override
    public void onToggled(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // When offline, any click shows the connection dialog, and the refer-friends screen does
        // not open.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
        } else if(v.getId() == R.id.ivGoToReferFriends) {
            openSpreadTheLove();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        // The impression is logged once per creation, after the views are set up.
        logSupportCenterImpression();
    }

    // endregion

}
