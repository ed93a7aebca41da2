/*
 * Runs the main ride screen as a host around a set of view models. onCreate binds the layout,
 * builds the view models and wires them into the binding and into each other, forwards any booking
 * deeplink, then starts loading the map. Every view model goes through add, which keeps it in a
 * list for activity results and routes its posted UiActions to onAction, a switch on the action
 * name that moves the camera, starts activities, shows dialogs or dispatches events to the
 * RiderStateMachine singleton. The map view gets each lifecycle callback, and onMapReady tells
 * both the machine and the LegacyMapViewModel that the map exists.
 */
package via.rider.refactoring.activity;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import app.viewmodel.UiAction;
import hall.georgia.R;
import via.rider.activities.BasePaymentActivity;
import via.rider.activities.LogoutHelper;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.announcement.AnnouncementDialogFragment;
import via.rider.announcement.AnnouncementDialogFragment2;
import via.rider.callbacks.MapScreenHost;
import via.rider.callbacks.PaymentCallback;
import via.rider.components.CustomButton;
import via.rider.components.MessageDialog;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopPresenter;
import via.rider.controllers.RideViewsController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.databinding.MainRideScreenBinding;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.SubscriptionAnnouncementDialog;
import via.rider.dialog.TermsAndConditionsAnnouncementDialog;
import via.rider.dialog.data.AnnouncementDialogData;
import via.rider.dialog.data.DismissibleAnnouncementDialogData;
import via.rider.dialog.data.ErrorDialogData;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.error.AuthError;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.map.MarkersViewState;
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
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent;
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent;
import via.rider.statemachine.payload.DeeplinkPayload;
import via.rider.statemachine.viewaction.AnnouncementViewActionPayload;
import via.rider.statemachine.viewaction.ErrorResult;
import via.rider.statemachine.viewaction.IntentViewActionPayload;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.statemachine.viewaction.UnsupportedAppVersionViewActionPayload;
import via.rider.statemachine.viewaction.ViewAction;
import via.rider.util.ActivityUtils;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.LocationTracker;
import via.rider.util.PolygonsInfoDebugUtil;
import via.rider.util.ProfileUtils;
import via.rider.util.RiderLocationUtils;
import via.rider.util.SessionUtil;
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
import via.smvvm.dimensions.Dimension;
import via.statemachine.Event;

/**
 * Map screen used while the trip state machine is on: the activity_map_new layout bound to the
 * view models of the state machine, which this screen hosts (see {@link MapScreenHost}). It hands
 * the map its lifecycle, tells the machine when the map is ready and carries out the actions the
 * view models post.
 */
public class MapActivityNew extends BasePaymentActivity implements MapScreenHost, OnMapReadyCallback {

    /**
     * Bound in onCreate before any view model is made, since createViewModels and the legacy
     * wiring read views through it.
     */
    private MainRideScreenBinding binding;
    /**
     * Null until onMapReady; onAction skips camera updates while it is null, so an update posted
     * earlier is dropped rather than queued.
     */
    private GoogleMap googleMap;
    /** Every view model of this screen; each gets the activity results and has its actions observed. */
    private final List<BaseRiderViewModel<?>> viewModels = new ArrayList<>();
    /**
     * Set only in createLegacyMapViewModel during onCreate; onMapReady, onNewIntent and
     * onBackPressed call it without a null check, so they depend on onCreate having run.
     */
    private LegacyMapViewModel legacyMapViewModel;

