/*
 * Maps preschedule-flow events onto PrescheduleEventHandler methods. getHandledEventClasses
 * reports the 36 event classes this covers. dispatchEvent first calls the handler's
 * verifyRequiredState, then walks an if-else chain that compares the event's runtime class with
 * those same classes in the same order, and on a match casts the event and calls the matching
 * handler method. The handler's State is returned as it is; an event of any other class, including
 * a subclass of a listed one, gets null. The class keeps no fields, so all data arrives through
 * the parameters.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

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
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The class is final and has only static members, so it is used through its class name and cannot
 * be extended.
 */
public final class PrescheduleEventRouter {

    /**
     * Returns the same 36 classes, in the same order, that dispatchEvent tests. The list and the
     * chain must stay in step: a class listed here but lacking a branch below would be reported as
     * handled, yet dispatchEvent would return null for it. The result is a raw List, built fresh
     * on each call.
     */
    public static List getHandledEventClasses(PrescheduleEventHandler handler) {
        // Arrays.asList returns a fixed-size list backed by a new array. Callers can read elements
        // or set them, but adding or removing an element throws UnsupportedOperationException.
        return Arrays.asList(
                ClickEditScheduleEvent.class,
                PrescheduleTimeslotsResponseEvent.class,
                PrescheduleTimeslotsMethodsResponseEvent.class,
                GetCityResponseEvent.class,
                FlowTrackerNextStepEvent.class,
                FlowTrackerPreviousStepEvent.class,
                ValidatePrescheduledRideRequestSentEvent.class,
                ValidatePreschedulesRideResponseEvent.class,
                ValidatePrescheduledRideResponseProcessedEvent.class,
                PrescheduleExtraPassengersResponseEvent.class,
                TravelReasonErrorEvent.class,
                PrescheduleTravelReasonResponseEvent.class,
                ClickConfirmProposalButtonEvent.class,
                AcceptPrescheduleProposalResponseEvent.class,
                ClickCancelPrescheduleProposalButtonEvent.class,
                ClickPrescheduleConfirmationDoneEvent.class,
                ClickBookReturnEvent.class,
                ClickActivityBackButtonEvent.class,
                SearchingForDriverScreenOpenFinishedEvent.class,
                SearchingForDriverScreenOpenEvent.class,
                SetTimeSlotsButtonClickEvent.class,
                PreschedulePaymentNonceResponseEvent.class,
                PrescheduleProposalZoomTimerFinishedEvent.class,
                SearchingForDriverCancelProposalEvent.class,
                OnPrescheduleMultiLegClosedEvent.class,
                OnPrescheduleMultiLegCloseProposalEvent.class,
                OnPrescheduleMultiLegAcceptProposalEvent.class,
                OnPrescheduleMultiLegRequestProposalEvent.class,
                OnPrescheduleMultiLegResetToDestinationEvent.class,
                ClickPrescheduleBusStationDialogPositiveButtonEvent.class,
                ClickPrescheduleBusStationDialogNegativeButtonEvent.class,
                OnTimeSlotsProposalExpiredEvent.class,
                OnConfirmCancelPrescheduledProposalStateExpiredEvent.class,
                LegacyResetDropoffEvent.class,
                LegacyResetPickupEvent.class,
                HbSearchingForDriverEvent.class
        );
    }

