package via.rider.refactoring.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

import app.viewmodel.UiAction;
import hall.georgia.R;
import via.rider.activities.BasePaymentActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.callbacks.MapScreenHost;
import via.rider.callbacks.PaymentCallback;
import via.rider.components.CustomButton;
import via.rider.components.MessageDialog;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopPresenter;
import via.rider.controllers.RideViewsController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.databinding.MainRideScreenBinding;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.PaymentVerificationRequest;
import via.rider.model.ProposalDeeplink;
import via.rider.model.ProposalDeeplinkWrapper;
import via.rider.model.payments.PaymentRequest;
import via.rider.refactoring.components.AddressBottomView;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent;
import via.rider.statemachine.payload.DeeplinkPayload;
import via.rider.statemachine.viewaction.IntentViewActionPayload;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.util.ActivityUtils;
import via.rider.util.LocationTracker;
import via.rider.util.RiderLocationUtils;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.BaseRiderViewModel;
import via.rider.viewmodel.IdleViewModel;
import via.rider.viewmodel.IdleViewModel2;
import via.rider.viewmodel.IdleViewModel3;
import via.rider.viewmodel.LegacyMapViewModel;
import via.rider.viewmodel.PolygonsViewModel;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalDeeplinkViewModel;
import via.rider.viewmodel.ProposalMapViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.SearchingForDriverViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.viewmodel.TripStateViewModel;
import via.rider.viewmodel.TripSupportViewModel;
import via.statemachine.Event;

/**
 * Map screen used while the trip state machine is on: the activity_map_new layout bound to the
 * view models of the state machine, which this screen hosts (see {@link MapScreenHost}). It hands
 * the map its lifecycle, tells the machine when the map is ready and carries out the actions the
 * view models post.
 */
public class MapActivityNew extends BasePaymentActivity implements MapScreenHost, OnMapReadyCallback {

