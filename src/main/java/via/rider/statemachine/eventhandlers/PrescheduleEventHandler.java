/*
 * Defines what an implementer of the preschedule flow must supply: one method for each of 36 event
 * classes. Each method takes the current State and the event, already cast to its exact type, and
 * returns a State. PrescheduleEventRouter.dispatchEvent chooses which method runs by matching the
 * event's runtime class, and hands the returned State straight back to its own caller. The router
 * also calls verifyRequiredState on the same handler object before any of these methods; that
 * method is not declared here, so it comes through IEventHandler. Adding an event means adding a
 * method here, adding its class to the router's list and adding a branch to its dispatch chain.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.GetCityResponseEvent;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.legacy.HbSearchingForDriverEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.OnConfirmCancelPrescheduledProposalStateExpiredEvent;
import via.rider.statemachine.events.proposal.OnTimeSlotsProposalExpiredEvent;
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent;
import via.rider.statemachine.events.proposal.ValidatePrescheduledRideRequestSentEvent;
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogNegativeButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogPositiveButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleConfirmationDoneEvent;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegAcceptProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegCloseProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegClosedEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegRequestProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegResetToDestinationEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleExtraPassengersResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.PreschedulePaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleProposalZoomTimerFinishedEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTravelReasonResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverCancelProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenFinishedEvent;
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent;
import via.rider.statemachine.events.proposal.preschedule.error.TravelReasonErrorEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Handler methods for the preschedule flow events, one per event class.
 * @see via.rider.statemachine.eventhandlers.PrescheduleEventRouter
 */
public interface PrescheduleEventHandler extends IEventHandler {
    /**
     * The router only calls this method for an event whose class is exactly
     * SetTimeSlotsButtonClickEvent. An instance of a subclass falls through the router's chain and
     * never arrives, so implementations need no instanceof checks. The same holds for every method
     * below.
     */
    State handleSetTimeSlotsButtonClick(State state, SetTimeSlotsButtonClickEvent event);
    State handleAcceptPrescheduleProposalResponse(State state, AcceptPrescheduleProposalResponseEvent event);
    /**
     * The method name drops the "On" prefix of OnTimeSlotsProposalExpiredEvent, unlike the
     * multi-leg handlers, so look up a method by its event type rather than by its name.
     */
    State handleTimeSlotsProposalExpired(State state, OnTimeSlotsProposalExpiredEvent event);
    /**
     * Follows the same naming pattern: the event class is
     * OnConfirmCancelPrescheduledProposalStateExpiredEvent, but the method omits "On".
     */
    State handleConfirmCancelPrescheduledProposalStateExpired(State state, OnConfirmCancelPrescheduledProposalStateExpiredEvent event);
    State handlePrescheduleProposalZoomTimerFinished(State state, PrescheduleProposalZoomTimerFinishedEvent event);
    State handlePrescheduleTravelReasonResponse(State state, PrescheduleTravelReasonResponseEvent event);
    /**
     * This is one of three separate validate events: handleValidatePrescheduledRideRequestSent
     * takes the request-sent event, handleValidatePreschedulesRideResponse takes the response, and
     * this method takes the response-processed event. Each has its own class, so the router never
     * confuses them.
     */
    State handleValidatePrescheduledRideResponseProcessed(State state, ValidatePrescheduledRideResponseProcessedEvent event);
    /**
     * OnPrescheduleMultiLegCloseProposalEvent and OnPrescheduleMultiLegClosedEvent are different
     * classes with different methods. The router checks the closed event first, but exact class
     * matching keeps the two apart.
     */
    State handleOnPrescheduleMultiLegCloseProposal(State state, OnPrescheduleMultiLegCloseProposalEvent event);
    State handleSearchingForDriverScreenOpenFinished(State state, SearchingForDriverScreenOpenFinishedEvent event);
    State handleSearchingForDriverCancelProposal(State state, SearchingForDriverCancelProposalEvent event);
    State handleValidatePreschedulesRideResponse(State state, ValidatePreschedulesRideResponseEvent event);
    State handleValidatePrescheduledRideRequestSent(State state, ValidatePrescheduledRideRequestSentEvent event);
    State handleOnPrescheduleMultiLegAcceptProposal(State state, OnPrescheduleMultiLegAcceptProposalEvent event);
    State handlePrescheduleTimeslotsMethodsResponse(State state, PrescheduleTimeslotsMethodsResponseEvent event);
    State handleFlowTrackerNextStep(State state, FlowTrackerNextStepEvent event);
    /**
     * GetCityResponseEvent comes from the general events package rather than the preschedule one.
     * It is still in the router's handled list, so every implementation must give a State for it.
     */
    State handleGetCityResponse(State state, GetCityResponseEvent event);
    State handlePrescheduleExtraPassengersResponse(State state, PrescheduleExtraPassengersResponseEvent event);
    State handleClickActivityBackButton(State state,ClickActivityBackButtonEvent event);
    /**
     * The pickup and dropoff resets and handleHbSearchingForDriver take events from the legacy
     * package. They are routed exactly like the preschedule events.
     */
    State handleLegacyResetPickup(State state,LegacyResetPickupEvent event);
    State handleLegacyResetDropoff(State state, LegacyResetDropoffEvent event);
    State handleClickCancelPrescheduleProposalButton(State state, ClickCancelPrescheduleProposalButtonEvent event);
    State handleFlowTrackerPreviousStep(State state, FlowTrackerPreviousStepEvent event);
    State handleClickBookReturn(State state,ClickBookReturnEvent event);
    State handleOnPrescheduleMultiLegClosed(State state, OnPrescheduleMultiLegClosedEvent event);
    State handleClickConfirmProposalButton(State state, ClickConfirmProposalButtonEvent event);
    State handleHbSearchingForDriver(State state, HbSearchingForDriverEvent event);
    State handleOnPrescheduleMultiLegResetToDestination(State state, OnPrescheduleMultiLegResetToDestinationEvent event);
    State handleClickPrescheduleConfirmationDone(State state,ClickPrescheduleConfirmationDoneEvent event);
    State handleOnPrescheduleMultiLegRequestProposal(State state, OnPrescheduleMultiLegRequestProposalEvent event);
    State handleClickPrescheduleBusStationDialogNegativeButton(State state,ClickPrescheduleBusStationDialogNegativeButtonEvent event);
    State handlePreschedulePaymentNonceResponse(State state, PreschedulePaymentNonceResponseEvent event);
    State handleSearchingForDriverScreenOpen(State state, SearchingForDriverScreenOpenEvent event);
    State handleClickEditSchedule(State state, ClickEditScheduleEvent event);
    State handlePrescheduleTimeslotsResponse(State state, PrescheduleTimeslotsResponseEvent event);
    State handleClickPrescheduleBusStationDialogPositiveButton(State state,ClickPrescheduleBusStationDialogPositiveButtonEvent event);
    /**
     * TravelReasonErrorEvent comes from the error subpackage. The router tests it just before
     * PrescheduleTravelReasonResponseEvent, but the two are distinct classes, so that order does
     * not decide which method runs.
     */
    State handleTravelReasonError(State state, TravelReasonErrorEvent event);
}