    /**
     * Names the layout whose root the binding in onCreate attaches to.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_map_new;
    }

    @Override
    public int getToolbarResId() {
        // Returns zero; the toolbar views this screen uses come from the binding instead.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds to the first child of the content frame; this comes after super.onCreate and
        // before anything reads the binding.
        binding = DataBindingUtil.bind(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // Lets the LiveData set on the binding update the views only while this activity's
        // lifecycle is active.
        binding.setLifecycleOwner(this);
        createViewModels(new ViewModelProvider(this));
        // Runs after createViewModels, so every view model, the legacy one included, exists before
        // a deeplink event reaches the machine.
        dispatchProposalDeeplink(getIntent());
        // The map view gets its create call with the saved state before loadMap, which hands this
        // activity back as the OnMapReadyCallback so onMapReady runs once the map is available.
        binding.map.onMapCreate(savedInstanceState);
        binding.map.loadMap(this);
    }

    /**
     * Gets the screen's view models, hands them to the layout and to each other, and observes their
     * actions.
     */
    protected void createViewModels(ViewModelProvider provider) {
        // These three view models are wrapped once, and the same LiveData instances go both to the
        // binding and to other view models, so both sides hold the same object.
        MutableLiveData<IdleViewModel2> etaState = new MutableLiveData<>(add(provider.get(IdleViewModel2.class)));
        MutableLiveData<ProposalMapViewModel> fareState = new MutableLiveData<>(add(provider.get(ProposalMapViewModel.class)));
        MutableLiveData<PrescheduleViewModel> preschedule = new MutableLiveData<>(add(provider.get(PrescheduleViewModel.class)));
        // The eta view model and the addresses view model both animate the map camera through the
        // map view.
        etaState.getValue().setCameraAnimationObserver(binding.map);
        AddressesViewModel addresses = add(provider.get(AddressesViewModel.class)).withCameraAnimationObserver(binding.map);
        // AddressesViewModel gets the eta LiveData and ProposalViewModel gets the fare and
        // preschedule LiveData, which is how those view models reach their peers.
        addresses.setViewStateLiveData(etaState);
        ProposalViewModel proposal = add(provider.get(ProposalViewModel.class));
        proposal.setProposalLiveData(fareState);
        proposal.setPrescheduleViewModelData(preschedule);
        // Each view model set from here on is wrapped in a new LiveData used only by the binding.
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
        // This TripStateViewModel is the one createLegacyMapViewModel later fetches again for
        // bindStateHolder.
        binding.setTicketState(new MutableLiveData<>(add(provider.get(TripStateViewModel.class))));
        binding.setExpenseState(new MutableLiveData<>(add(provider.get(SearchingForDriverViewModel.class))));
        // Polygon state goes straight from the view model to the map view; the view model still
        // passes through add for its actions and activity results.
        add(provider.get(PolygonsViewModel.class)).getMapState().observe(this, binding.map::setPolygonUIModel);
        // The proposal map view model builds the markers' view state; the map draws it.
        MutableLiveData<MarkersViewState> markers = new MutableLiveData<>();
        fareState.getValue().setMarkersViewState(markers);
        // Observed with this activity as owner, so marker updates reach the map only while the
        // screen is at least started.
        markers.observe(this, binding.map::setMarkersViewState);
        // Runs last because it reads views bound above and, through add, joins the same view model
        // list.
        createLegacyMapViewModel(provider);
    }

    /**
     * The view model of the trip after booking (heartbeat, searching, accepted and in-ride panels,
     * rating): it gets this screen as its host and the controllers of the panels it drives.
     */
    private void createLegacyMapViewModel(ViewModelProvider provider) {
        // Added first, so its actions are observed before the controllers below are attached.
        legacyMapViewModel = add(provider.get(LegacyMapViewModel.class));
        legacyMapViewModel.setActivityHost(this);
        // provider.get returns the TripStateViewModel already added in createViewModels, since
        // ViewModelProvider keeps one instance per class for this owner, so it does not go through
        // add a second time.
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
        // The same controller instance serves both as the book-ride flow controller and as the
        // ride flow controller.
        legacyMapViewModel.setBookRideFlowController(bookRideFlowController);
        legacyMapViewModel.setRideFlowController(bookRideFlowController);
        legacyMapViewModel.setInfoView(binding.primaryLayout);
        legacyMapViewModel.setContainerLayout(binding.rlProgressContainer);
        legacyMapViewModel.setSupportActionsController(new SupportActionsController(this, legacyMapViewModel));
        legacyMapViewModel.setProposalController(new InterModalTopPresenter(findViewById(R.id.inter_modal_top_view)));
        legacyMapViewModel.setTripSupportButton(binding.tripSupportButton);
        // ConcessionViewModel is fetched without add, so this activity neither observes its
        // actions nor passes it activity results.
        legacyMapViewModel.setTicketToggleButton(binding.ticketToggleButton, provider.get(ConcessionViewModel.class));
        legacyMapViewModel.setBottomSheetView(binding.bottomSheet);
        legacyMapViewModel.setDrawerLayout(binding.drawerLayout);
        legacyMapViewModel.setCurrentLocationButton(binding.ivCurrentLocation);
        legacyMapViewModel.setInRideLocationButton(findViewById(R.id.ivInRideLocation));
        // The drawer toggle gets its open and close accessibility strings here.
        legacyMapViewModel.setBottomSheetHolder(new NavigationDrawerToggle(this, binding.drawerLayout,
                R.string.talkback_menu_open, R.string.talkback_menu_exit));
        // Comes after every setter above, so the view model already has all its controllers and
        // views when it handles the launch intent.
        legacyMapViewModel.handleIntent(getIntent());
    }

