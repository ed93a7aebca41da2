/*
 * Connects untyped Event objects to the typed callbacks of PrescheduleErrorEventHandler.
 * errorEventClasses returns the ten event classes that the handler covers, in the order dispatch
 * tests them. dispatch checks the handler's required state, then tests the event's runtime class
 * against each class in turn and calls the matching method with the cast event.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.GetCityErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleValidateErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Declared final with only static methods, so callers use it by class name and no subclass can add
 * routes.
 */
public final class PrescheduleErrorEventRouter {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException; every class in it has a branch in dispatch.
     */
    public static List errorEventClasses(PrescheduleErrorEventHandler handler) {
        return Arrays.asList(
                PlusOneTypesErrorEvent.class,
                PrescheduleTimeslotsResponseErrorEvent.class,
                PrescheduleTimeslotsMethodsResponseErrorEvent.class,
                ClickPrescheduleTimelotsErrorOkEvent.class,
                AcceptPrescheduleProposalResponseErrorEvent.class,
                ClickAcceptPrescheduleProposalErrorOkEvent.class,
                ClickAcceptPrescheduleValidateErrorOkEvent.class,
                PrescheduleValidateErrorEvent.class,
                GetCityErrorEvent.class,
                PreschedulePaymentNonceErrorEvent.class
        );
    }

    // Routes the event to the handler method for its exact class; unknown events yield null.
    public static State dispatch(PrescheduleErrorEventHandler handler, State riderStatus, Event event) {
        // Runs before any class test, so it sees every event, including ones that no branch
        // matches; if it throws, no handler method runs. A null handler fails here with
        // NullPointerException.
        handler.verifyRequiredState(riderStatus, event);
        // Uses equals on Class objects, not instanceof, so each cast cannot fail. Example: a
        // PrescheduleValidateErrorEvent fails the first seven tests, matches the eighth and
        // returns what handlePrescheduleValidateError returns. A null event throws
        // NullPointerException at getClass unless verifyRequiredState threw first.
        return PlusOneTypesErrorEvent.class.equals(event.getClass()) ? handler.handlePlusOneTypesError(riderStatus, (PlusOneTypesErrorEvent) event)
                : PrescheduleTimeslotsResponseErrorEvent.class.equals(event.getClass()) ? handler.handlePrescheduleTimeslotsResponseError(riderStatus, (PrescheduleTimeslotsResponseErrorEvent) event)
                : PrescheduleTimeslotsMethodsResponseErrorEvent.class.equals(event.getClass()) ? handler.handlePrescheduleTimeslotsMethodsResponseError(riderStatus, (PrescheduleTimeslotsMethodsResponseErrorEvent) event)
                : ClickPrescheduleTimelotsErrorOkEvent.class.equals(event.getClass()) ? handler.handleClickPrescheduleTimelotsErrorOk(riderStatus, (ClickPrescheduleTimelotsErrorOkEvent) event)
                : AcceptPrescheduleProposalResponseErrorEvent.class.equals(event.getClass()) ? handler.handleAcceptPrescheduleProposalResponseError(riderStatus, (AcceptPrescheduleProposalResponseErrorEvent) event)
                : ClickAcceptPrescheduleProposalErrorOkEvent.class.equals(event.getClass()) ? handler.handleClickAcceptPrescheduleProposalErrorOk(riderStatus, (ClickAcceptPrescheduleProposalErrorOkEvent) event)
                : ClickAcceptPrescheduleValidateErrorOkEvent.class.equals(event.getClass()) ? handler.handleClickAcceptPrescheduleValidateErrorOk(riderStatus, (ClickAcceptPrescheduleValidateErrorOkEvent) event)
                : PrescheduleValidateErrorEvent.class.equals(event.getClass()) ? handler.handlePrescheduleValidateError(riderStatus, (PrescheduleValidateErrorEvent) event)
                : GetCityErrorEvent.class.equals(event.getClass()) ? handler.handleGetCityError(riderStatus, (GetCityErrorEvent) event)
                : PreschedulePaymentNonceErrorEvent.class.equals(event.getClass()) ? handler.handlePreschedulePaymentNonceError(riderStatus, (PreschedulePaymentNonceErrorEvent) event)
                : null;
    }
}
