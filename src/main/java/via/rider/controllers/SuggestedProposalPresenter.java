/*
 * Drives the ride-proposal panel: it turns a ProposalResponse into list rows, picks the first
 * selectable proposal, and reacts to taps on rows, on the scheduler and on pricing details.
 * onProposalResponse resets per-response state and sorts proposals by supplier. It then builds
 * rows through onProposalsLoaded and decides whether to start, restart or leave the countdown that
 * marks proposals expired. Selection goes through selectProposal into showProposalInfo, which
 * updates pickup, labels, expiry and stored route points, and into trackProposalSelected, which
 * builds the ProposalEvent posted on the event bus at once or after the spinner animation ends.
 * Timer state (timeToExpiry, timeToExpirySeconds, timerRunning, proposalTimerExpired) is shared
 * between the response handler, the CountDownTimer callbacks and the public getters, while every
 * scheduling path ends by publishing a RideSchedule as a RideScheduleEvent.
 */
package via.rider.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.CommonBaseMapActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.adapters.proposal.ProposalsAdapter;
import via.rider.analytics.helpers.PrescheduleAnalyticsUtils;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.callbacks.walking.GetAccountListener;
import via.rider.callbacks.walking.ProposalListener;
import via.rider.components.SingleClickListener;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowStepTrackerHolder;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.StepProgressTracker;
import via.rider.eventbus.event.MarkerEvent;
import via.rider.eventbus.event.LongParamEvent;
import via.rider.eventbus.event.MessageEvent;
import via.rider.eventbus.event.ProposalEvent;
import via.rider.eventbus.event.RideScheduleEvent;
import via.rider.eventbus.event.ConfirmScheduleEvent;
import via.rider.eventbus.event.ProposalExpiredEvent;
import via.rider.eventbus.event.SpinnerAnimationEndEvent;
import via.rider.eventbus.event.SuggestedProposalHideEvent;
import via.rider.eventbus.event.TimeRangeEvent;
import via.rider.eventbus.event.OpenSchedulerEvent;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.ride.InfoText;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.entity.ride.UnavailableProviderInfo;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.request.PriceBreakdownRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.CalculationUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.ProposalDeeplink;
import via.rider.model.ProposalListItem;
import via.rider.model.ProposalZoomType;
import via.rider.repository.CityRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.util.ClientInfoFactory;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;