    /**
     * Puts a view model in viewModels for onActivityResult and observes its UiActions with this
     * activity as lifecycle owner, then returns the argument so calls can be chained inline.
     * Passing the same instance twice adds it twice and observes its actions twice.
     */
    private <T extends BaseRiderViewModel<?>> T add(T viewModel) {
        viewModels.add(viewModel);
        viewModel.getActions().observe(this, this::onAction);
        return viewModel;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for moveCamera; until this runs, camera update actions are ignored.
        this.googleMap = googleMap;
        binding.map.setGoogleMap(googleMap);
        // Camera idle and move-start callbacks are forwarded to the map view's own handlers.
        googleMap.setOnCameraIdleListener(binding.map::onCameraIdle);
        googleMap.setOnCameraMoveStartedListener(binding.map::onCameraMoveStarted);
        // The MapReadyEvent goes out before the legacy view model hears of the map, and carries a
        // position that RiderLocationUtils derives from the location tracker and the city.
        RiderStateMachine.getInstance().dispatch(new Event.Builder(MapReadyEvent.class)
                .setPayload(RiderLocationUtils.getLatLng(LocationTracker.getInstance(), getCity())));
        legacyMapViewModel.onMapReady(googleMap);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaches the legacy view model first and then, if it holds a proposal
        // deeplink, the machine, the same order onCreate uses.
        legacyMapViewModel.handleIntent(intent);
        dispatchProposalDeeplink(intent);
    }

    /** A booking link that DeeplinkingActivity made and the launcher handed on goes to the machine. */
    private void dispatchProposalDeeplink(Intent intent) {
        // Read by this extra key; an intent without it yields null and nothing is dispatched.
        ProposalDeeplink deeplink = intent.getParcelableExtra("proposal_deeplink_extra");
        if (deeplink != null) {
            RiderStateMachine.getInstance().dispatch(new Event.Builder(DeeplinkReceivedEvent.class)
                    .setPayload(new DeeplinkPayload(new ProposalDeeplinkWrapper(deeplink))));
        }
    }

