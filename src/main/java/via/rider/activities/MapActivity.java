package via.rider.activities;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.AddressInputView;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.eventbus.event.SuggestedAddressEvent;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.GetCancellationDetailsRequest;
import via.rider.frontend.request.ProposalsRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.model.AddressType;
import via.rider.util.DialogUtils;

/**
 * Map screen used while the trip state machine is off. While it is showing, the rider's account is
 * reloaded on every heartbeat. The rider sets the pickup and the dropoff in the address bar (typed,
 * with suggestions), gets the proposals for the ride, books the selected one and sees the accepted
 * ride with its driver.
 */
public class MapActivity extends AddressSearchActivity {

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
            onError2(apiError);
        }
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    long heartBeatDelayMillis = BatteryEfficientModeManager.EfficientHeartbeatDelayType.NO_RIDE.getHeartbeatDelayInMillis();
    private final HeartBeatRunnable heartBeat = new HeartBeatRunnable(this);
    private PickupDropoffAddressView pickupDropoffView;
    private SuggestedProposalPresenter proposalPresenter;
    private AcceptedProposalController acceptedProposalController;
    private View progressView;
    private AddressType searchType = AddressType.PICKUP;
    private EnteredLocation origin;
    private EnteredLocation destination;
    private Long rideId;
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
        acceptedView.getCancelRideButton().setOnClickListener(v -> requestCancellationDetails());
    }

    /**
     * Opens the address bar's input for the pickup or the dropoff, with its suggestions.
     */
    void openAddressSearch(AddressType addressType) {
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
        proposalPresenter.setOriginLocation(origin.getLatLng().getGoogleStyleLatLng());
        proposalPresenter.setDestinationLocation(destination.getLatLng().getGoogleStyleLatLng());
        proposalPresenter.showSpinner();
        new ProposalsRequest(getCredentialsOrNull(), getCityId2(), rideRequest, null, getClientInfo(), true, false, null,
                true, true, true, true, true, true, this::onProposalResponse, this::onProposalError).send();
    }

    /**
     * A refused or failed proposal request shows its message in the proposals panel.
     */
    void onProposalError(APIError error) {
        onError2(error);
        proposalPresenter.onProposalError(error);
        proposalPresenter.showErrorState(error);
    }

    void onProposalResponse(ProposalResponse response) {
        proposalPresenter.onProposalResponse(response);
    }

    /**
     * Books the proposal selected in the proposals list.
     */
    void bookSelectedProposal() {
        RideProposalContainer proposal = proposalPresenter.getSelectedProposal();
        if (proposal == null) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        new AcceptProposalRequest(getCredentialsOrNull(), getCityId2(), proposal.getProposal().getProposalId(),
                proposal.getRideSupplier(), getClientInfo(), null, null, null, this::onAcceptProposalResponse,
                new PickupDropoffErrorCallback(this, origin.getLatLng().getGoogleStyleLatLng())).send();
    }

    void onAcceptProposalResponse(AcceptProposalResponse response) {
        hideProgressLayout2();
        proposalPresenter.hideView();
        pickupDropoffView.setVisibility(View.GONE);
        RideDetails ride = response.getRideDetails();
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
        handler.post(heartBeat);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(heartBeat);
        super.onPause();
    }

    void reloadUserInfo() {
        requestAccount(response -> ViaRiderApplication.getInstance().getAccountManager().setAccountResponse(response),
                this::onError2, new RequestFailureInvestigation(MapActivity.class, "reloadUserInfo"));
    }

    void disableViewsWhileSettingPickupDropoff() {
        setMapInteractionEnabled(false);
    }

    void hideProgressLayout2() {
        progressView.setVisibility(View.GONE);
    }

    void centerMapOnLocation(LatLng latLng, @Nullable SimpleCallback callback) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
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
        new GetCancellationDetailsRequest(getCredentialsOrNull(), getCityId2(), rideId, getClientInfo(), rideSupplier,
                this::onCancellationDetails, new BookFlowErrorListener()).send();
    }

    void onCancellationDetails(GetCancellationDetailsResponse response) {
        hideProgressLayout2();
        String feeExplanation = response.getCancellation() != null ? response.getCancellation().getFeeExplanation() : null;
        String title = TextUtils.isEmpty(feeExplanation) ? getString(R.string.cancel_ride_dialog_title) : "";
        DialogUtils.showFullAlert(this, title, feeExplanation, getString(R.string.yes), (dialog, which) -> cancelRide(),
                getString(R.string.no), null, false);
    }

    void cancelRide() {
        progressView.setVisibility(View.VISIBLE);
        new CancelRideRequest(getCredentialsOrNull(), getCityId2(), rideId, getClientInfo(), rideSupplier,
                response -> onRideCancelled(), new BookFlowErrorListener()).send();
    }

    /**
     * The ride is gone: back to the address bar, with the pickup kept and the dropoff to set again.
     */
    void onRideCancelled() {
        hideProgressLayout2();
        rideId = null;
        destination = null;
        acceptedProposalController.hideView();
        pickupDropoffView.setDropoffAddress(null);
        pickupDropoffView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getAddressText() {
        return pickupDropoffView.getPickupAddress();
    }

    @Override
    public void setAddressText(String addressText) {
        pickupDropoffView.setPickupAddress(addressText);
    }

    @Override
    protected void setAddressByLatLng(LatLng latLng) {
        // Posted, as a looked-up address arrives: the camera move that follows clears the text first.
        handler.post(() -> {
            setAddressText(latLng.latitude + ", " + latLng.longitude);
            origin = new EnteredLocation(new via.rider.frontend.entity.location.LatLng(latLng.latitude, latLng.longitude), null, getAddressText(), false);
        });
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return findViewById(R.id.ivInRideLocation);
    }

    @Override
    public void showServiceArea(ServiceAreaResponse serviceAreas) {
        refreshMapMarkers();
    }
}