    /**
     * Routes the event to the handler method for its exact class; returns null for any other event class.
     */
    public static State dispatchEvent(PrescheduleEventHandler handler, State state, Event event) {
        // This call runs before any class test, so it sees every event, including ones that end up
        // returning null. If it throws, no handler method is called. A null event that gets past
        // it fails with NullPointerException at the first getClass call below.
        handler.verifyRequiredState(state, event);
        // Calling equals on Class objects is an exact-type test, unlike instanceof, so a subclass
        // of ClickEditScheduleEvent fails every branch. That exactness also means no cast in this
        // chain can fail.
        if (ClickEditScheduleEvent.class.equals(event.getClass())) {
            return handler.handleClickEditSchedule(state, (ClickEditScheduleEvent) event);
        } else if (PrescheduleTimeslotsResponseEvent.class.equals(event.getClass())) {
            return handler.handlePrescheduleTimeslotsResponse(state, (PrescheduleTimeslotsResponseEvent) event);
        } else if (PrescheduleTimeslotsMethodsResponseEvent.class.equals(event.getClass())) {
            // Each branch names the same class in its test and in its cast. If a copied branch
            // changes only one of them, the cast throws ClassCastException for the event that
            // passed the test.
            return handler.handlePrescheduleTimeslotsMethodsResponse(state, (PrescheduleTimeslotsMethodsResponseEvent) event);
        } else if (GetCityResponseEvent.class.equals(event.getClass())) {
            return handler.handleGetCityResponse(state, (GetCityResponseEvent) event);
        } else if (FlowTrackerNextStepEvent.class.equals(event.getClass())) {
            return handler.handleFlowTrackerNextStep(state, (FlowTrackerNextStepEvent) event);
        } else if (FlowTrackerPreviousStepEvent.class.equals(event.getClass())) {
            return handler.handleFlowTrackerPreviousStep(state, (FlowTrackerPreviousStepEvent) event);
        } else if (ValidatePrescheduledRideRequestSentEvent.class.equals(event.getClass())) {
            // The three validate events (request sent, response, response processed) sit together
            // in the chain. Each is matched by its own class, so their relative order only affects
            // how many comparisons run.
            return handler.handleValidatePrescheduledRideRequestSent(state, (ValidatePrescheduledRideRequestSentEvent) event);
        } else if (ValidatePreschedulesRideResponseEvent.class.equals(event.getClass())) {
            return handler.handleValidatePreschedulesRideResponse(state, (ValidatePreschedulesRideResponseEvent) event);
        } else if (ValidatePrescheduledRideResponseProcessedEvent.class.equals(event.getClass())) {
            return handler.handleValidatePrescheduledRideResponseProcessed(state, (ValidatePrescheduledRideResponseProcessedEvent) event);
        } else if (PrescheduleExtraPassengersResponseEvent.class.equals(event.getClass())) {
            return handler.handlePrescheduleExtraPassengersResponse(state, (PrescheduleExtraPassengersResponseEvent) event);
        } else if (TravelReasonErrorEvent.class.equals(event.getClass())) {
            // TravelReasonErrorEvent is tested before PrescheduleTravelReasonResponseEvent.
            // Because the tests are exact and all 36 classes differ, moving branches changes only
            // how many comparisons run, not which method is chosen.
            return handler.handleTravelReasonError(state, (TravelReasonErrorEvent) event);
        } else if (PrescheduleTravelReasonResponseEvent.class.equals(event.getClass())) {
            return handler.handlePrescheduleTravelReasonResponse(state, (PrescheduleTravelReasonResponseEvent) event);
        } else if (ClickConfirmProposalButtonEvent.class.equals(event.getClass())) {
            return handler.handleClickConfirmProposalButton(state, (ClickConfirmProposalButtonEvent) event);
        } else if (AcceptPrescheduleProposalResponseEvent.class.equals(event.getClass())) {
            return handler.handleAcceptPrescheduleProposalResponse(state, (AcceptPrescheduleProposalResponseEvent) event);
        } else if (ClickCancelPrescheduleProposalButtonEvent.class.equals(event.getClass())) {
            return handler.handleClickCancelPrescheduleProposalButton(state, (ClickCancelPrescheduleProposalButtonEvent) event);
        } else if (ClickPrescheduleConfirmationDoneEvent.class.equals(event.getClass())) {
            return handler.handleClickPrescheduleConfirmationDone(state, (ClickPrescheduleConfirmationDoneEvent) event);
        } else if (ClickBookReturnEvent.class.equals(event.getClass())) {
            // Example: a ClickBookReturnEvent fails the 16 earlier tests and matches here as the
            // 17th, so handleClickBookReturn receives it after 17 class comparisons.
            return handler.handleClickBookReturn(state, (ClickBookReturnEvent) event);
        } else if (ClickActivityBackButtonEvent.class.equals(event.getClass())) {
            // Events from outside the preschedule package, such as this activity event and
            // GetCityResponseEvent, are dispatched exactly like the rest.
            return handler.handleClickActivityBackButton(state, (ClickActivityBackButtonEvent) event);
        } else if (SearchingForDriverScreenOpenFinishedEvent.class.equals(event.getClass())) {
            return handler.handleSearchingForDriverScreenOpenFinished(state, (SearchingForDriverScreenOpenFinishedEvent) event);
        } else if (SearchingForDriverScreenOpenEvent.class.equals(event.getClass())) {
            return handler.handleSearchingForDriverScreenOpen(state, (SearchingForDriverScreenOpenEvent) event);
        } else if (SetTimeSlotsButtonClickEvent.class.equals(event.getClass())) {
            return handler.handleSetTimeSlotsButtonClick(state, (SetTimeSlotsButtonClickEvent) event);
        } else if (PreschedulePaymentNonceResponseEvent.class.equals(event.getClass())) {
            return handler.handlePreschedulePaymentNonceResponse(state, (PreschedulePaymentNonceResponseEvent) event);
        } else if (PrescheduleProposalZoomTimerFinishedEvent.class.equals(event.getClass())) {
            return handler.handlePrescheduleProposalZoomTimerFinished(state, (PrescheduleProposalZoomTimerFinishedEvent) event);
        } else if (SearchingForDriverCancelProposalEvent.class.equals(event.getClass())) {
            return handler.handleSearchingForDriverCancelProposal(state, (SearchingForDriverCancelProposalEvent) event);
        } else if (OnPrescheduleMultiLegClosedEvent.class.equals(event.getClass())) {
            // The closed event and the close-proposal event that follows are separate classes with
            // separate methods. Exact matching keeps either one from reaching the other's handler.
            return handler.handleOnPrescheduleMultiLegClosed(state, (OnPrescheduleMultiLegClosedEvent) event);
        } else if (OnPrescheduleMultiLegCloseProposalEvent.class.equals(event.getClass())) {
            return handler.handleOnPrescheduleMultiLegCloseProposal(state, (OnPrescheduleMultiLegCloseProposalEvent) event);
        } else if (OnPrescheduleMultiLegAcceptProposalEvent.class.equals(event.getClass())) {
            return handler.handleOnPrescheduleMultiLegAcceptProposal(state, (OnPrescheduleMultiLegAcceptProposalEvent) event);
        } else if (OnPrescheduleMultiLegRequestProposalEvent.class.equals(event.getClass())) {
            return handler.handleOnPrescheduleMultiLegRequestProposal(state, (OnPrescheduleMultiLegRequestProposalEvent) event);
        } else if (OnPrescheduleMultiLegResetToDestinationEvent.class.equals(event.getClass())) {
            return handler.handleOnPrescheduleMultiLegResetToDestination(state, (OnPrescheduleMultiLegResetToDestinationEvent) event);
        } else if (ClickPrescheduleBusStationDialogPositiveButtonEvent.class.equals(event.getClass())) {
            return handler.handleClickPrescheduleBusStationDialogPositiveButton(state, (ClickPrescheduleBusStationDialogPositiveButtonEvent) event);
        } else if (ClickPrescheduleBusStationDialogNegativeButtonEvent.class.equals(event.getClass())) {
            return handler.handleClickPrescheduleBusStationDialogNegativeButton(state, (ClickPrescheduleBusStationDialogNegativeButtonEvent) event);
        } else if (OnTimeSlotsProposalExpiredEvent.class.equals(event.getClass())) {
            // Handler method names do not always copy the event class name. This branch maps
            // OnTimeSlotsProposalExpiredEvent to handleTimeSlotsProposalExpired, and the next
            // branch drops "On" as well.
            return handler.handleTimeSlotsProposalExpired(state, (OnTimeSlotsProposalExpiredEvent) event);
        } else if (OnConfirmCancelPrescheduledProposalStateExpiredEvent.class.equals(event.getClass())) {
            return handler.handleConfirmCancelPrescheduledProposalStateExpired(state, (OnConfirmCancelPrescheduledProposalStateExpiredEvent) event);
        } else if (LegacyResetDropoffEvent.class.equals(event.getClass())) {
            // The two legacy reset events and the legacy searching-for-driver event come last in
            // the chain. That puts them behind all the preschedule-package classes in comparison
            // cost.
            return handler.handleLegacyResetDropoff(state, (LegacyResetDropoffEvent) event);
        } else if (LegacyResetPickupEvent.class.equals(event.getClass())) {
            return handler.handleLegacyResetPickup(state, (LegacyResetPickupEvent) event);
        } else if (HbSearchingForDriverEvent.class.equals(event.getClass())) {
            // This is the last of the 36 tests. An HbSearchingForDriverEvent matches here after 35
            // failed comparisons, the most any handled event pays.
            return handler.handleHbSearchingForDriver(state, (HbSearchingForDriverEvent) event);
        }
        // Reached when the event's class equals none of the 36, and only after all 36 comparisons
        // have run. No exception is raised, so this null is the only sign to the caller that the
        // event was not routed.
        return null;
    }
}