    /** Carries out an action a view model posted. */
    protected void onAction(UiAction action) {
        // A null action is dropped here, so getPayload and getActionName below are never called on
        // null.
        if (action == null) {
            return;
        }
        Object payload = action.getPayload();
        // Actions are matched by name string and an unknown name falls to default and is ignored.
        // Several cases cast the payload without a type check, so a view model must post the
        // payload type its case expects or the cast throws.
        switch (action.getActionName()) {
            case "map_camera_update_action":
                // Needs the map; a camera update posted before onMapReady is dropped, not retried.
                if (payload instanceof MapCameraUpdatePayload && googleMap != null) {
                    moveCamera((MapCameraUpdatePayload) payload);
                }
                break;
            case "start_activity":
            // Both names start the intent for a result, so the answer returns through
            // onActivityResult to every view model.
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
                // Three action names share one display path; show picks the kind of dialog from
                // the payload's runtime type.
                show(payload);
                break;
            case "show_error_dialog":
                // The payload must be a Throwable; null goes as the second argument of the base
                // activity's showErrorDialog.
                showErrorDialog((Throwable) payload, null);
                break;
            case "set_keyboard_visibility_action":
                // Only Boolean.TRUE shows the keyboard; false, null or any other payload hides it.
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
            case "activity_open_payment_methods":
                ProfileUtils.openPaymentMethods(this, (AccessFromScreenEnum) payload, false, binding.rlProgressContainer);
                break;
            case "expand_address_view_action":
                // True expands the address sheet and anything else collapses it; either way the
                // sheet shows the pickup and dropoff view.
                binding.addressBottom.showViewInBottomSheet(Boolean.TRUE.equals(payload)
                        ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED, AddressBottomView.ViewType.PICKUP_DROPOFF);
                break;
            case "calculate_height_view_action":
                // Recomputes the map padding from the current dimensions of the address sheet and
                // the toolbar.
                updateMapPadding();
                break;
            case "show_polygons_debug_info_action":
                PolygonsInfoDebugUtil.showDestinationToast();
                break;
            case "no_auth_credentials_action":
                // The payload may be an ErrorResult wrapping the error or the error itself;
                // onNoAuthCredentials unwraps it.
                onNoAuthCredentials(payload);
                break;
            case "unsupported_app_version_action":
                showUnsupportedAppVersion((UnsupportedAppVersionViewActionPayload) payload);
                break;
            case "dialog_from_announcement_utils_action":
                showAnnouncement((AnnouncementViewActionPayload) payload);
                break;
            case "show_skip_billing_announcement_action":
                showSkipBillingAnnouncement((ErrorResult) payload);
                break;
            case "show_subscription_announcement_action":
                // The payload must be an ErrorResult whose exception is an APIError; the dialog's
                // button choice becomes an event through the result's action map.
                new SubscriptionAnnouncementDialog(this, announcementOf((ErrorResult) payload),
                        buttonAction -> dispatchViewAction((ErrorResult) payload, buttonAction)).show();
                break;
            case "show_terms_and_conditions_announcement_action":
                showTermsAndConditions((RideProposalContainer) payload);
                break;
            default:
                break;
        }
    }

    private void moveCamera(MapCameraUpdatePayload payload) {
        // The payload carries an optional event for a finished animation and another for a
        // cancelled one, and either may be null.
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
        // A null duration uses the map's default animation length; otherwise the given value, in
        // milliseconds, is used.
        if (payload.getDuration() != null) {
            googleMap.animateCamera(payload.getCameraUpdate(), payload.getDuration(), callback);
        } else {
            googleMap.animateCamera(payload.getCameraUpdate(), callback);
        }
    }

    /**
     * Null events are skipped, so a payload can ask for an event on finish only, on cancel only,
     * or neither.
     */
    private static void dispatchIfSet(Event.Builder event) {
        if (event != null) {
            RiderStateMachine.getInstance().dispatch(event);
        }
    }

