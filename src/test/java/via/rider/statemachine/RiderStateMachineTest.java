/*
 * Drives the app's shared RiderStateMachine through events and checks its state type after each
 * one. The step helper dispatches an event with its payload and asserts the resulting state,
 * putting the event name and the error history in the failure message. Before each test the
 * machine is reset to MapLoadingState, its error history is cleared and any origin edit state is
 * dropped from its history. toRequestingProposals and toRequestingAcceptance build the long paths
 * that several tests share. Server responses are read from small JSON snippets that hold only the
 * fields the steps need. One test instead reads the analytics logs kept for the payment
 * announcement buttons.
 */
package via.rider.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hall.georgia.R;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.error.DoubleBookingError;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.model.ProposalDeeplinkWrapper;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent;
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent;
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent;
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent;
import via.rider.statemachine.events.idle.ClickSetDestinationEvent;
import via.rider.statemachine.events.idle.ClickSetOnMapEvent;
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent;
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent;
import via.rider.statemachine.events.idle.OriginAddressResponseEvent;
import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent;
import via.rider.statemachine.events.proposal.GetProposalResponseEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent;
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent;
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalDoubleBookingErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent;
import via.rider.statemachine.payload.DeeplinkPayload;
import via.rider.statemachine.payload.EditIdleAddressStatePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.OutOfPermitted;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState;
import via.rider.statemachine.states.proposal.error.AcceptProposalDoubleBookingErrorState;
import via.rider.statemachine.states.proposal.error.GetProposalErrorState;
import via.rider.statemachine.states.proposal.error.GetProposalRideRefusedErrorState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.rider.util.address.finder.AddressResult;
import via.statemachine.State;
import via.statemachine.analytics.AutoEventAnalyticsHandler;
import via.statemachine.analytics.EventAnalyticsLog;
import via.statemachine.exceptions.IllegalEventInStateException;

/** The rider's trip state machine, as the application builds it, moves a ride through its states. */
@RunWith(RobolectricTestRunner.class)
public class RiderStateMachineTest {

    private static final LatLng HOME = new LatLng(40.7128, -74.0060);
    private static final LatLng WORK = new LatLng(40.7580, -73.9855);
    /**
     * Turning off FAIL_ON_UNKNOWN_PROPERTIES lets readValue accept JSON fields the target class
     * does not declare instead of throwing.
     */
    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * The same proposal text goes into both the proposal response and the offer, so both describe
     * proposal 11.
     */
    private static final String PROPOSAL = "{\"proposal_id\":11,\"proposal_uuid\":\"p-11\"}";
    /**
     * The boarded step reuses this ride with its status text swapped.
     */
    private static final String RIDE = "{\"ride_id\":21,\"status\":\"ACCEPTED\"}";

    private RiderStateMachine machine;

    @Before
    public void startFromMapLoading() {
        machine = RiderStateMachine.getInstance();
        machine.reset();
        // Cleared here so the error-history checks see only the errors of the current test.
        machine.getErrorHistory().clear();
        // The machine is the app's single instance: an origin edit screen another test left in its
        // history would be reused by the next one.
        machine.removeStateFromHistoryByClassType(EditOriginAddressState.class);
    }

    @Test
    public void mapReadyMovesFromLoadingToSettingTheOrigin() {
        // Checks that reset leaves the machine in the loading state that every path starts from.
        assertEquals(MapLoadingState.class, machine.getStateType());

        step(MapReadyEvent.class, HOME, OriginMapReadyAndMovingState.class);
    }

    @Test
    public void aRideGoesFromPickupAndDropoffThroughProposalsToBoardedAndFeedback() throws Exception {
        toRequestingAcceptance();

        // The accepted ride first waits for a heartbeat, and only the heartbeat carrying the same
        // ride moves it to AcceptedState.
        step(ProposalAcceptedResponseEvent.class, read("{\"ride_details\":" + RIDE + "}", AcceptProposalResponse.class),
                WaitingForAcceptedHBState.class);
        step(HbAcceptedEvent.class, read("{\"current_ride_details\":" + RIDE + "}", HeartBeatResponse.class),
                AcceptedState.class);
        // The replace turns {"ride_id":21,"status":"ACCEPTED"} into
        // {"ride_id":21,"status":"BOARDED"}.
        step(HbBoardedEvent.class, read("{\"current_ride_details\":" + RIDE.replace("ACCEPTED", "BOARDED") + "}",
                HeartBeatResponse.class), BoardedState.class);
        step(ShowRateYourRideDialogEvent.class, new RateYourRideDialogPayload(null, null),
                ShowingRateYourRideDialogState.class);
        // After the rating the machine returns to setting an origin, with no payload needed.
        step(OnRateRideSubmittedEvent.class, null, SetOriginAfterProposalState.class);
    }

