/*
 * Runs the whole booking flow on one map screen. Address selections fill origin and destination;
 * once both are set a proposal request goes out, and confirming books the selected proposal,
 * keeping its ride id and supplier for cancellation, ride polling and support requests. The
 * heartbeat runnable is posted on a main-looper handler in onResume and removed in onPause. When
 * the ride heartbeat names a finished ride, its post-ride data opens the rating dialog, and
 * closing that dialog resets the screen the same way a cancellation does. The side menu and the
 * in-ride support sheet hang off the same screen.
 */
package via.rider.activities;

import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.AddressInputView;
import via.rider.callbacks.NavigationDrawerListener;
import via.rider.callbacks.RideRequestCallback;
import via.rider.callbacks.ToggleListener;
import via.rider.components.InRideLocationButton;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.SupportActionsController;
import via.rider.dialog.AirportServiceInactiveDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.eventbus.event.SuggestedAddressEvent;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.ride.RateLabel;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideFeedback;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.enums.trip.TripSupportActionType;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.error.AirportServiceInactive;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.AddRideFeedbackRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.GetCancellationDetailsRequest;
import via.rider.frontend.request.GetPostRideDataRequest;
import via.rider.frontend.request.ProposalsRequest;
import via.rider.frontend.request.TripSupportActionsRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.locator.RepositoryProvider;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.HeartBeatManager;
import via.rider.model.AddressType;
import via.rider.model.NavigationDrawerItem;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.activities.support.SupportCenterWebViewActivity;
import via.rider.activities.tickets.AddTicketActivity;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.activities.tickets.WebTicketsActivity;
import via.rider.util.DialogUtils;
import via.rider.util.address.AddressResolverParams;

/**
 * Map screen used while the trip state machine is off. While it is showing, the rider's account is
 * reloaded on every heartbeat. The rider sets the pickup and the dropoff in the address bar (typed,
 * with suggestions), gets the proposals for the ride, books the selected one and sees the accepted
 * ride with its driver.
 */
public class MapActivity extends AddressSearchActivity implements NavigationDrawerListener {