    /**
     * Tried in order: a DialogFragment is shown through the fragment manager tagged with its class
     * name, a plain Dialog is shown directly, and the three data types are turned into dialogs
     * here; any other payload, null included, shows nothing.
     */
    private void show(Object dialog) {
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        } else if (dialog instanceof Dialog) {
            ((Dialog) dialog).show();
        } else if (dialog instanceof ErrorDialogData) {
            showErrorDialogData((ErrorDialogData) dialog);
        } else if (dialog instanceof AnnouncementDialogData) {
            AnnouncementDialogData data = (AnnouncementDialogData) dialog;
            // The method reference evaluates getButtonActionListener at this point, so a null
            // listener throws here rather than on click.
            AnnouncementDialogFragment.newBuilder().setAnnouncement(data.getAnnouncement())
                    .setActionListener(data.getButtonActionListener()::onAction).setClickListener(data.getDismissClickListener())
                    .build().show(getSupportFragmentManager(), AnnouncementDialogFragment.class.getSimpleName());
        } else if (dialog instanceof DismissibleAnnouncementDialogData) {
            DismissibleAnnouncementDialogData data = (DismissibleAnnouncementDialogData) dialog;
            // The dismissible kind goes to AnnouncementDialogFragment2, whose builder takes the
            // button handler through setSession.
            AnnouncementDialogFragment2.newBuilder().setAnnouncement(data.getAnnouncement())
                    .setSession(data.getButtonActionListener()::onAction).setDismissListener(data.getDismissListener())
                    .build().show(getSupportFragmentManager(), AnnouncementDialogFragment2.class.getSimpleName());
        }
    }

    private void showErrorDialogData(ErrorDialogData data) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(data.getMessage());
        // The cancelable flag comes from the data, so an error can be made impossible for the user
        // to dismiss.
        dialog.setCancelableByUser(data.getCancelable());
        // A null positive text falls back to the localized OK string; the listener is passed as
        // given.
        dialog.setPositiveAction(data.getPositiveButtonText() != null ? data.getPositiveButtonText() : getString(R.string.ok),
                data.getPositiveButtonListener());
        DialogUtils.showDialogInstance(this, dialog);
    }

    /** The map keeps clear of the address sheet and the toolbar. */
    private void updateMapPadding() {
        // Copied into a new list so adding the toolbar's dimensions leaves the list returned by
        // the address view unchanged.
        List<Dimension> dimensions = new ArrayList<>(binding.addressBottom.getDimensions());
        dimensions.addAll(binding.toolbarViewNew.getDimensions());
        // The map receives the address sheet's dimensions first, then the toolbar's, as one array.
        binding.map.setMapPadding(dimensions.toArray(new Dimension[0]));
    }

    /**
     * A refused sign-in logs the rider out, as {@link ViaRiderActivity#onError2} does, and so do
     * missing credentials ({@link ViaRiderActivity#getCredentialsOrNull}); another error reported
     * this way shows its announcement.
     */
    private void onNoAuthCredentials(Object payload) {
        // An ErrorResult is unwrapped to its exception and any other payload is tested as is. So
        // an ErrorResult holding an AuthError logs out just like a bare AuthError, an ErrorResult
        // with another error shows that error's announcement, and anything else, null included,
        // ends the session through SessionUtil.
        Object error = payload instanceof ErrorResult ? ((ErrorResult) payload).getException() : payload;
        if (error instanceof AuthError) {
            LogoutHelper.logout(this, (AuthError) error);
        } else if (payload instanceof ErrorResult) {
            AnnouncementDialogFragment2.newBuilder().setAnnouncement(announcementOf((ErrorResult) payload))
                    .setSession(buttonAction -> dispatchViewAction((ErrorResult) payload, buttonAction))
                    .build().show(getSupportFragmentManager(), AnnouncementDialogFragment2.class.getSimpleName());
        } else {
            SessionUtil.logout(this);
        }
    }

    /** The update check of every screen; its update and cancel buttons go to the machine. */
    private void showUnsupportedAppVersion(UnsupportedAppVersionViewActionPayload payload) {
        try {
            // The negative button dispatches the payload's cancel event class; every other button
            // dispatches its update event class.
            handleErrorWithListener(payload.getUnsupportedAppVersion(), payload.getAccessFromScreen(),
                    (dialog, which) -> RiderStateMachine.getInstance().dispatch(which == DialogInterface.BUTTON_NEGATIVE
                            ? payload.getCancelEventClass() : payload.getUpdateEventClass()));
        } catch (Throwable ignored) {
            // Only an UnsupportedAppVersion is handled, and that is the one passed.
        }
    }

    private void showAnnouncement(AnnouncementViewActionPayload payload) {
        // Each of the three dialog outcomes calls its own callback from the payload, with null as
        // the argument.
        AnnouncementHandler.showAnnouncementFromScreen(this, payload.getApiError().getAnnouncement(),
                new DefaultAnnouncementDialog.AnnouncementCallback() {
                    @Override
                    public void onConfirm() {
                        payload.getPositiveCallback().call(null);
                    }

                    @Override
                    public void onBack() {
                        payload.getNegativeCallback().call(null);
                    }

                    @Override
                    public void onCancel() {
                        payload.getDismissCallback().call(null);
                    }
                }, binding.rlProgressContainer, payload.getAccessFromScreen());
    }

    private void showSkipBillingAnnouncement(ErrorResult result) {
        // Confirming maps to the OK button action and cancelling to DISMISS, each looked up in the
        // result's action map.
        DialogUtils.showAnnouncementDialog(this, announcementOf(result),
                DefaultAnnouncementDialog.AnnouncementType.SKIP_BILLING_PURCHASE, new DefaultAnnouncementDialog.AnnouncementCallback() {
                    @Override
                    public void onConfirm() {
                        dispatchViewAction(result, AnnouncementButtonAction.OK);
                    }

                    @Override
                    public void onCancel() {
                        dispatchViewAction(result, AnnouncementButtonAction.DISMISS);
                    }
                }, binding.rlProgressContainer);
    }

    private void showTermsAndConditions(RideProposalContainer proposal) {
        // Confirm dispatches the acceptance event and back the rejection event, each with the
        // proposal as payload, so the machine knows which proposal was answered.
        new TermsAndConditionsAnnouncementDialog(this, proposal.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementCallback() {
            @Override
            public void onConfirm() {
                RiderStateMachine.getInstance().dispatch(TermsAndConditionsAcceptedEvent.class, proposal);
            }

            @Override
            public void onBack() {
                RiderStateMachine.getInstance().dispatch(TermsAndConditionsRejectedEvent.class, proposal);
            }
        }).show();
    }

    private static Announcement announcementOf(ErrorResult result) {
        // The result's exception must be an APIError, or the cast throws.
        return ((APIError) result.getException()).getAnnouncement();
    }

    /** The event the view model mapped to the announcement button, if it mapped one. */
    private static void dispatchViewAction(ErrorResult result, AnnouncementButtonAction buttonAction) {
        // Only the event class is dispatched, with no payload.
        ViewAction viewAction = result.getActionMap().get(buttonAction);
        if (viewAction != null) {
            RiderStateMachine.getInstance().dispatch(viewAction.getEventClass());
        }
    }

    /** The nonce of the rider's active payment method goes to the machine, as does a failure. */
    private void requestPaymentNonce(PaymentVerificationRequest verification) {
        // The subscription is held through addDisposable; an empty Optional is sent as a null
        // payload on the response event, and an error goes out as the payload of the error event.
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
        // Every view model sees every result whatever its request code, so each one decides
        // whether the code is its own.
        for (BaseRiderViewModel<?> viewModel : viewModels) {
            viewModel.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The legacy view model handles back first, then the machine gets its event;
        // super.onBackPressed is not called, so the default back behaviour does not run here.
        legacyMapViewModel.onBackPressed();
        RiderStateMachine.getInstance().dispatch(ClickActivityBackButtonEvent.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map view gets each lifecycle call after super on the way up and before super on the
        // way down.
        binding.map.onMapStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.map.onMapResume();
    }

    @Override
    protected void onPause() {
        // Forwarded before super.onPause, the reverse of the start and resume order.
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
        // The map view writes its state into the same bundle that onCreate later passes to
        // onMapCreate.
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
        // This activity serves as both the host activity and the payment activity.
        return this;
    }

    @Override
    public ViaRiderActivity getPaymentActivity() {
        return this;
    }

    @Override
    public void setOverlayVisibility(int visibility) {
        // The progress container doubles as the overlay the host shows and hides.
        binding.rlProgressContainer.setVisibility(visibility);
    }

    /**
     * Empty, so a map mode requested through the host has no effect on this screen.
     */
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
        // The same nonce request as requestPaymentNonce, but the result goes to the callback: a
        // present nonce to onSuccess, an empty Optional to onCancel and an error to onError.
        addDisposable(requestNonceWithDefaults(paymentRequest, paymentAction, null).subscribe(
                nonce -> {
                    if (nonce.isPresent()) {
                        callback.onSuccess(nonce.get());
                    } else {
                        callback.onCancel();
                    }
                }, callback::onError));
    }

    /**
     * Empty, so an image passed through the host is not shown.
     */
    @Override
    public void setImage(Bitmap image) {
    }

    @Override
    public void dismiss() {
        // Dismissing the host closes every queued dialog.
        closeActiveDialogs();
    }

    //endregion

    /**
     * Dismisses the dialogs waiting in this screen's queue, for when the trip state moves on.
     */
    public void closeActiveDialogs() {
        MessageDialog dialog;
        // Polls until the queue returns null, so each dialog leaves the queue as it is dismissed
        // and an empty queue ends at once.
        while ((dialog = getPendingCallbacks().poll()) != null) {
            dialog.dismiss();
        }
    }
}