    @Test
    public void outOfPermittedAreaShowsTheButtonThatEditsTheOrigin() {
        step(MapReadyEvent.class, HOME, OriginMapReadyAndMovingState.class);

        // An out-of-zone camera keeps the state and only changes its payload, which the lines
        // below read.
        step(CameraInZoneChangedEvent.class, new OutOfPermitted("Pick a spot in the zone"),
                OriginMapReadyAndMovingState.class);
        IdleStatePayload payload = (IdleStatePayload) machine.getState().getStatePayload();
        assertFalse(payload.isInZone());
        assertEquals("Pick a spot in the zone", payload.getOutOfZoneText());

        // The out-of-zone button leads from the map to editing the origin.
        step(ClickOriginOutOfZoneButtonEvent.class, null, EditOriginAddressState.class);
    }

    @Test
    public void aLinkWithoutPickupAndDropoffAfterTheMapLoadedShowsTheWrongLinkMessage() {
        step(MapReadyEvent.class, HOME, OriginMapReadyAndMovingState.class);

        // An empty link wrapper has no pickup or dropoff, so the state stays and the payload gains
        // an alert whose message must resolve to the wrong-link string.
        step(DeeplinkReceivedEvent.class, new DeeplinkPayload(new ProposalDeeplinkWrapper()),
                OriginMapReadyAndMovingState.class);
        IdleStatePayload payload = (IdleStatePayload) machine.getState().getStatePayload();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.deeplinking_wrong_link_msg),
                payload.getAlertDialogPayload().message(RuntimeEnvironment.getApplication().getResources()));
    }

    @Test
    public void backFromSettingTheOriginOnTheMapEditsTheOriginAndItsOutOfZoneButtonStillWorks() {
        step(MapReadyEvent.class, HOME, OriginMapReadyAndMovingState.class);
        step(ClickSetOnMapEvent.class, null, SetOnMapOriginState.class);
        // Back from setting the origin on the map opens the origin edit screen, not the previous
        // map state.
        step(ClickActivityBackButtonEvent.class, null, EditOriginAddressState.class);

        // Staying in the same state does not prove the event was handled: an illegal event also
        // leaves the state unchanged and is recorded, so the helper below also requires an empty
        // error history.
        step(ClickOriginOutOfZoneButtonEvent.class, null, EditOriginAddressState.class);
        assertEditingTheOriginWithoutErrors();
    }

    @Test
    public void dropoffSetBeforeThePickupAddressEditsTheOriginAndItsOutOfZoneButtonStillWorks() {
        step(MapReadyEvent.class, HOME, OriginMapReadyAndMovingState.class);
        // Without an origin address yet, setting a dropoff opens the origin edit screen; after an
        // address, the same event leads to SetOnMapDestinationSelectedState instead.
        step(ClickSetDestinationEvent.class, WORK, EditOriginAddressState.class);

        step(ClickOriginOutOfZoneButtonEvent.class, null, EditOriginAddressState.class);
        assertEditingTheOriginWithoutErrors();
        // The dropoff given before the origin edit is kept in the payload.
        assertEquals(WORK, ((IdleStatePayload) machine.getState().getStatePayload()).getDestinationLatLng());
    }

    @Test
    public void refusedProposalRequestShowsTheRefusal() {
        toRequestingProposals();

        step(GetProposalRideRefusedErrorEvent.class, new RideRequestRefused("Too close", "RideRequestRefused", "u", null),
                GetProposalRideRefusedErrorState.class);
    }

    @Test
    public void failedProposalRequestShowsItsMessage() {
        toRequestingProposals();

        // The API error's message must reach the alert dialog payload unchanged.
        step(GetProposalErrorEvent.class, new APIError("Server is down"), GetProposalErrorState.class);
        ProposalStatePayload payload = (ProposalStatePayload) machine.getState().getStatePayload();
        assertEquals("Server is down", payload.getCorePayload().getAlertDialogPayload()
                .message(RuntimeEnvironment.getApplication().getResources()));
    }

    @Test
    public void doubleBookingWhileAcceptingShowsTheDoubleBookingError() throws Exception {
        toRequestingAcceptance();

        step(AcceptProposalDoubleBookingErrorEvent.class,
                new DoubleBookingError("You already have a ride", "DoubleBookingError", "u", null),
                AcceptProposalDoubleBookingErrorState.class);
    }

    @Test
    public void anEventOutsideItsStatesLeavesTheStateAndIsRecorded() {
        // In MapLoadingState this event is illegal: the state must stay as it was, and the first
        // recorded error must be an IllegalEventInStateException.
        machine.dispatch(ProposalRequestSentEvent.class);

        assertEquals(MapLoadingState.class, machine.getStateType());
        assertTrue(machine.getErrorHistory().toString(),
                machine.getErrorHistory().get(0).getException() instanceof IllegalEventInStateException);
    }

    @Test
    public void eachButtonOfThePaymentNotSupportedAnnouncementLogsOneClickWithItsResult() {
        // Each button event must have exactly one analytics log, with the result "back" for the
        // negative button and "confirm" for the positive one.
        assertEquals(Collections.singletonList("back"),
                clickResults(new AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent()));
        assertEquals(Collections.singletonList("confirm"),
                clickResults(new AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent()));
    }

    /** The result that each analytics log the machine keeps for the event records. */
    private List<String> clickResults(via.statemachine.Event<?> event) {
        List<String> results = new ArrayList<>();
        // A fresh handler is built on each call, and its map is looked up by the event's class.
        for (EventAnalyticsLog log : new AutoEventAnalyticsHandler().getAnalyticsLogsMap().get(event.getClass())) {
            // Each log is filled from the machine's current state and the event, with an empty
            // extra map, before its "result" parameter is read.
            log.setStatesAndGenerateAnalyticsLogParams(machine.getState(), event, new HashMap<>());
            results.add(log.getParameters().get("result"));
        }
        return results;
    }

    /** Map ready at home with its address, dropoff set on the map at work and geocoded, proposals asked for. */
    private void toRequestingProposals() {
        step(MapReadyEvent.class, HOME, OriginMapReadyAndMovingState.class);
        // The origin address has to arrive before the dropoff, or setting the dropoff would open
        // the origin edit screen instead.
        step(OriginAddressResponseEvent.class, new AddressResult("1 Home St"), OriginMapReadyAndMovingState.class);
        step(ClickSetDestinationEvent.class, WORK, SetOnMapDestinationSelectedState.class);
        step(DestinationGeocodeAddressResponseEvent.class, new AddressResult("2 Work Ave"), SetDestinationState.class);
        // The destination being ready starts the proposal request; the payload then carries HOME
        // and WORK from the earlier steps.
        step(DestinationIsReadyForProposalEvent.class, null, RequestingProposalState.class);
        ProposalStatePayload payload = (ProposalStatePayload) machine.getState().getStatePayload();
        assertEquals(HOME, payload.getOriginLatLng());
        assertEquals(WORK, payload.getDestinationLatLng());
    }

    /** Proposals come back, the rider confirms the offer and the payment nonce arrives. */
    private void toRequestingAcceptance() throws Exception {
        toRequestingProposals();
        // The same offer object is passed to both the processed and the confirm events, so the
        // confirmed offer is the one just listed.
        RideProposalContainer offer = read("{\"proposal_type\":\"IMMEDIATE\",\"ride_supplier\":\"VIA\",\"proposal\":"
                + PROPOSAL + "}", RideProposalContainer.class);
        // A response holding one proposal and an empty proposals list is enough to move on to
        // processing.
        step(GetProposalResponseEvent.class, read("{\"proposal\":" + PROPOSAL + ",\"proposals\":[]}",
                ProposalResponse.class), ProcessingProposalResponseState.class);
        step(ProposalResponseProcessedEvent.class, offer, ProposalsListState.class);
        step(ClickConfirmProposalButtonEvent.class, offer, RequestingPaymentNonceState.class);
        // Any nonce moves the flow on to the acceptance request.
        step(PaymentNonceResponseEvent.class, read("{\"nonce\":\"n\"}", PaymentMethodNonce2.class),
                RequestingAcceptProposalState.class);
    }

    /** The origin edit screen holds its edit payload, and no event on the way failed. */
    private void assertEditingTheOriginWithoutErrors() {
        // The error history is the failure message, so a failed check shows which event went
        // wrong.
        assertTrue(machine.getErrorHistory().toString(), machine.getErrorHistory().isEmpty());
        assertTrue(machine.getState().getStatePayload() instanceof EditIdleAddressStatePayload);
    }

    private void step(Class<? extends via.statemachine.Event> event, Object payload,
                      Class<? extends State> expected) {
        machine.dispatch(event, payload);
        // The message names the event and lists the error history, so a wrong state shows both the
        // step and its cause.
        assertEquals(event.getSimpleName() + " " + machine.getErrorHistory(), expected, machine.getStateType());
    }

    private static <T> T read(String json, Class<T> type) throws Exception {
        // Jackson's checked parse exceptions pass to the caller as Exception, failing the test on
        // malformed JSON.
        return JSON.readValue(json, type);
    }
}