    static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);

    /**
     * Called once a map animation or dialog step is done.
     */
    public interface SimpleCallback {
        void method();
    }

    /**
     * Errors of book-flow requests: an auth error logs out, any other goes to the common handling.
     */
    public class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError apiError) {
            // An inner class rather than a static one, so it can reach this activity's onError2;
            // the cancellation, cancel, post-ride and feedback requests all report their errors
            // through it.
            onError2(apiError);
        }
    }

    /**
     * Bound to the main looper, so the heartbeat and the posted address update both run on the UI
     * thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at the no-ride delay of the battery-efficient heartbeat settings.
     */
    long heartBeatDelayMillis = BatteryEfficientModeManager.EfficientHeartbeatDelayType.NO_RIDE.getHeartbeatDelayInMillis();
    /**
     * Holds this activity; it is only posted between onResume and onPause.
     */
    private final HeartBeatRunnable heartBeat = new HeartBeatRunnable(this);
    private PickupDropoffAddressView pickupDropoffView;
    private SuggestedProposalPresenter proposalPresenter;
    private AcceptedProposalController acceptedProposalController;
    private View progressView;
    /**
     * Which end of the trip the next selected address fills; openAddressSearch sets it and it
     * starts at the pickup.
     */
    private AddressType searchType = AddressType.PICKUP;
    /**
     * Set by an address selection or by resolving the map position; it is kept when a ride is
     * cancelled.
     */
    private EnteredLocation origin;
    /**
     * Cleared after a cancellation, after rating and when the airport notice closes, so the rider
     * must pick a new dropoff before proposals are asked for again.
     */
    private EnteredLocation destination;
    /**
     * Null whenever no ride is booked; sendRideHeartBeat polls only while it is set.
     */
    private Long rideId;
    /**
     * Taken from the accept response and sent back with the cancellation details, the cancel
     * request and every redraw of the accepted ride.
     */
    private RideSupplier rideSupplier;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_map;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    public int getMapContainerId() {
        return R.id.rlMapContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressView = findViewById(R.id.progress_layout_general);
        pickupDropoffView = findViewById(R.id.pickup_dropoff_address_view);
        pickupDropoffView.setOnDescribePickupClickListener(v -> openAddressSearch(AddressType.PICKUP));
        pickupDropoffView.setOnDescribeDropoffClickListener(v -> openAddressSearch(AddressType.DROPOFF));
        bindListeners();
        SuggestedProposalView proposalView = findViewById(R.id.suggested_proposal_view);
        proposalPresenter = new SuggestedProposalPresenter(this, proposalView);
        findViewById(R.id.confirm_proposal_button).setOnClickListener(v -> bookSelectedProposal());
        AcceptedProposalView acceptedView = findViewById(R.id.accepted_proposal_layout);
        acceptedProposalController = new AcceptedProposalController(acceptedView, this);
        // The cancel button asks for the fee details first; the ride is cancelled only after the
        // rider confirms the dialog.
        acceptedView.getCancelRideButton().setOnClickListener(v -> requestCancellationDetails());
        setupDrawer();
        setupTripSupport();
    }

    /**
     * Opens the address bar's input for the pickup or the dropoff, with its suggestions.
     */
    void openAddressSearch(AddressType addressType) {
        // getSearchType and getAddressType both return this field, so onAddressSelectedAnimated
        // fills the same end that was opened here.
        searchType = addressType;
        pickupDropoffView.setAddressType(addressType);
        onSearchPressed();
    }

    @Override
    public void onSearchTextUpdated(Editable editableText) {
    }

    @Override
    public AddressType getSearchType() {
        return searchType;
    }

    @Override
    public AddressType getAddressType() {
        return searchType;
    }

    @Override
    public AddressInputView getSearchView() {
        return pickupDropoffView;
    }

    @Override
    public void onSearchHidden(boolean isSelected) {
    }

    @Override
    public void onAddressSelectedAnimated(SuggestedAddressEvent event) {
        // The favorite's name is what the address bar shows for the selected end.
        String name = event.getFavorite().getName();
        EnteredLocation location = new EnteredLocation(event.getFavorite().getLatLng(), event.getFavorite().getDesc(),
                name, true);
        if (searchType == AddressType.PICKUP) {
            origin = location;
            pickupDropoffView.setPickupAddress(name);
        } else {
            destination = location;
            pickupDropoffView.setDropoffAddress(name);
        }
        // Each selection made while both ends are set sends a new request, so changing either
        // address later refreshes the proposals.
        if (origin != null && destination != null) {
            requestProposals();
        }
    }

    @Override
    public void cacheAddresses(ArrayList<Address> addresses) {
    }

    @Override
    public ImageView getClearButton() {
        return null;
    }

    /**
     * Asks the backend for the proposals of a ride from the pickup to the dropoff and shows them.
     */
    void requestProposals() {
        RideRequest rideRequest = new RideRequest(getCredentialsOrNull().getId(), origin, destination, 1, null, null, null, null);
        // The presenter takes Google Maps coordinates, so both ends are converted before the
        // spinner shows; the spinner stays until onProposalResponse or onProposalError.
        proposalPresenter.setOriginLocation(origin.getLatLng().getGoogleStyleLatLng());
        proposalPresenter.setDestinationLocation(destination.getLatLng().getGoogleStyleLatLng());
        proposalPresenter.showSpinner();
        new ProposalsRequest(getCredentialsOrNull(), getCityId(), rideRequest, null, getClientInfo(), true, false, null,
                true, true, true, true, true, true, this::onProposalResponse, this::onProposalError).send();
    }

    /**
     * A refused or failed proposal request shows its message in the proposals panel. When the
     * airport service is inactive the rider is told so, and once the notice closes the dropoff is
     * cleared for another one.
     */
    void onProposalError(APIError error) {
        // The common error handling runs first, and the proposals panel is then given the same
        // error to show its error state.
        onError2(error);
        proposalPresenter.onProposalError(error);
        proposalPresenter.showErrorState(error);
        if (error instanceof AirportServiceInactive) {
            // Title and body come from the error's announcement; resolveOrNull turns a missing
            // announcement into null rather than a crash.
            new AirportServiceInactiveDialog(this, () -> {
                // Clearing the destination means picking a new dropoff will trigger a fresh
                // proposal request, since the pickup is still set.
                destination = null;
                pickupDropoffView.setDropoffAddress(null);
            }, ObjectUtils.resolveOrNull(() -> error.getAnnouncement().getTitle()),
                    ObjectUtils.resolveOrNull(() -> error.getAnnouncement().getBody())).show();
        }
    }

    void onProposalResponse(ProposalResponse response) {
        proposalPresenter.onProposalResponse(response);
    }

    /**
     * Books the proposal selected in the proposals list.
     */
    void bookSelectedProposal() {
        RideProposalContainer proposal = proposalPresenter.getSelectedProposal();
        // With nothing selected, the confirm tap does nothing and no progress shows.
        if (proposal == null) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        // A failed booking goes to the pickup-dropoff error callback, which is given the pickup
        // coordinates.
        new AcceptProposalRequest(getCredentialsOrNull(), getCityId(), proposal.getProposal().getProposalId(),
                proposal.getRideSupplier(), getClientInfo(), null, null, null, this::onAcceptProposalResponse,
                new PickupDropoffErrorCallback(this, origin.getLatLng().getGoogleStyleLatLng())).send();
    }

    void onAcceptProposalResponse(AcceptProposalResponse response) {
        hideProgressLayout();
        // Once booked, the proposals panel and the address bar are hidden, and only the
        // accepted-ride panel shows.
        proposalPresenter.hideView();
        pickupDropoffView.setVisibility(View.GONE);
        RideDetails ride = response.getRideDetails();
        // These two values are what the cancellation, ride heartbeat and support requests send
        // from now on.
        rideId = ride.getRideId();
        rideSupplier = response.getRideSupplier();
        acceptedProposalController.onAcceptProposalResponse(response);
        acceptedProposalController.drawAcceptedRideInfo(ride.getRideInfo(), response.getRideSupplier(), ride.getRideId(),
                false, false, false, null, null);
        acceptedProposalController.showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first heartbeat runs at once, on the next pass of the main loop.
        handler.post(heartBeat);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so no heartbeat stays queued once the screen is paused.
        handler.removeCallbacks(heartBeat);
        super.onPause();
    }

    void reloadUserInfo() {
        // The fresh account is stored in the application's account manager; a failure goes to
        // onError2, tagged with this class and method.
        requestAccount(response -> ViaRiderApplication.getInstance().getAccountManager().setAccountResponse(response),
                this::onError2, new RequestFailureInvestigation(MapActivity.class, "reloadUserInfo"));
    }

    void disableViewsWhileSettingPickupDropoff() {
        setMapInteractionEnabled(false);
    }

    void hideProgressLayout() {
        progressView.setVisibility(View.GONE);
    }

    void centerMapOnLocation(LatLng latLng, @Nullable SimpleCallback callback) {
        // Before the map is ready the camera stays put, but the callback below still runs.
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
        // The callback runs as soon as the camera animation is started, not when it ends.
        if (callback != null) {
            callback.method();
        }
    }

    @Override
    public void initMapContent() {
        requestServiceBounds(null, false, new RequestFailureInvestigation(MapActivity.class, "initMapContent"));
    }

    @Override
    public void loadMapData() {
        refreshMapMarkers();
    }

    /**
     * Asks what cancelling the booked ride costs, and lets the rider confirm.
     */
    void requestCancellationDetails() {
        progressView.setVisibility(View.VISIBLE);
        // Sends the booked ride's id and supplier; any error goes through BookFlowErrorListener.
        new GetCancellationDetailsRequest(getCredentialsOrNull(), getCityId(), rideId, getClientInfo(), rideSupplier,
                this::onCancellationDetails, new BookFlowErrorListener()).send();
    }

    void onCancellationDetails(GetCancellationDetailsResponse response) {
        hideProgressLayout();
        // A missing cancellation block gives no fee explanation, the same as an empty one.
        String feeExplanation = response.getCancellation() != null ? response.getCancellation().getFeeExplanation() : null;
        // With a fee explanation, the dialog shows that text under an empty title; without one it
        // shows the standard cancel title and no message.
        String title = TextUtils.isEmpty(feeExplanation) ? getString(R.string.cancel_ride_dialog_title) : "";
        // Yes cancels the ride; no passes no listener, so nothing else happens.
        DialogUtils.showFullAlert(this, title, feeExplanation, getString(R.string.yes), (dialog, which) -> cancelRide(),
                getString(R.string.no), null, false);
    }

    void cancelRide() {
        progressView.setVisibility(View.VISIBLE);
        // Any successful response resets the screen; its body is not read.
        new CancelRideRequest(getCredentialsOrNull(), getCityId(), rideId, getClientInfo(), rideSupplier,
                response -> onRideCancelled(), new BookFlowErrorListener()).send();
    }

    /**
     * The ride is gone: back to the address bar, with the pickup kept and the dropoff to set again.
     */
    void onRideCancelled() {
        hideProgressLayout();
        // Clearing the ride id stops the ride polling in sendRideHeartBeat.
        rideId = null;
        destination = null;
        acceptedProposalController.hideView();
        // The support button is hidden along with the panel, but the next ride heartbeat sets its
        // config again.
        tripSupportButton.setVisibility(View.GONE);
        pickupDropoffView.setDropoffAddress(null);
        pickupDropoffView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getAddressText() {
        // For the base address-search code, the address text is always the pickup text.
        return pickupDropoffView.getPickupAddress();
    }

    @Override
    public void setAddressText(String addressText) {
        pickupDropoffView.setPickupAddress(addressText);
    }

    @Override
    protected void setAddressByLatLng(LatLng latLng) {
        // The looked-up address is posted: the camera move that follows clears the text first.
        resolveAddress(new AddressResolverParams(latLng, AddressType.PICKUP, false, address -> handler.post(() -> {
            setAddressText(address.getDefaultAddress());
            // Built after setAddressText, so its name is the text just shown; a resolved map point
            // carries no description.
            origin = new EnteredLocation(new via.rider.frontend.entity.location.LatLng(latLng.latitude, latLng.longitude), null, getAddressText(), false);
        })), addressType -> getAddressText());
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return findViewById(R.id.ivInRideLocation);
    }

    @Override
    public void showServiceArea(ServiceAreaResponse serviceAreas) {
        refreshMapMarkers();
    }

    private ViaDrawerLayout drawerLayout;
    private NavigationDrawerToggle drawerToggle;

    /**
     * The toolbar's home button opens the side menu (NavigationDrawerFragment in the drawer).
     */
    void setupDrawer() {
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerToggle = new NavigationDrawerToggle(this, drawerLayout, R.string.talkback_menu_open, R.string.talkback_menu_exit);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The drawer toggle takes the home-button tap first; any other item goes to the base
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Opens the tapped menu item's screen: the screen whose toolbar title key is the item's title
     * key (NavigationDrawerItem.getTitlePrefKey), and the item's own URL for a link item.
     */
    @Override
    public void onDrawerItemSelected(NavigationDrawerItem itemId, MenuItem menuItem) {
        // The drawer closes for every item, links included.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (NavigationDrawerItem.URL.equals(itemId)) {
            // A link item opens its action URL in whatever app handles a view intent.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(menuItem.getActionData().getUrl())));
            return;
        }
        Class<?> screen = null;
        switch (itemId) {
            case EDIT_PROFILE: screen = EditProfileActivity.class; break;
            case INBOX: screen = InboxActivity.class; break;
            case VIAPASS: screen = ViaPassActivity.class; break;
            case RIDE_CREDIT: screen = RideCreditActivity.class; break;
            case BILLING: screen = EditCreditCardActivity.class; break;
            case SCHEDULED_RIDES: screen = MyNextJourneysActivity.class; break;
            case RIDE_HISTORY: screen = HistoryActivity.class; break;
            case FAVORITES: screen = FavoritesActivity.class; break;
            case PROMO_CODES: screen = PromoCodesActivity.class; break;
            // Free rides and share open the same screen, as do help center and contact us.
            case FREE_RIDES: case SHARE: screen = SpreadTheLoveActivity.class; break;
            case HELP_CENTER: case CONTACT_US: screen = SupportCenterActivity.class; break;
            case TICKETS: screen = TicketsActivity.class; break;
            case CONCESSION_VISUALIZATION: screen = ConcessionsActivity.class; break;
            case WEB_TICKETS: screen = WebTicketsActivity.class; break;
            case SCAN_TICKET: screen = AddTicketActivity.class; break;
            // Items without a screen are only logged, and nothing opens.
            default: logger.warning("No screen for menu item " + itemId);
        }
        if (screen != null) {
            startActivitySlide(new Intent(this, screen));
        }
    }

    /**
     * While a ride is booked, each heartbeat also polls the ride: the accepted-ride panel follows
     * its state, and once the backend names a finished ride to rate, the rating dialog opens.
     */
    void sendRideHeartBeat() {
        // Polls only while a ride is booked; rideId is cleared on cancellation and once a finished
        // ride goes to rating.
        if (rideId != null) {
            HeartBeatManager.getInstance().sendHeartBeat(this, getCredentialsOrNull(), true, rideId, null, null, true,
                    new RequestFailureInvestigation(MapActivity.class, "sendRideHeartBeat"), this::onRideHeartBeat, this::onError2);
        }
    }

    void onRideHeartBeat(HeartBeatResponse response) {
        // The support button config is applied on every ride heartbeat, so the backend decides
        // whether the button shows.
        tripSupportButton.setButtonConfig(response.getTripSupport());
        RideDetails ride = response.getCurrentRideDetails();
        if (ride != null) {
            // A ride still in progress is redrawn with the supplier and id kept at booking.
            acceptedProposalController.drawAcceptedRideInfo(ride.getRideInfo(), rideSupplier, rideId, false, false, false, null, null);
        } else if (response.getFeedbackRide() != null && rideFeedbackDialog == null) {
            long finishedRideId = response.getFeedbackRide();
            // Cleared before the post-ride request, so later heartbeats stop polling and the
            // rating is fetched only once.
            rideId = null;
            new GetPostRideDataRequest(getCredentialsOrNull(), getCityId(), getClientInfo(), finishedRideId,
                    data -> showRateYourRideDialog(data, finishedRideId), new BookFlowErrorListener()).send();
        }
    }

    private RateYourRideAndTippingDialog rideFeedbackDialog;

    /**
     * The rider rates the finished ride (or skips); either way the screen goes back to the address bar.
     */
    void showRateYourRideDialog(PostRideDataResponse rideData, long finishedRideId) {
        rideFeedbackDialog = new RateYourRideAndTippingDialog(this, rideData, new RideRequestCallback() {
            @Override
            public void onRequestSubmitted(@Nullable Integer stars, @Nullable String comment, @Nullable List<RateLabel> labels,
                                           @Nullable Integer tipValue, @Nullable Integer tipOption, @Nullable String tipSelected,
                                           @Nullable String customTip, String tipSource, @Nullable Boolean dontTip) {
                // The chosen labels' ids are sent as the feedback's concession ids; with no labels
                // the list is empty.
                List<Integer> concessionIds = new ArrayList<>();
                if (labels != null) {
                    for (RateLabel label : labels) {
                        concessionIds.add(label.getId());
                    }
                }
                // Only a successful feedback response closes the dialog and resets the screen,
                // through onCancel.
                new AddRideFeedbackRequest(getCredentialsOrNull(), getCityId(), new RideFeedback(finishedRideId, null, null, null,
                        stars, null, comment, concessionIds), getClientInfo(), response -> onCancel(), new BookFlowErrorListener()).send();
            }

            @Override
            public void onCancel() {
                rideFeedbackDialog.dismissIfShowing();
                // Cleared so onRideHeartBeat can open a dialog for the next finished ride.
                rideFeedbackDialog = null;
                // Reuses the cancellation reset: the ride and dropoff are cleared and the address
                // bar shows again.
                onRideCancelled();
            }
        });
        rideFeedbackDialog.setRideId(finishedRideId);
        rideFeedbackDialog.show();
    }

    private TripSupportButton tripSupportButton;
    private SupportActionsController supportActionsController;

    /**
     * The in-ride help button shows while the booked ride's heartbeat offers help; the chat and the
     * help center open through the support actions controller, which shows the progress meanwhile.
     */
    void setupTripSupport() {
        tripSupportButton = findViewById(R.id.trip_support_button);
        // Each tap asks the backend for a fresh list of support actions.
        tripSupportButton.setOnClickListener(v -> requestTripSupportActions());
        supportActionsController = new SupportActionsController(this, new ToggleListener() {
            @Override
            public void onToggled(boolean stopPressedState) {
                // The progress overlay follows the controller's pressed state, shown while it is
                // pressed and hidden otherwise.
                progressView.setVisibility(stopPressedState ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReset() {
                // A reset always hides the progress overlay.
                hideProgressLayout();
            }
        });
    }

    /**
     * Asks the backend for the support actions of the booked ride, with the ride status of the last heartbeat.
     */
    void requestTripSupportActions() {
        // A null anywhere in the last heartbeat's chain gives a null status, which is sent as -1.
        RideStatus status = ObjectUtils.resolveOrNull(
                () -> HeartBeatManager.getInstance().getLastResponse().getCurrentRideDetails().getRideStatus());
        new TripSupportActionsRequest(getCredentialsOrNull(), getCityId(), getClientInfo(), "1", rideId,
                status != null ? status.ordinal() : -1, this::showTripSupportOptions, this::onError2).send();
    }

    /**
     * Keeps the chat account the actions name, and lists the actions in a sheet; a tap closes it and runs the action.
     */
    void showTripSupportOptions(TripSupportActionsResponse response) {
        // The chat key is stored before the sheet shows, so an OpenChat tap finds it already set.
        applyOpenChatAccountKey(response);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        TripSupportOptionsView optionsView = new TripSupportOptionsView(this);
        optionsView.setLoading(false);
        optionsView.setActions(response, action -> {
            // The sheet closes before the action runs, so a screen the action opens is not covered
            // by it.
            dialog.dismiss();
            handleSupportAction(action);
        });
        dialog.setContentView(optionsView);
        dialog.show();
    }

    /**
     * Stores the chat account key of the first OpenChat action (an empty key when it names none).
     */
    void applyOpenChatAccountKey(TripSupportActionsResponse response) {
        // With no actions, the stored chat key is left as it was.
        if (ListUtils.isEmpty(response.getSupportActionsList())) {
            return;
        }
        for (TripSupportAction supportAction : response.getSupportActionsList()) {
            // Only the first OpenChat action sets the key; any later one is ignored.
            if (TripSupportActionType.OpenChat.equals(supportAction.getActionId())) {
                // Any null in the chain to the key stores an empty key instead.
                RepositoryProvider.getInstance().getCredentialsRepository().setSunshineChatAccountKey(ObjectUtils.resolveOrElse(
                        () -> supportAction.getAction().getTripActionParameters().getSunshineChatAccountKey(), ""));
                return;
            }
        }
    }

    void handleSupportAction(@Nullable TripSupportAction tripSupportAction) {
        // An action or action id that is null is ignored.
        if (tripSupportAction == null || tripSupportAction.getActionId() == null) {
            return;
        }
        // Null when the action carries no parameters; the OpenFAQ branch checks for that before
        // opening.
        TripSupportAction.TripActionParameters parameters = ObjectUtils.resolveOrNull(
                () -> tripSupportAction.getAction().getTripActionParameters());
        switch (tripSupportAction.getActionId()) {
            case OpenFAQ:
                if (parameters != null) {
                    supportActionsController.openSupportCenter(parameters.getHelpCenterUrl(), parameters.getCategoryId());
                }
                break;
            case OpenHelpCenter:
                // The in-ride help center opens without using the action's parameters.
                startActivity(SupportCenterActivity.createInRideIntent(this));
                break;
            case OpenChat:
                supportActionsController.openChat();
                break;
            case NativeWeb:
                String url = ObjectUtils.resolveOrNull(() -> parameters.getEnrichmentData().getUrl());
                // With no URL the tap does nothing.
                if (!TextUtils.isEmpty(url)) {
                    startActivitySlide(new Intent(this, SupportCenterWebViewActivity.class)
                            .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url)
                            .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title)));
                }
                break;
            default:
                // Other action types are only logged.
                logger.warning("Support action not offered on this screen: " + tripSupportAction.getActionId());
        }
    }
}