public class SuggestedProposalPresenter extends BaseViewController<SuggestedProposalView> implements ProposalListener, GetAccountListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(SuggestedProposalPresenter.class);
    private LatLng pickupLatLng;
    private ProposalType proposalType = ProposalType.IMMEDIATE;
    /**
     * Index of the last response's proposals by proposal id, rebuilt on every onProposalResponse;
     * a later container with the same id replaces an earlier one. It stays null until the first
     * response arrives.
     */
    private HashMap<Long, RideProposalContainer> proposalsById;
    protected ViaRiderActivity viaActivity;
    /**
     * Created by startProposalTimer and left non-null after cancel or finish, which
     * onProposalResponse uses to tell a first start from a later restart.
     */
    private CountDownTimer proposalExpiryTimer;
    /**
     * True only for about two seconds after the countdown finishes, because onFinish schedules its
     * reset; isExpired therefore reports a recent expiry rather than a lasting state.
     */
    private boolean proposalTimerExpired = false;
    private boolean timerRunning = false;
    /**
     * Expiry of the selected proposal in seconds as sent by the server; null until a proposal with
     * a value is selected or found in the rows, and reset to null at the start of each response.
     */
    private Double timeToExpiry;
    /**
     * Remaining countdown in whole seconds, refreshed on every tick; null means the next start
     * takes its length from timeToExpiry instead. Cleared by cancelProposalTimer and by onFinish.
     */
    private Long timeToExpirySeconds;
    private String requestId;
    private Long selectedProposalId;
    /**
     * Set when the user taps a proposal row and cleared by each new response; while set, the
     * delayed auto zoom does nothing.
     */
    private boolean newProposalSelected = false;
    private boolean hasPublicTransport = false;
    private int walkingDistanceInMeters;
    /**
     * Counts from the last response: non-VIA_PRIVATE proposals are counted here, VIA_PRIVATE ones
     * in flexProposalCount.
     */
    private int sharedProposalCount = 0;
    private int flexProposalCount = 0;
    private LatLng originLatLng;
    private LatLng destinationLatLng;
    private String pickupLabel;
    private String dropoffLabel;
    private String nearStartPointText;
    private String nearEndPointText;
    private String proposalLabel;
    private RideProposalContainer selectedProposal;
    private RideSupplier rideSupplier;
    private List<ServicePolygon> manualLocations;
    private boolean prescheduled;
    private ManualSelectionWhitelistType manualSelectionWhitelistType;
    private ServicePolygon pickupManualLocation;
    private ServicePolygon dropoffManualLocation;
    private String poolSession;
    /**
     * True when any proposal of the response has one of the suppliers VIA, FLEX, VIA_EXPRESS,
     * VIA_PRIVATE or AUTONOMOUS_VEHICLE; it turns off nested card scrolling and the trailing
     * spinner row, and makes isNotSharedTaxiOrSpecial true.
     */
    private boolean hasSpecialSupplier;
    private boolean showBookingConfirmation;
    private RideSchedule rideSchedule;
    /**
     * Last ProposalEvent built by trackProposalSelected, kept so onSpinnerAnimationEnd can post it
     * once the spinner animation ends.
     */
    private ProposalEvent pendingProposalEvent;
    /**
     * Set by markCancelled and cleared whenever a proposal is selected; while set, the delayed
     * auto zoom does nothing.
     */
    private boolean cancelled = false;
    private PricingBreakdownRepository pricingBreakdownRepository;

    /**
     * The view binds its own listeners before this presenter installs the scheduler click
     * listeners through it.
     */
    public SuggestedProposalPresenter(ViaRiderActivity viaActivity, SuggestedProposalView view) {
        super(view);
        this.viaActivity = viaActivity;
        pricingBreakdownRepository = new PricingBreakdownRepository(ViaRiderApplication.getInstance2());
        getView().bindListeners();
        bindListeners();
    }

    /**
     * Nested card scrolling is allowed only when the response had none of the special suppliers
     * and the caller asks for it; the minimum row count comes from the view and the prescheduled
     * flag from this presenter.
     */
    private ProposalsAdapter createProposalAdapter(Activity activity, List<ProposalListItem> proposals, ProposalsAdapter.ProposalActionListener proposalActionListener, boolean scrollNestedCard) {
        return new ProposalsAdapter(activity, proposals, proposalActionListener, !hasSpecialSupplier && scrollNestedCard, getView().getMinItemsToShow(), isPrescheduledRide());
    }

    /**
     * Does nothing while timeToExpiry is null. Otherwise the countdown length comes from
     * timeToExpirySeconds when an earlier run left it set, else from the rounded expiry. Example:
     * an expiry of 59.6 s rounds to 60, so timeToExpiryMillis is 60000; with no saved seconds the
     * timer runs 60000 ms and the range event carries 60000 and 0, while saved seconds of 42 give
     * a 42000 ms run and a range of 60000 and 18000.
     */
    private void startProposalTimer() {
        if (timeToExpiry != null) {
            // Removing the sticky expiry event first keeps subscribers that register later from
            // seeing the new countdown as already expired.
            ViaRiderApplication.getInstance2().getEventBus().removeStickyEvent(ProposalExpiredEvent.class);
            long timeToExpiryMillis = Math.round(timeToExpiry) * 1000L;

            if (timeToExpirySeconds == null) {
                timeToExpirySeconds = Math.round(timeToExpiry);
            }

            long millisInFuture = timeToExpirySeconds * 1000;

            // Ticks once per second; each tick posts the milliseconds left and keeps them as whole
            // seconds, so a restart or getExpiryMillis sees the current remainder.
            proposalExpiryTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long l) {
                    ViaRiderApplication.getInstance2().getEventBus().post(new LongParamEvent(l));
                    // Integer division truncates, e.g. 41500 ms left is stored as 41.
                    timeToExpirySeconds = l / 1000;
                }

                @Override
                public void onFinish() {
                    LOGGER.debug("BOOK_FLOW, countdown timer finished");
                    // On finish the timer is marked stopped and expired, and the saved seconds are
                    // dropped so the next start uses the full expiry; the sticky
                    // ProposalExpiredEvent still reaches subscribers that register later.
                    timerRunning = false;
                    proposalTimerExpired = true;
                    timeToExpirySeconds = null;
                    // The expired flag is reset on the main thread 2000 ms later.
                    ActivityUtil.scheduleOnMainThread(this::resetProposalTimerExpired, 2_000);
                    ViaRiderApplication.getInstance2().getEventBus().postSticky(new ProposalExpiredEvent());
                }

                private void resetProposalTimerExpired() {
                    proposalTimerExpired = false;
                }
            };

            // timerRunning becomes true here and turns false again only through onFinish or
            // cancelProposalTimer.
            timerRunning = true;
            // The second value is the part of the full expiry already used up by earlier runs; it
            // is zero for a fresh start.
            ViaRiderApplication.getInstance2().getEventBus().post(new TimeRangeEvent(timeToExpiryMillis, timeToExpiryMillis - millisInFuture));

            proposalExpiryTimer.start();
        }
    }

    /**
     * Dismissing the pricing-unavailable alert removes the progress overlay and makes the proposal
     * rows clickable again.
     */
    private void onRetryPricingClick(DialogInterface dialog, int whichButton) {
        getView().hideProgressLayout();
        getView().setProposalsClickable(true);
    }

    /**
     * Makes the list clickable again after requestPricingBreakdown disabled it before showing the
     * connection dialog.
     */
    private void onConnectionDialogClick(DialogInterface dialog, int whichButton) {
        getView().setRecyclerViewClickable(true);
    }

    private Double getProposalTimeToExpiry(RideProposal proposal) {
        return proposal.getTimeToExpiry();
    }

    /**
     * Success path of the pricing request: no response, or a response without a pricing breakdown,
     * shows the unavailable alert and removes the progress overlay; otherwise showPricingBreakdown
     * takes over.
     */
    private void onPricingBreakdownResponse(InfoText proposalInfoText, boolean shouldShowBookingConfirmation, PriceBreakdownResponse priceBreakdownResponse) {
        if (priceBreakdownResponse != null && priceBreakdownResponse.getPricingBreakdown() != null) {
            showPricingBreakdown(priceBreakdownResponse.getPricingBreakdown(), proposalInfoText, shouldShowBookingConfirmation);
        } else {
            showPricingUnavailable();
            getView().hideProgressLayout();
        }
    }

    /**
     * Makes rows clickable again once the error dialog from a failed pricing request is dismissed.
     */
    private void onProposalErrorClick(DialogInterface dialog, int whichButton) {
        getView().setProposalsClickable(true);
    }

    /**
     * Error path of the pricing request; the dialog and the overlay removal both happen only while
     * the activity exists and is not finishing.
     */
    private void showProposalError(APIError error) {
        if (viaActivity != null && !viaActivity.isFinishing()) {
            viaActivity.showErrorDialog(error, (dialog, whichButton) -> onProposalErrorClick(dialog, whichButton));
            getView().hideProgressLayout();
        }
    }

    /**
     * Finishes the row list and hands it to a new adapter. A trailing spinner row is appended when
     * asked. The first row becomes selected unless it is a frequency header, in which case the
     * second row is selected; the returned row is the selected one, or null for an empty list.
     * Example: rows [header, A, B] select A.
     */
    private ProposalListItem buildProposalList(List<ProposalListItem> proposals, boolean showMultiLeg, boolean showSpinner) {
        if (showSpinner) {
            proposals.add(new ProposalListItem());
        }

        ProposalListItem selectedProposalItem = null;
        if (proposals.size() > 0) {
            selectedProposalItem = proposals.get(0);

            if (selectedProposalItem.isFrequencyHeader() && proposals.size() >= 1) {
                selectedProposalItem = proposals.get(1);
            }

            selectedProposalItem.setSelected(true);
        }

        getView().initProposalsView(createProposalAdapter(viaActivity, proposals, proposalClickListener, showMultiLeg));

        return selectedProposalItem;
    }

    /**
     * Makes a container the current selection: stores supplier and container, clears the cancelled
     * flag, refreshes details through showProposalInfo, then records the selection through
     * trackProposalSelected. silent is true for the automatic first selection, which keeps the
     * ProposalEvent pending instead of posting it at once.
     */
    private void selectProposal(RideProposalContainer proposalContainer, int position, boolean silent) {
        LOGGER.debug("VIA_EXPRESS_DEBUG, Select proposal: " + position);

        rideSupplier = proposalContainer.getRideSupplier();
        selectedProposal = proposalContainer;
        cancelled = false;
        showProposalInfo(proposalContainer);

        RideInfo rideInfo = proposalContainer.getProposal().getRideInfo();

        String proposalType = ObjectUtils.resolveOrNull(() -> proposalContainer.getProposal().getProposalType());
        // The call-to-action text is passed on only for multi-leg public transport and
        // multi-provider proposals; for every other type it is null.
        String publicTransportationProposalCTA = ("multi_leg_public_transportation".equals(proposalType) || "multi_providers".equals(proposalType)) ? proposalContainer.getCallToActionButtonText() : null;

        RideTask pickup = rideInfo.getPickup();
        String eta = ObjectUtils.resolveOrNull(() -> pickup.getEtaDescription());
        String shortDescription = ObjectUtils.resolveOrNull(() -> pickup.getLocation().getCornerShortDescription());
        trackProposalSelected(proposalContainer.getProposal().getProposalId(), proposalContainer.getRideSupplier(), proposalContainer.getProposalType(),
                rideInfo.getRideCostAsString(), eta, shortDescription, rideInfo.getShouldShowBookingConfirmation(),
                rideInfo.getBookingPickupHeader(), rideInfo.getBookingEtaHeader(), rideInfo.getBookingCostHeader(),
                silent, publicTransportationProposalCTA, proposalType);

        String supplier = getResources().getString(proposalContainer.getRideSupplier().getTextId());
        Double timeToCompletionMillis = ObjectUtils.resolveOrNull(() -> pickup.getTimeToCompletion());

        // Spoken feedback for immediate rides only: when the pickup has a time-to-completion in
        // seconds the message carries minutes from CalculationUtils.secondsToMinutes, otherwise
        // the ETA description text.
        if (!prescheduled) {
            if (timeToCompletionMillis != null) {
                postEvent(new MessageEvent(getResources().getString(R.string.talkback_proposal_book_ride, supplier, String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletionMillis)))));
            } else {
                postEvent(new MessageEvent(getResources().getString(R.string.talkback_proposal_book_ride_min, supplier, eta)));
            }
        }

        // Rows other than the first also get the booking suffix announced.
        if (position != 0) {
            getView().announceProposal("", R.string.talkback_proposal_book_ride_suffix);
        }
    }

    /**
     * Returns true only when every container in the list is restricted by isProposalRestricted,
     * and true for an empty list; a single unrestricted proposal makes it false. The result is
     * used as the nested-scroll flag for the adapter.
     */
    private boolean allProposalsAvailable(List<RideProposalContainer> proposals) {
        for (RideProposalContainer proposal : proposals) {
            if (!isProposalRestricted(proposal)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Installs both scheduler button listeners on the view as SingleClickListener instances.
     */
    private void bindListeners() {
        setOpenSchedulerListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                postEvent(new OpenSchedulerEvent());
            }
        });

        setConfirmScheduleListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Schedule confirmation is ignored while the panel is visible with proposals.
                // Otherwise a visible scheduler gets a ConfirmScheduleEvent; failing that, an open
                // prescheduling view has its selected method and schedule read back and published,
                // after which the scheduler flipper is set to its current child.
                if (!isPickupReady()) {
                    if (getView().isSchedulerVisible()) {
                        postEvent(new ConfirmScheduleEvent());
                    } else if (isScheduleOpen()) {
                        String timeslotMethod = getView().getProposalPreschedulingView().getSelectedTimeslotMethod();
                        rideSchedule = getView().getRideSchedule();
                        postScheduleEvent(timeslotMethod, rideSchedule);
                        getView().setSchedulerDisplayedChild(getView().getSchedulerFlipperDisplayedChild());
                    }
                }
            }
        });
    }

    private void setConfirmScheduleListener(@Nullable View.OnClickListener confirmScheduleListener) {
        getView().setConfirmScheduleClickListener(confirmScheduleListener);
    }

    // A proposal is restricted when its origin or destination lies only in shared-taxi manual locations
    private boolean isProposalRestricted(RideProposalContainer rideProposalContainer) {
        // With no manual locations nothing can be restricted, and a proposal missing its ride
        // info, origin or destination is treated as unrestricted.
        if (ListUtils.isEmpty(manualLocations)) {
            return false;
        }

        if (rideProposalContainer == null || rideProposalContainer.getProposal() == null || rideProposalContainer.getProposal().getRideInfo() == null || rideProposalContainer.getProposal().getRideInfo().getOrigin() == null || rideProposalContainer.getProposal().getRideInfo().getDestination() == null) {
            return false;
        }

        RideInfo rideInfo = rideProposalContainer.getProposal().getRideInfo();

        // Each endpoint is checked twice: whether it lies in an area listed for shared taxi, and
        // whether it lies in an area listed for any of the other five suppliers.
        boolean originContainedOnlyWhitelistedForSharedTaxi = GeoUtils.isInSupplierAreaAt(rideInfo.getOrigin().getLatlng(),
                manualLocations,
                RideSupplier.SHARED_TAXI);

        boolean originContained = GeoUtils.isInSupplierAreaAt(rideInfo.getOrigin().getLatlng(),
                manualLocations,
                RideSupplier.FLEX,
                RideSupplier.VIA,
                RideSupplier.VIA_EXPRESS,
                RideSupplier.VIA_PRIVATE,
                RideSupplier.AUTONOMOUS_VEHICLE);

        boolean destinationContainedOnlyWhitelistedForSharedTaxi = GeoUtils.isInSupplierAreaAt(rideInfo.getDestination().getLatlng(),
                manualLocations,
                RideSupplier.SHARED_TAXI);

        boolean destinationContained = GeoUtils.isInSupplierAreaAt(rideInfo.getDestination().getLatlng(),
                manualLocations,
                RideSupplier.FLEX,
                RideSupplier.VIA,
                RideSupplier.VIA_EXPRESS,
                RideSupplier.VIA_PRIVATE,
                RideSupplier.AUTONOMOUS_VEHICLE);
        // A proposal counts as restricted when either endpoint is in a shared-taxi area but in no
        // area of the other suppliers. Example: an origin only inside a shared-taxi polygon gives
        // originContained false and the shared-taxi check true, so the result is true whatever the
        // destination is.
        boolean smartZoneInRestrictedArea = !originContained && originContainedOnlyWhitelistedForSharedTaxi;

        boolean shouldReturnTrue = smartZoneInRestrictedArea || (!destinationContained && destinationContainedOnlyWhitelistedForSharedTaxi);

        return shouldReturnTrue;
    }

    private void setOpenSchedulerListener(@Nullable View.OnClickListener openSchedulerListener) {
        getView().setOpenSchedulerClickListener(openSchedulerListener);
    }

    private void refreshProposalsView() {
        getView().showProposals();
    }

    /**
     * Sets the header text, which may be null, and shows the list.
     */
    private void setProposalsHeader(@Nullable String proposalsHeader) {
        getView().setProposalsHeaderText(proposalsHeader);
        getView().showProposals();
    }

    /**
     * Stores the selected id and type, builds the ProposalEvent and keeps it as the pending event;
     * PENDING proposals get shouldMarkInit false. Non-silent calls also post it at once, and
     * because the pending copy is not cleared here, the next spinner animation end posts it again.
     */
    private void trackProposalSelected(Long proposalId, RideSupplier rideSupplier, ProposalType proposalType, String rideCost, String etaMin, String location,
                                       boolean shouldShowBookingConfirmation, String bookingPickupHeader, String bookingEtaHeader, String bookingCostHeader,
                                       boolean silent, String callToAction, String proposalTypeString) {
        selectedProposalId = proposalId;
        this.proposalType = proposalType;
        boolean shouldMarkInit = !proposalType.equals(ProposalType.PENDING);
        ProposalEvent proposalEvent = new ProposalEvent(proposalId, rideSupplier, proposalType, rideCost, etaMin, location, shouldShowBookingConfirmation,
                bookingPickupHeader, bookingEtaHeader, bookingCostHeader, shouldMarkInit, callToAction, proposalTypeString);
        pendingProposalEvent = proposalEvent;
        if (!silent) {
            LOGGER.debug("Send SetProposalEvent");
            ViaRiderApplication.getInstance2().getEventBus().post(proposalEvent);
        }
    }

    private String getSelectedTimeslotMethodValue() {
        return getView().getSelectedTimeslotMethod();
    }

    /**
     * Needs the city repository to have a current city; getCityRepository builds the repository
     * lazily from the activity on first use and reuses it after that.
     */
    private Long getCityId() {
        return getCityRepository().getCity().getCityId();
    }

    private CityRepository getCityRepository() {
        if (cityRepository == null) {
            cityRepository = new CityRepository(viaActivity);
        }

        return cityRepository;
    }

    /**
     * Builds the accessibility text for a selected proposal from supplier name, pickup time, cost
     * and pickup short description. The string resource is chosen by two tests, whether the ride
     * has a numeric cost and whether the pickup time-to-completion is known, with the
     * first-announcement variant when preferPrecedingAnnouncement is set.
     */
    public static String getSelectedProposalAnnouncement(RideProposalContainer selectedProposal, boolean preferPrecedingAnnouncement) {
        String supplier = ViaRiderApplication.getInstance2().getLocalizedResources().getString(selectedProposal.getRideSupplier().getTextId());
        RideTask pickup = selectedProposal.getProposal().getRideInfo().getPickup();
        Double timeToCompletionInSeconds = ObjectUtils.resolveOrNull(() -> pickup.getTimeToCompletion());
        String origin = ObjectUtils.resolveOrNull(() -> pickup.getLocation().getShortDescription());
        String eta = ObjectUtils.resolveOrNull(() -> pickup.getEtaDescription());

        if (selectedProposal.getProposal().getRideInfo().getRideCost() != null) {
            // The numeric cost is taken as an int and divided by 100, e.g. 1250 becomes 12.5, then
            // formatted with proposal_cost_formatter next to the container's currency.
            double ride = BigDecimal.valueOf(selectedProposal.getProposal().getRideInfo().getRideCost().intValue() / 100.0).doubleValue();
            String currency = selectedProposal.getCurrency();
            if (timeToCompletionInSeconds != null) {
                return ViaRiderApplication.getInstance2().getLocalizedResources().getString(preferPrecedingAnnouncement ? R.string.talkback_proposal_selected_first_announcement : R.string.talkback_proposal_selected, supplier, String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletionInSeconds)),
                        ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.proposal_cost_formatter, ride), currency, origin);
            } else {
                return ViaRiderApplication.getInstance2().getLocalizedResources().getString(preferPrecedingAnnouncement ? R.string.talkback_proposal_selected_first_announcement_min : R.string.talkback_proposal_selected_min, supplier, eta,
                        String.format(ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.proposal_cost_formatter), ride), currency, origin);
            }
        } else {
            // Without a numeric cost the ride's own cost string is spoken instead of a formatted
            // amount and currency.
            String cost = selectedProposal.getProposal().getRideInfo().getRideCostAsString();
            if (timeToCompletionInSeconds != null) {
                return ViaRiderApplication.getInstance2().getLocalizedResources().getString(preferPrecedingAnnouncement ? R.string.talkback_proposal_selected_first_announcement_st : R.string.talkback_proposal_selected_st, supplier, String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletionInSeconds)), cost, origin);
            } else {
                return ViaRiderApplication.getInstance2().getLocalizedResources().getString(preferPrecedingAnnouncement ? R.string.talkback_proposal_selected_first_announcement_st_min : R.string.talkback_proposal_selected_st_min, supplier, eta, cost, origin);
            }
        }
    }

    /**
     * Shown only while the activity exists and is not finishing.
     */
    private void showPricingUnavailable() {
        if (viaActivity != null && !viaActivity.isFinishing()) {
            DialogUtils.showAlertWithListener(viaActivity, viaActivity.getString(R.string.pricing_breakdown_unavailable), (dialog, whichButton) -> onRetryPricingClick(dialog, whichButton));
        }
    }

    /**
     * Runs after the delay scheduled in onProposalsLoaded. It zooms only when the flow was not
     * cancelled, the countdown is running or there is no expiry at all, and the user has not
     * tapped another proposal since the response; only in that case is the zoom button shown again
     * here.
     */
    private void autoZoomIfNeeded() {
        LOGGER.debug("mCancelled: " + cancelled + ", mIsTimerRunning: " + timerRunning + ", mTimeToExpiry: " + timeToExpiry + ", mWasNewProposalSelected: " + newProposalSelected);
        if (!cancelled && (timerRunning || timeToExpiry == null) && !newProposalSelected) {
            LOGGER.debug("calling switchZoomMode");
            getView().toggleProposalZoom(false);
            showZoomButton();
        }
    }

    /**
     * The progress overlay is removed before the null check, so a null breakdown still ends the
     * loading state; a non-null one is shown together with the current selection.
     */
    private void showPricingBreakdown(PricingBreakdown pricingBreakdown, InfoText proposalInfoText, boolean shouldShowBookingConfirmation) {
        if (viaActivity != null && !viaActivity.isFinishing()) {
            getView().hideProgressLayout();

            if (pricingBreakdown == null) {
                return;
            }

            getView().showPricingBreakdown(pricingBreakdown, getSelectedProposal(), proposalInfoText, shouldShowBookingConfirmation);

            LOGGER.debug("CHECK_PRICING_BREAKDOWN, openPriceBreakDownDialog");
            HashMap<String, String> logAnalyticMap = new HashMap<>();
            if (selectedProposalId != null) {
                logAnalyticMap.put("proposal_id", String.valueOf(selectedProposalId));
            }
            if (rideSupplier != null) {
                switch (rideSupplier) {
                    case SHARED_TAXI:
                        logAnalyticMap.put("ride_supplier", "taxi");
                        break;
                    case FLEX:
                        logAnalyticMap.put("ride_supplier", "flex");
                        break;
                    case VIA_EXPRESS:
                        logAnalyticMap.put("ride_supplier", "via_express");
                        break;
                    default:
                        logAnalyticMap.put("ride_supplier", "via");
                        break;
                }
            }
        }
    }

    /**
     * Without connectivity the list is disabled until the connection dialog is answered.
     * Prescheduled rides send no pricing request. Otherwise the overlay is shown and a request for
     * selectedProposalId goes out with the stored credentials, the city id and client info;
     * success goes to onPricingBreakdownResponse and failure to showProposalError.
     */
    private void requestPricingBreakdown(InfoText proposalInfoText, boolean shouldShowBookingConfirmation) {
        if (viaActivity != null && !viaActivity.isFinishing() && !ConnectivityUtils.isConnected(viaActivity)) {
            getView().setRecyclerViewClickable(false);
            DialogUtils.showConnectionErrorWithListener(viaActivity, (dialog, whichButton) -> onConnectionDialogClick(dialog, whichButton));
        } else {
            if (prescheduled) {
                return;
            }
            getView().showProgressLayout();

            LOGGER.debug("CHECK_PRICING_BREAKDOWN, showPricingBreakdown");

            new PriceBreakdownRequest(credentialsRepository.getCredentials().orElse(null), getCityId(), new ClientInfoFactory(viaActivity).buildClientInfo(), selectedProposalId,
                    response -> onPricingBreakdownResponse(proposalInfoText, shouldShowBookingConfirmation, response),
                    this::showProposalError).send();
        }
    }

    private void announceFirstProposal(String proposal, int resId) {
        LOGGER.debug("CHECK_ACCESSIBILITY, Announce first proposal");
        getView().announceProposal(proposal, resId);
    }

    /**
     * Copies details of a container into presenter state. The proposal type is taken even when
     * details are missing; everything else runs only when the proposal has ride info with both
     * pickup and dropoff.
     */
    private void showProposalInfo(RideProposalContainer proposalContainer) {
        RideProposal proposal = proposalContainer.getProposal();
        proposalType = proposalContainer.getProposalType();
        if (proposal != null && proposal.getRideInfo() != null && proposal.getRideInfo().getPickup() != null && proposal.getRideInfo().getDropoff() != null) {
            // Expiry, passenger count, pickup point and route points come from the selected ride;
            // updateLocations may keep the earlier route points when the new ones are close.
            timeToExpiry = getProposalTimeToExpiry(proposal);

            RideInfo rideInfo = proposal.getRideInfo();
            pricingBreakdownRepository.savePassengersCount(rideInfo.getPassengers());

            pickupLatLng = rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng();
            updateLocations(rideInfo);

            walkingDistanceInMeters = rideInfo.getPickup().getWalkingDistanceInMeters();
            String pickupText;
            // With a pickup whitelist and a manual pickup location, that location's label replaces
            // the ride's pickup description and is also stored as pickupLabel.
            if (manualSelectionWhitelistType != null && manualSelectionWhitelistType.equals(ManualSelectionWhitelistType.PICKUP) && pickupManualLocation != null) {
                pickupText = pickupManualLocation.getLabel();
                pickupLabel = pickupText;
            } else {
                pickupText = rideInfo.getPickup().getLocation().getDescription();
            }

            // With a dropoff whitelist and a manual dropoff location, its label becomes
            // dropoffLabel; otherwise dropoffLabel keeps its current value.
            if (manualSelectionWhitelistType != null && manualSelectionWhitelistType.equals(ManualSelectionWhitelistType.DROPOFF) && dropoffManualLocation != null) {
                dropoffLabel = dropoffManualLocation.getLabel();
            } else {
                rideInfo.getDropoff().getLocation().getDescription();
            }

            nearStartPointText = rideInfo.getNearStartPointText();
            nearEndPointText = rideInfo.getNearEndPointText();

            // The label falls back to the stored pickupLabel when the pickup text is null or
            // empty.
            proposalLabel = TextUtils.isEmpty(pickupText) ? pickupLabel : pickupText;

            LOGGER.debug("CHECK_CIRCLES, showProposalInfo");
        } else {
            LOGGER.debug("2nd_PROPOSAL, fail 2nd conditions");
        }
    }

    /**
     * Completes the row list built from all proposals: one row per unavailable provider is
     * appended, a frequency header goes first and a cost disclaimer goes last. The proposals
     * argument holds only the non-VIA_PRIVATE containers and decides nested scrolling. Then the
     * first proposal is selected silently, auto zoom and the spoken announcement are scheduled,
     * and a missing expiry is filled from the rows.
     */
    private void onProposalsLoaded(ProposalResponse proposalResponse, ArrayList<RideProposalContainer> proposals, List<ProposalListItem> proposalItems) throws Exception {
        List<UnavailableProviderInfo> unavailableProviders = proposalResponse.getUnavailableProviders();

        boolean hasUnavailable = false;
        if (unavailableProviders != null && !unavailableProviders.isEmpty()) {
            for (UnavailableProviderInfo unavailableProviderInfo : unavailableProviders) {
                ProposalListItem item = new ProposalListItem();
                item.setUnavailableProvider(unavailableProviderInfo);
                proposalItems.add(item);
                hasUnavailable = true;
            }
        }

        FrequencyHeader frequencyHeader = proposalResponse.getFrequencyHeader();
        if (frequencyHeader != null) {
            ProposalListItem item = new ProposalListItem();
            item.setFrequencyHeader(frequencyHeader);
            proposalItems.add(0, item);
        }

        String costDisclaimer = proposalResponse.getCostDisclaimer();
        if (!TextUtils.isEmpty(costDisclaimer)) {
            ProposalListItem item = new ProposalListItem();
            item.setCostDisclaimer(costDisclaimer);
            proposalItems.add(item);
        }

        // A spinner row is added only when the response has no special supplier, no public
        // transport and no unavailable provider.
        ProposalListItem selectedItem = buildProposalList(proposalItems, allProposalsAvailable(proposals), !hasSpecialSupplier && !hasPublicTransport && !hasUnavailable);

        // With an unavailable provider present and a single row, that row is the unavailable
        // provider itself, so the rows are made unclickable.
        if (hasUnavailable && proposalItems.size() == 1) {
            getView().setProposalsClickable(false);
        }

        // Null when nothing was selected or the selected row has no proposal container, such as an
        // unavailable-provider row.
        RideProposalContainer selectedContainer = ObjectUtils.resolveOrNull(() -> selectedItem.getProposalContainer());

        if (selectedContainer != null) {
            selectProposal(selectedContainer, 0, true);
            // Auto zoom is scheduled unless the selected supplier is shared taxi with no special
            // supplier present, and only for a non-negative zoom time; e.g. 3 s runs
            // autoZoomIfNeeded after 3000 ms, with the zoom button hidden until then.
            if (isNotSharedTaxiOrSpecial() && proposalResponse.getZoomTimeInSeconds() >= 0) {
                hideZoomButton();
                ActivityUtil.scheduleOnMainThread(this::autoZoomIfNeeded, proposalResponse.getZoomTimeInSeconds() * 1_000L);
            }

            // For immediate rides the first proposal is announced 1000 ms later; public transport
            // and multi-provider proposals end with the show_route text, all others with the
            // booking suffix.
            if (!prescheduled) {
                String selectedProposalAnnouncement = getSelectedProposalAnnouncement(selectedContainer, true);
                String proposalType = ObjectUtils.resolveOrNull(() -> selectedContainer.getProposal().getProposalType());
                boolean isPublicTransport = ("multi_leg_public_transportation".equals(proposalType) || "multi_providers".equals(proposalType));
                int resId = isPublicTransport ? R.string.show_route : R.string.talkback_proposal_book_ride_suffix;
                ActivityUtil.scheduleOnMainThread(() -> announceFirstProposal(selectedProposalAnnouncement, resId), 1_000);
            }
        }

        // When the selected proposal had no expiry, the first row whose proposal has one supplies
        // it; header, disclaimer and unavailable rows resolve to null and are skipped.
        if (timeToExpiry == null && !ListUtils.isEmpty(proposalItems)) {
            for (ProposalListItem item : proposalItems) {
                Double timeToExpiry = ObjectUtils.resolveOrNull(() -> item.getProposalContainer().getProposal().getTimeToExpiry());
                if (timeToExpiry != null) {
                    this.timeToExpiry = timeToExpiry;
                    break;
                }
            }
        }
    }

    public ProposalZoomType getProposalZoomType() {
        return getView().getProposalZoomType();
    }

    /**
     * Forwards the loading flag to the booking details view's progress indicator.
     */
    public void setDetailsLoading(boolean isLoading) {
        getView().getBookingDetailsView().showProgress(isLoading);
    }

    /**
     * Clears the near-point texts so the spinner state keeps none from the previous response.
     */
    public void showSpinner() {
        nearStartPointText = null;
        nearEndPointText = null;
        showView();
        getView().setViewType(SuggestedProposalView.ViewType.SPINNER);
    }

    public int getTotalProposalCount() {
        return sharedProposalCount + flexProposalCount;
    }

    public void showZoomButton() {
        getView().setZoomButtonVisibility(View.VISIBLE);
    }

    public String getRequestId() {
        return requestId;
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        return rideSchedule;
    }

    /**
     * Opens prescheduling with the current schedule and the view's selected timeslot method; the
     * callback is handed to the view unchanged.
     */
    public void checkTimeslots(ActionCallback<Boolean> callback, @NonNull String origin) {
        getView().showPrescheduling(callback, getRideSchedule(), getView().getSelectedTimeslotMethod(), origin);
    }

    public LatLng getOriginLatLng() {
        return originLatLng;
    }

    public void checkTimeslotsForOrigin(ActionCallback<Boolean> callback) {
        // Uses the origin stored in the prescheduling timeslots repository.
        checkTimeslots(callback, PreschedulingTimeslotsRepository.getInstance().getOrigin());
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    /**
     * Besides hiding, drops the stored schedule, resets the view and notifies subscribers through
     * SuggestedProposalHideEvent.
     */
    @Override
    public void hideView() {
        super.hideView();
        rideSchedule = null;
        getView().resetInitialState();
        postEvent(new SuggestedProposalHideEvent());
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    /**
     * Prefers the predetermined timeslot response's method; an empty or missing one falls back to
     * the view's selection, and null comes back when neither resolves.
     */
    public String getPreschedulingTimeslotMethod() {
        String timeSlotMethod = ObjectUtils.resolveOrNull(() -> PreschedulingTimeslotsRepository.getInstance().getPredeterminedTimeSlotResponse().getTimeSlotMethod());

        if (TextUtils.isEmpty(timeSlotMethod)) {
            timeSlotMethod = ObjectUtils.resolveOrNull(() -> getSelectedTimeslotMethodValue());
        }

        return timeSlotMethod;
    }

    public Double getTimeToExpiry() {
        return timeToExpiry;
    }

    public int getWalkingDistance() {
        return walkingDistanceInMeters;
    }

    /**
     * Returns the view's answer to a back-button press.
     */
    public boolean isProposalsClickable() {
        return getView().handleBackButtonClick();
    }

    /**
     * Rebuilds the booking step tracker: the SCHEDULE step is removed; if exactly one step
     * remains, the PROPOSALS step is removed and marked completed; then SCHEDULE is marked
     * completed. A fresh schedule is then published with no timeslot method.
     */
    public void openScheduler() {
        StepProgressTracker stepProgressTracker = BookingFlowStepTrackerHolder.getInstance();
        stepProgressTracker.removeStep(BookingFlowTrackingStep.SCHEDULE.name());

        if (stepProgressTracker.getStepCount() == 1) {
            String proposalsStepId = BookingFlowTrackingStep.PROPOSALS.name();
            stepProgressTracker.removeStep(proposalsStepId);
            stepProgressTracker.markCompleted(proposalsStepId);
        }
        stepProgressTracker.markCompleted(BookingFlowTrackingStep.SCHEDULE.name());

        rideSchedule = new RideSchedule();
        // OT is the series type used for a scheduler opened by hand.
        rideSchedule.setRecurringSeriesType(RecurringType.OT);
        postScheduleEvent(null, rideSchedule);
    }

    /**
     * Same tracker steps as openScheduler, but the schedule takes the deeplink's requested time
     * and timeslot method, and the view's selected method is set to match.
     */
    public void openSchedulerFromDeeplink(@NonNull ProposalDeeplink deeplink) {
        StepProgressTracker stepProgressTracker = BookingFlowStepTrackerHolder.getInstance();
        stepProgressTracker.removeStep(BookingFlowTrackingStep.SCHEDULE.name());

        if (stepProgressTracker.getStepCount() == 1) {
            String proposalsStepId = BookingFlowTrackingStep.PROPOSALS.name();
            stepProgressTracker.removeStep(proposalsStepId);
            stepProgressTracker.markCompleted(proposalsStepId);
        }
        stepProgressTracker.markCompleted(BookingFlowTrackingStep.SCHEDULE.name());

        rideSchedule = new RideSchedule();
        rideSchedule.setRecurringSeriesType(RecurringType.OT);
        long prebookingRequestedTime = deeplink.getPrebookingRequestedTime();
        // The requested time is in seconds and only positive values are used; e.g. 3600 becomes a
        // Date 3600000 ms after the epoch, set as both start and end.
        if (prebookingRequestedTime > 0L) {
            Date requestedTime = new Date(TimeUnit.SECONDS.toMillis(prebookingRequestedTime));
            rideSchedule.setStartTime(requestedTime);
            rideSchedule.setEndTime(requestedTime);
        }

        String preselectedTimeslotMethod = deeplink.getPrebookingRequestType();
        getView().setSelectedTimeslotMethod(preselectedTimeslotMethod);
        postScheduleEvent(preselectedTimeslotMethod, rideSchedule);
    }

    /**
     * Acts only for a predetermined single-timeslot response. The schedule starts, ends and recurs
     * until the first opening timestamp, or the current time in seconds when that cannot be
     * resolved, and uses the first offered series type with OT as fallback.
     */
    public void onPrescheduledTimeslots(@NonNull PrescheduledTimeslotsResponse response) {
        if (response.isPredeterminedSingleTimeslot()) {
            rideSchedule = new RideSchedule();
            Long nextAvailableDate = ObjectUtils.resolveOrElse(() -> response.getTimeslotOpeningTs().get(0),
                    TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            if (nextAvailableDate != null) {
                Date firstAvailableDate = new Date(TimeUnit.SECONDS.toMillis(nextAvailableDate));
                rideSchedule.setStartTime(firstAvailableDate);
                rideSchedule.setEndTime(firstAvailableDate);
                rideSchedule.setRecurringEndDate(firstAvailableDate);
            }
            RecurringType recurringOptionType = RecurringType.OT;
            List<RecurringOption> recurringOptions = response.getSeriesTypes();
            if (!ListUtils.isEmpty(recurringOptions)) {
                recurringOptionType = ObjectUtils.resolveOrElse(() -> recurringOptions.get(0).getType(),
                        recurringOptionType);
            }
            rideSchedule.setRecurringSeriesType(recurringOptionType);
            postScheduleEvent(response.getTimeSlotMethod(), rideSchedule);
        }
    }

    public boolean isLoadingProposals() {
        return getView().isSpinnerVisible();
    }

    /**
     * The zoom type is set to origin-destination in both cases; zoomIn false also hides the panel.
     */
    public void switchZoomMode(boolean zoomIn) {
        getView().setCurrentZoomType(ProposalZoomType.ORIGIN_DESTINATION);
        if (!zoomIn) {
            hideView();
        }
    }

    /**
     * Keeps map points stable: a stored origin or destination is replaced only when none is stored
     * or the new point lies more than 700 m away by SphericalUtil's distance. Example: a new
     * origin 300 m from the stored one is ignored, one 900 m away replaces it. Walking distance is
     * refreshed whenever a pickup is present.
     */
    public void updateLocations(RideInfo rideInfo) {
        LatLng currentOrigin = originLatLng;
        LatLng currentDestination = destinationLatLng;

        Optional<LatLng> newOrigin = ObjectUtils.resolve(() -> rideInfo.getOrigin().getLatlng().getGoogleStyleLatLng());
        Optional<LatLng> newDestination = ObjectUtils.resolve(() -> rideInfo.getDestination().getLatlng().getGoogleStyleLatLng());

        boolean updateOrigin = false;
        boolean updateDestination = false;

        if (currentOrigin == null || (newOrigin.isPresent() && SphericalUtil.computeDistanceBetween(currentOrigin, newOrigin.get()) > 700)) {
            updateOrigin = true;
        }

        if (currentDestination == null || (newDestination.isPresent() && SphericalUtil.computeDistanceBetween(currentDestination, newDestination.get()) > 700)) {
            updateDestination = true;
        }

        if (updateOrigin) {
            originLatLng = newOrigin.get();
        }

        if (updateDestination) {
            destinationLatLng = newDestination.get();
        }

        if (rideInfo.getPickup() != null) {
            walkingDistanceInMeters = rideInfo.getPickup().getWalkingDistanceInMeters();
        }
    }

    public void hideZoomButton() {
        getView().setZoomButtonVisibility(View.GONE);
    }

    public void showRecyclerView() {
        getView().showProposals();
    }

    public void showTimeslotsAt(long selectedCardPosition) {
        getView().setScheduleTime(selectedCardPosition);
    }

    public boolean isScheduleViewShown() {
        return getView().isSchedulerVisible();
    }

    /**
     * Switches to the arrival method only when the repository supports it and the view offers it;
     * in both cases the timeslots are then shown at the given card position.
     */
    public void showArrivalTimeslots(long selectedCardPosition) {
        List<String> supportedTimeslotMethods = PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods();
        boolean arrivalTimeslotMethodEnabled = !ListUtils.isEmpty(supportedTimeslotMethods) && supportedTimeslotMethods.contains("arrival");
        if (arrivalTimeslotMethodEnabled && getView().hasTimeslotMethod("arrival")) {
            getView().setSelectedTimeslotMethod("arrival");
        }

        showTimeslotsAt(selectedCardPosition);
    }

    public boolean isSchedulerVisible() {
        return getView().isSchedulerVisible();
    }

    public boolean isSharedTaxi() {
        return rideSupplier == RideSupplier.SHARED_TAXI;
    }

    /**
     * Every schedule path ends here, posting a RideScheduleEvent with the schedule and the method,
     * which may be null.
     */
    public void postScheduleEvent(String timeslotMethod, RideSchedule rideSchedule) {
        postEvent(new RideScheduleEvent(rideSchedule, timeslotMethod));
    }

    public boolean isPrescheduledRide() {
        LOGGER.debug("isPrescheduled() = " + prescheduled);
        return prescheduled;
    }

    public void setDropoffLabel(String dropoffLabel) {
        this.dropoffLabel = dropoffLabel;
    }

    /**
     * Entry point for each new proposal response; every call resets the id index, supplier flags
     * and expiry before rebuilding.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onProposalResponse(ProposalResponse proposalResponse) {
        LOGGER.debug("onProposalResponse");

        getView().resetInitialState();

        // The booking confirmation flag passed to the view applies only to prescheduled rides.
        getView().updateView(SuggestedProposalView.ViewType.PROPOSALS, prescheduled && showBookingConfirmation, false, false);

        // A fresh map for every response, so ids from earlier responses stop resolving in
        // getProposalById.
        proposalsById = new HashMap<>();
        ArrayList<RideProposalContainer> proposalItems = new ArrayList<>();
        ArrayList<RideProposalContainer> flexProposalItems = new ArrayList<>();

        hasSpecialSupplier = false;
        hasPublicTransport = false;
        timeToExpiry = null;
        requestId = proposalResponse.getRequestId();
        List<RideProposalContainer> proposals = proposalResponse.getProposals();
        // A response with no proposal list but a single proposal is wrapped as an immediate VIA
        // container, so the rest of the flow sees a list of one.
        if (ListUtils.isEmpty(proposals) && proposalResponse.getProposal() != null) {
            proposals = new ArrayList<>();
            RideProposal rideProposal = proposalResponse.getProposal();
            proposals.add(new RideProposalContainer(ProposalType.IMMEDIATE, rideProposal, RideSupplier.VIA,
                    null, false, proposalResponse.getCurrencyCode(), null, false, rideProposal.getRideCategoryLabel(),
                    null, null, false, false, null));
        }

        // Rows are built only when there are proposals or unavailable providers; otherwise only
        // the header and timer steps run.
        if (!ListUtils.isEmpty(proposals) || !ListUtils.isEmpty(proposalResponse.getUnavailableProviders())) {
            hasSpecialSupplier = false;
            if (!ListUtils.isEmpty(proposals)) {
                for (int i = 0; i < proposals.size(); i++) {
                    RideProposalContainer container = proposals.get(i);
                    proposalsById.put(container.getProposal().getProposalId(), container);
                    RideSupplier rideSupplier = proposals.get(i).getRideSupplier();
                    String proposalType = ObjectUtils.resolveOrNull(() -> container.getProposal().getProposalType());
                    // Any one of these five suppliers marks the whole response as having a special
                    // supplier.
                    if (Arrays.asList(RideSupplier.VIA, RideSupplier.FLEX, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE, RideSupplier.AUTONOMOUS_VEHICLE).contains(rideSupplier)) {
                        hasSpecialSupplier = true;
                    }

                    // VIA_PRIVATE proposals are counted separately as flex; all others go to the
                    // list handed to onProposalsLoaded.
                    if (rideSupplier == RideSupplier.VIA_PRIVATE) {
                        flexProposalItems.add(proposals.get(i));
                    } else {
                        proposalItems.add(proposals.get(i));
                    }

                    if (RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier)
                            || "multi_providers".equals(proposalType)) {
                        hasPublicTransport = true;
                    }
                }
            }

            sharedProposalCount = proposalItems.size();
            flexProposalCount = flexProposalItems.size();
            newProposalSelected = false;

            // Every proposal becomes an unselected row. With no scheduler in the chain, subscribe
            // runs it synchronously, so rows, selection and timeToExpiry are set before the timer
            // decision below.
            Observable.fromIterable(proposals)
                    .map(rideProposalContainer -> new ProposalListItem(rideProposalContainer, false))
                    .toList()
                    .subscribe(proposalItemsList -> {
                        onProposalsLoaded(proposalResponse, proposalItems, proposalItemsList);
                    });
        }

        // The header is set for every response, including one with no proposals.
        setProposalsHeader(proposalResponse.getHeaderText());

        LOGGER.debug("BOOK_FLOW, countdown timer Start");

        // The countdown runs for immediate rides, or for prescheduled ones when immediate booking
        // is among the offered types. A first response starts it, and a stopped timer with a
        // positive expiry starts again. Otherwise a timer that is still running is cancelled and
        // restarted, and since cancelling drops the saved seconds, it restarts from the new
        // expiry.
        boolean shouldStartTimer = !isPrescheduledRide() || PreschedulingTimeslotsRepository.getInstance().containsImmediateBookingType();
        if (shouldStartTimer && proposalExpiryTimer == null) {
            startProposalTimer();
        } else if (shouldStartTimer && !timerRunning && timeToExpiry != null && timeToExpiry > 0) {
            startProposalTimer();
        } else {
            LOGGER.debug("BOOK_FLOW, mIsTimerRunning = " + timerRunning + "; proposalExpiryTimer = " + proposalExpiryTimer);
            if (proposalExpiryTimer != null && timerRunning) {
                cancelProposalTimer();
                startProposalTimer();
            }
        }
    }

    /**
     * True only in the two seconds after the countdown finishes.
     */
    public boolean isExpired() {
        return proposalTimerExpired;
    }

    public void setShowBookingConfirmation(boolean showBookingConfirmation) {
        this.showBookingConfirmation = showBookingConfirmation;
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    /**
     * Stores manual selection data and the prescheduled flag; origin and destination are set
     * directly, without the 700 m rule of updateLocations.
     */
    public void setManualSelection(ManualSelectionWhitelistType whitelistType, String pickupText, String dropoffText,
                                   ServicePolygon pickupLocation, ServicePolygon dropoffLocation, boolean prescheduled, int bottomPadding, LatLng origin, LatLng destination) {
        manualSelectionWhitelistType = whitelistType;
        pickupLabel = pickupText;
        dropoffLabel = dropoffText;
        pickupManualLocation = pickupLocation;
        dropoffManualLocation = dropoffLocation;
        this.prescheduled = prescheduled;
        poolSession = null;
        originLatLng = origin;
        destinationLatLng = destination;
        getView().setAdditionalPadding(bottomPadding);
    }

    public boolean isSchedulerShown() {
        return getView().isSchedulerVisible();
    }

    public void setPickupLabel(String pickupLabel) {
        this.pickupLabel = pickupLabel;
    }

    public void setManualLocations(List<ServicePolygon> manualLocations) {
        this.manualLocations = manualLocations;
    }

    /**
     * Ready means the panel is visible and the view has proposals; the scheduler confirm listener
     * ignores clicks in that state.
     */
    public boolean isPickupReady() {
        return isViewVisible() && getView().hasProposals();
    }

    public void setProposalsClickable(boolean isClickable) {
        getView().setProposalsClickable(isClickable);
    }

    public void hideSchedulerView() {
        SuggestedProposalView proposalView = getView();
        if (proposalView != null) {
            proposalView.cancelPrescheduleFlow();
        }
    }

    /**
     * Reads the prescheduling view's visibility directly from the view.
     */
    public boolean isScheduleOpen() {
        return getView().getProposalPreschedulingView().getVisibility() == View.VISIBLE;
    }

    public void setRideSchedule(RideSchedule rideSchedule) {
        this.rideSchedule = rideSchedule;
    }

    /**
     * A failed proposal request stops the countdown.
     */
    @Override
    public void onProposalError(APIError proposalResponseError) {
        cancelProposalTimer();
    }

    public boolean isLoadingState() {
        return getView().isSpinnerVisible();
    }

    public void setRideSupplier(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public void markCancelled() {
        cancelled = true;
    }

    /**
     * Checks the view's stable view type, unlike isLoadingState, which checks whether the spinner
     * is visible.
     */
    public boolean isSpinnerShown() {
        return SuggestedProposalView.ViewType.SPINNER.equals(getView().getStableViewType());
    }

    /**
     * Does nothing when no timer was ever created. Cancelling drops the saved seconds, so the next
     * start uses the full expiry.
     */
    public void cancelProposalTimer() {
        if (proposalExpiryTimer != null) {
            LOGGER.debug("cancel proposal timer");
            timerRunning = false;
            timeToExpirySeconds = null;
            proposalExpiryTimer.cancel();
        }
    }

    /**
     * True for any supplier other than shared taxi, and for shared taxi only when the response
     * also had a special supplier.
     */
    public boolean isNotSharedTaxiOrSpecial() {
        return rideSupplier != RideSupplier.SHARED_TAXI || hasSpecialSupplier;
    }

    /**
     * Stores the account response in the app settings and clears both the scheduler button
     * progress and the progress overlay.
     */
    @Override
    public void onGetAccountResponse(GetAccountResponse response) {
        setLoading(false);
        ViaRiderApplication.getInstance2().getAppSettings().setAccountResponse(response);
        hideLoading();
    }

    public void clearRideSchedule() {
        rideSchedule = null;
    }

    /**
     * Logs the new point before setting it; unlike updateLocations there is no distance check.
     */
    public void setDestinationLocation(LatLng destinationLatLng) {
        ViaRiderApplication.getInstance2().getExceptionHandler().logMessage(String.format("setSelectedDestinationLocation: destination = %1$S", destinationLatLng));
        this.destinationLatLng = destinationLatLng;
    }

    public void clearPickupLatLng() {
        this.pickupLatLng = null;
    }

    public void setOriginLocation(LatLng originLatLng) {
        ViaRiderApplication.getInstance2().getExceptionHandler().logMessage(String.format("setSelectedOriginLocation: origin = %1$S", originLatLng));
        this.originLatLng = originLatLng;
    }

    public void disableRecyclerView() {
        getView().setRecyclerViewClickable(false);
    }

    public void enableRecyclerView() {
        getView().setRecyclerViewClickable(true);
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics) {
        getView().setTimetableAnalytics(timetableAnalytics);
    }

    public int getSelectedTimeslotLabel() {
        return getView().getSchedulerFlipperDisplayedChild();
    }

    public boolean isAnyPanelShown() {
        return isSchedulerShown() || isScheduleOpen() || isScheduleViewShown();
    }

    /**
     * Reports true while no proposal is selected.
     */
    public boolean isPublicTransportWfrShown() {
        return selectedProposal == null || selectedProposal.isShowPublicTransportWfr();
    }

    /**
     * Shows the panel in the details state with the given addresses and route points; the activity
     * is given to the details view for its error dialogs.
     */
    public void showBookingDetails(String bookingDetailsPickupAddress, String bookingDetailsDropoffAddress,
                                   CommonBaseMapActivity activity, boolean isManualLocationApply, boolean isBookingConfirmation,
                                   LatLng origin, LatLng destination) {
        showView();
        BookingDetailsView bookingDetailsView = getView().getBookingDetailsView();
        bookingDetailsView.setActivityForErrorDialog(activity);
        bookingDetailsView.setAddresses(bookingDetailsPickupAddress, bookingDetailsDropoffAddress, origin, destination);
        getView().updateView(SuggestedProposalView.ViewType.DETAILS, false, isManualLocationApply, isBookingConfirmation);
    }

    /**
     * Posts the last pending ProposalEvent once and clears it, so a second animation end posts
     * nothing until a proposal is selected again.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpinnerAnimationEnd(SpinnerAnimationEndEvent event) {
        if (pendingProposalEvent != null) {
            LOGGER.debug("Send SetProposalEvent after animation");
            ViaRiderApplication.getInstance2().getEventBus().post(pendingProposalEvent);
            pendingProposalEvent = null;
        }
    }

    /**
     * Returns the whole seconds left as stored by the last tick, or null after a cancel or a
     * finish.
     */
    public Long getExpiryMillis() {
        return timeToExpirySeconds;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(ConfirmProposalClickEvent mapEvent) {
    }

    /**
     * Shows the panel in the passengers state; the route points and activity go to the passengers
     * view.
     */
    public void showExtraPassengers(CommonBaseMapActivity activity, boolean isManualLocationApply,
                                    LatLng origin, LatLng destination) {
        showView();
        ExtraPassengersView passengersView = getView().getExtraPassengersView();
        passengersView.setActivity(activity);
        passengersView.setRouteLatLng(origin, destination);
        getView().updateView(SuggestedProposalView.ViewType.PASSENGERS, false, false, isManualLocationApply);
    }

    public void setLoading(boolean isLoading) {
        getView().showSchedulerButtonProgress(isLoading);
    }

    @Override
    public void onGetAccountError(APIError error) {
        setLoading(false);
    }

    public RideProposalContainer getSelectedProposal() {
        return selectedProposal;
    }

    public void hideLoading() {
        getView().hideProgressLayout();
    }

    public String getDropoffLabel() {
        return dropoffLabel;
    }

    public String getNearEndPointText() {
        return nearEndPointText;
    }

    public String getPickupLabel() {
        return pickupLabel;
    }

    /**
     * Loading makes the list unclickable; finishing makes it clickable again.
     */
    public void setRecyclerLoading(boolean isLoading) {
        getView().setRecyclerViewClickable(!isLoading);
    }

    public String getNearStartPointText() {
        return nearStartPointText;
    }

    @Override
    protected boolean isEventBusRegistrationEnabled() {
        return true;
    }

    /**
     * Shared taxi uses the pickup label; other suppliers use the label computed in
     * showProposalInfo.
     */
    public String getProposalLabel() {
        return isSharedTaxi() ? pickupLabel : proposalLabel;
    }

    /**
     * Null before the first response or for an id that is not in the last one.
     */
    public RideProposalContainer getProposalById(Long proposalId) {
        return proposalsById != null ? proposalsById.get(proposalId) : null;
    }

    /**
     * Posts the pickup point on the event bus when one is known; showLoading also shows the list.
     */
    public void showProposalsView(boolean showLoading) {
        showView();
        getView().setViewType(SuggestedProposalView.ViewType.PROPOSALS);
        if (pickupLatLng != null) {
            ViaRiderApplication.getInstance2().getEventBus().post(pickupLatLng);
        }

        if (showLoading) {
            refreshProposalsView();
        }
    }

    /**
     * The error goes to the view before the panel is shown in the error state.
     */
    public void showErrorState(APIError error) {
        getView().showProposalError(error);
        showView();
        getView().setViewType(SuggestedProposalView.ViewType.ERROR);
    }

    public ProposalType getSelectedProposalType() {
        return proposalType;
    }

    public void clearProposalState() {
        showView();
    }

    /**
     * Row callbacks handed to every adapter built in buildProposalList.
     */
    private ProposalsAdapter.ProposalActionListener proposalClickListener = new ProposalsAdapter.ProposalActionListener() {
        @Override
        public void onProposalSelected(RideProposalContainer container, int position) {
            // Marks a manual choice so the delayed auto zoom does not run, logs the switch from
            // the old to the new proposal id, then selects non-silently and highlights the tapped
            // row.
            newProposalSelected = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("from_proposal_id", selectedProposalId != null ? String.valueOf(selectedProposalId) : null);
            RideProposal rideProposal = container.getProposal();
            params.put("to_proposal_id", String.valueOf(rideProposal.getProposalId()));
            String proposalType = rideProposal.getProposalType();
            // A proposal without a type is logged as public_transport or via depending on its
            // supplier.
            if (TextUtils.isEmpty(proposalType)) {
                proposalType = container.getRideSupplier() == RideSupplier.PUBLIC_TRANSPORT ? "public_transport" : "via";
            }
            params.put("proposal_ride_type", proposalType);
            params.put("proposal_uuid", rideProposal.getProposalUUID());
            PrescheduleAnalyticsUtils.addPreschedulingFlags(params);
            logAnalytics("VisitProposal", MParticle.EventType.Navigation, params);
            selectProposal(container, position, false);
            getView().updateSelectedProposal(position);
        }

        @Override
        public void onProposalBookRequested(RideProposalContainer container, int position) {
            // Logs details of the tapped proposal: low-emission flag, whether the van info has a
            // QR code, and a supplier name where every supplier not listed maps to via.
            if (container != null && container.getProposal() != null) {
                Map<String, String> params = new HashMap<>();
                params.put("proposal_id", String.valueOf(container.getProposal().getProposalId()));
                params.put("is_low_emission", container.getProposal().isLowEmission() ? "Yes" : "No");
                params.put("is_qr", !ObjectUtils.resolve(() -> container.getProposal().getRideInfo().getVanInfo().getQrCode()).isPresent() ? "No" : "Yes");
                switch (container.getRideSupplier()) {
                    case SHARED_TAXI:
                        params.put("ride_supplier", "taxi");
                        break;
                    case FLEX:
                        params.put("ride_supplier", "flex");
                        break;
                    case VIA_EXPRESS:
                        params.put("ride_supplier", "via_express");
                        break;
                    default:
                        params.put("ride_supplier", "via");
                        break;
                }

                logAnalytics("proposal_extra_info_click", MParticle.EventType.Other, params);
            }

            // The proposal's info text and booking-confirmation flag are passed through the
            // pricing request to showPricingBreakdown.
            requestPricingBreakdown(container.getProposalInfoText(), container.getProposal().getRideInfo().getShouldShowBookingConfirmation());
        }

        @Override
        public void onProposalAccessibilityClick(RideProposalContainer container) {
            // Accessibility activation of a row posts a ConfirmProposalClickEvent.
            ViaRiderApplication.getInstance2().getEventBus().post(new ConfirmProposalClickEvent());
        }

        @Override
        public void onRetry() {
            // Retry on an unavailable-provider row posts a MarkerEvent and logs a visit with the
            // unavailable_provider type.
            ViaRiderApplication.getInstance2().getEventBus().post(new MarkerEvent());
            HashMap<String, String> params = new HashMap<>();
            params.put("proposal_ride_type", "unavailable_provider");
            logAnalytics("VisitProposal", MParticle.EventType.Navigation, params);
        }
    };
}