    private MainRideScreenBinding binding;
    private GoogleMap googleMap;
    /** Every view model of this screen; each gets the activity results and has its actions observed. */
    private final List<BaseRiderViewModel<?>> viewModels = new ArrayList<>();
    private LegacyMapViewModel legacyMapViewModel;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_map_new;
    }

    @Override
    public int getToolbarResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.bind(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        binding.setLifecycleOwner(this);
        createViewModels(new ViewModelProvider(this));
        dispatchProposalDeeplink(getIntent());
        binding.map.onMapCreate(savedInstanceState);
        binding.map.loadMap(this);
    }

    /**
     * Gets the screen's view models, hands them to the layout and to each other, and observes their
     * actions.
     */
    protected void createViewModels(ViewModelProvider provider) {
        MutableLiveData<IdleViewModel2> etaState = new MutableLiveData<>(add(provider.get(IdleViewModel2.class)));
        MutableLiveData<ProposalMapViewModel> fareState = new MutableLiveData<>(add(provider.get(ProposalMapViewModel.class)));
        MutableLiveData<PrescheduleViewModel> preschedule = new MutableLiveData<>(add(provider.get(PrescheduleViewModel.class)));
        etaState.getValue().setCameraAnimationObserver(binding.map);
        AddressesViewModel addresses = add(provider.get(AddressesViewModel.class)).withCameraAnimationObserver(binding.map);
        addresses.setViewStateLiveData(etaState);
        ProposalViewModel proposal = add(provider.get(ProposalViewModel.class));
        proposal.setProposalLiveData(fareState);
        proposal.setPrescheduleViewModelData(preschedule);
        binding.setRideState(new MutableLiveData<>(addresses));
        binding.setEtaState(etaState);
        binding.setFareState(fareState);
        binding.setDriverState(new MutableLiveData<>(add(provider.get(IdleViewModel.class))));
        binding.setProposal(new MutableLiveData<>(proposal));
        binding.setInProgressState(new MutableLiveData<>(add(provider.get(TripSupportViewModel.class))));
        binding.setRideIdleState(new MutableLiveData<>(add(provider.get(IdleViewModel3.class))));
        binding.setSupportState(new MutableLiveData<>(add(provider.get(ProposalDeeplinkViewModel.class))));
        binding.setToolbarViewModel(new MutableLiveData<>(add(provider.get(ToolbarViewModel.class))));
        binding.setPreschedule(preschedule);
        binding.setTicketState(new MutableLiveData<>(add(provider.get(TripStateViewModel.class))));
        binding.setExpenseState(new MutableLiveData<>(add(provider.get(SearchingForDriverViewModel.class))));
        add(provider.get(PolygonsViewModel.class)).getMapState().observe(this, binding.map::setPolygonUIModel);
        createLegacyMapViewModel(provider);
    }

    /**
     * The view model of the trip after booking (heartbeat, searching, accepted and in-ride panels,
     * rating): it gets this screen as its host and the controllers of the panels it drives.
     */
    private void createLegacyMapViewModel(ViewModelProvider provider) {
        legacyMapViewModel = add(provider.get(LegacyMapViewModel.class));
        legacyMapViewModel.setActivityHost(this);
        legacyMapViewModel.bindStateHolder(provider.get(TripStateViewModel.class), this);
        legacyMapViewModel.setMapWrapperLayout(binding.mapWrapper);
        legacyMapViewModel.setRideViewsController(new RideViewsController(binding.primaryLayout, findViewById(R.id.rideFlowLayout)));
        legacyMapViewModel.setMapController(new ToolbarController(binding.toolbar));
        legacyMapViewModel.setAcceptedProposalController(new AcceptedProposalController(binding.acceptedProposal, this));
        legacyMapViewModel.setInRideController(new InRideController(binding.inRide, binding.toolbarViewNew));
        // This layout has the accepted panel's cancel button; the pickup, dropoff, book, back and
        // suggestions buttons of the legacy flow are AddressBottomView's and ProposalViewNew's here,
        // so the controller gets views of its own for them.
        BookRideFlowController bookRideFlowController = new BookRideFlowController(new CustomButton(this), new CustomButton(this),
                new CustomButton(this), new ImageView(this), binding.acceptedProposal.getCancelRideButton(),
                new CustomButton(this), findViewById(R.id.rideFlowLayout));
        legacyMapViewModel.setBookRideFlowController(bookRideFlowController);
        legacyMapViewModel.setRideFlowController(bookRideFlowController);
        legacyMapViewModel.setInfoView(binding.primaryLayout);
        legacyMapViewModel.setContainerLayout(binding.rlProgressContainer);
        legacyMapViewModel.setSupportActionsController(new SupportActionsController(this, legacyMapViewModel));
        legacyMapViewModel.setProposalController(new InterModalTopPresenter(findViewById(R.id.inter_modal_top_view)));
        legacyMapViewModel.setTripSupportButton(binding.tripSupportButton);
        legacyMapViewModel.setTicketToggleButton(binding.ticketToggleButton, provider.get(ConcessionViewModel.class));
        legacyMapViewModel.setBottomSheetView(binding.bottomSheet);
        legacyMapViewModel.setDrawerLayout(binding.drawerLayout);
        legacyMapViewModel.setCurrentLocationButton(binding.ivCurrentLocation);
        legacyMapViewModel.handleIntent(getIntent());
    }

    private <T extends BaseRiderViewModel<?>> T add(T viewModel) {
        viewModels.add(viewModel);
        viewModel.getActions().observe(this, this::onAction);
        return viewModel;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        binding.map.setGoogleMap(googleMap);
        googleMap.setOnCameraIdleListener(binding.map::onCameraIdle);
        googleMap.setOnCameraMoveStartedListener(binding.map::onCameraMoveStarted);
        RiderStateMachine.getInstance().dispatch(new Event.Builder(MapReadyEvent.class)
                .setPayload(RiderLocationUtils.getLatLng(LocationTracker.getInstance(), getCity2())));
        legacyMapViewModel.onMapReady(googleMap);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        legacyMapViewModel.handleIntent(intent);
        dispatchProposalDeeplink(intent);
    }

    /** A booking link that DeeplinkingActivity made and the launcher handed on goes to the machine. */
    private void dispatchProposalDeeplink(Intent intent) {
        ProposalDeeplink deeplink = intent.getParcelableExtra("proposal_deeplink_extra");
        if (deeplink != null) {
            RiderStateMachine.getInstance().dispatch(new Event.Builder(DeeplinkReceivedEvent.class)
                    .setPayload(new DeeplinkPayload(new ProposalDeeplinkWrapper(deeplink))));
        }
    }

    /** Carries out an action a view model posted. */
    protected void onAction(UiAction action) {
        if (action == null) {
            return;
        }
        Object payload = action.getPayload();
        switch (action.getActionName()) {
            case "map_camera_update_action":
                if (payload instanceof MapCameraUpdatePayload && googleMap != null) {
                    moveCamera((MapCameraUpdatePayload) payload);
                }
                break;
            case "start_activity":
            case "start_searching_for_driver_activity":
                if (payload instanceof IntentViewActionPayload) {
                    IntentViewActionPayload intentPayload = (IntentViewActionPayload) payload;
                    startActivityForResult(intentPayload.getLaunchIntent(), intentPayload.getRequestCode());
                }
                break;
            case "finish_activity":
                finish();
                break;
            case "show_alert_dialog_action":
            case "show_api_error_action":
            case "show_announcement_dialog_action":
                show(payload);
                break;
            case "show_error_dialog":
                showErrorDialog((Throwable) payload, null);
                break;
            case "set_keyboard_visibility_action":
                if (Boolean.TRUE.equals(payload)) {
                    KeyboardUtils.showKeyboard(this);
                } else {
                    KeyboardUtils.hideKeyboard(this);
                }
                break;
            case "activity_toggle_drawer_action":
                binding.drawerLayout.toggleDrawer(false);
                break;
            case "go_to_store":
                ActivityUtils.openPlayStore(this);
                break;
            case "open_external_email_app":
                ActivityUtils.openEmailApp(this);
                break;
            case "show_change_plus_one_types_view_action":
                binding.addressBottom.showView((AddressBottomView.ViewType) payload);
                break;
            case "activity_show_payment_verification":
                requestPaymentNonce((PaymentVerificationRequest) payload);
                break;
            default:
                break;
        }
    }

    private void moveCamera(MapCameraUpdatePayload payload) {
        GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                dispatchIfSet(payload.getOnFinishEvent());
            }

            @Override
            public void onCancel() {
                dispatchIfSet(payload.getOnCancelEvent());
            }
        };
        if (payload.getDuration() != null) {
            googleMap.animateCamera(payload.getCameraUpdate(), payload.getDuration(), callback);
        } else {
            googleMap.animateCamera(payload.getCameraUpdate(), callback);
        }
    }

    private static void dispatchIfSet(Event.Builder event) {
        if (event != null) {
            RiderStateMachine.getInstance().dispatch(event);
        }
    }

    private void show(Object dialog) {
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        } else if (dialog instanceof Dialog) {
            ((Dialog) dialog).show();
        }
    }

    /** The nonce of the rider's active payment method goes to the machine, as does a failure. */
    private void requestPaymentNonce(PaymentVerificationRequest verification) {
        addDisposable(requestNonceWithDefaults(verification.getPaymentRequest(), verification.getPaymentAction(),
                null).subscribe(
                nonce -> RiderStateMachine.getInstance().dispatch(new Event.Builder(PaymentNonceResponseEvent.class)
                        .setPayload(nonce.orElse(null))),
                error -> RiderStateMachine.getInstance().dispatch(new Event.Builder(PaymentNonceErrorEvent.class)
                        .setPayload(error))));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseRiderViewModel<?> viewModel : viewModels) {
            viewModel.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        legacyMapViewModel.onBackPressed();
        RiderStateMachine.getInstance().dispatch(ClickActivityBackButtonEvent.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        binding.map.onMapStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.map.onMapResume();
    }

    @Override
    protected void onPause() {
        binding.map.onMapPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        binding.map.onMapStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        binding.map.onMapDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.map.onMapSaveState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        binding.map.onMapLowMemory();
    }

    //region MapScreenHost

    @Override
    public ViaRiderActivity getActivity() {
        return this;
    }

    @Override
    public ViaRiderActivity getPaymentActivity() {
        return this;
    }

    @Override
    public void setOverlayVisibility(int visibility) {
        binding.rlProgressContainer.setVisibility(visibility);
    }

    @Override
    public void setMapMode(int mapMode) {
    }

    @Override
    public void setTitleRes(int titleId) {
        setTitle(titleId);
    }

    @Override
    public void startPayment(PaymentRequest paymentRequest, PaymentAction paymentAction, String baseUrl,
                             PaymentCallback callback) {
        addDisposable(requestNonceWithDefaults(paymentRequest, paymentAction, null).subscribe(
                nonce -> {
                    if (nonce.isPresent()) {
                        callback.onSuccess(nonce.get());
                    } else {
                        callback.onCancel();
                    }
                }, callback::onError));
    }

    @Override
    public void setImage(Bitmap image) {
    }

    @Override
    public void dismiss() {
        closeActiveDialogs();
    }

    //endregion

    /**
     * Dismisses the dialogs waiting in this screen's queue, for when the trip state moves on.
     */
    public void closeActiveDialogs() {
        MessageDialog dialog;
        while ((dialog = getPendingCallbacks().poll()) != null) {
            dialog.dismiss();
        }
    }
}
