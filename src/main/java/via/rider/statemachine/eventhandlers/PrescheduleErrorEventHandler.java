/*
 * Declares ten State-returning callbacks, one for each preschedule error or error-acknowledgement
 * event type; each takes the current State and one typed event.
 * PrescheduleErrorEventRouter.dispatch first calls verifyRequiredState, inherited through
 * IEventHandler, and then picks one of these methods by the event's exact runtime class. Its
 * errorEventClasses lists the same ten event types.
 */
package via.rider.statemachine.eventhandlers;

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
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Through PrescheduleErrorEventRouter.dispatch, an implementation is reached only on an exact
 * class match, so an instance of an event subclass gets null back from dispatch instead of a call
 * here.
 */
public interface PrescheduleErrorEventHandler extends IEventHandler {
    State handleAcceptPrescheduleProposalResponseError(State riderStatus, AcceptPrescheduleProposalResponseErrorEvent event);

    State handleClickPrescheduleTimelotsErrorOk(State riderStatus, ClickPrescheduleTimelotsErrorOkEvent event);

    State handlePlusOneTypesError(State riderStatus, PlusOneTypesErrorEvent event);

    State handlePrescheduleValidateError(State riderStatus, PrescheduleValidateErrorEvent event);

    State handleClickAcceptPrescheduleProposalErrorOk(State riderStatus, ClickAcceptPrescheduleProposalErrorOkEvent event);

    State handlePrescheduleTimeslotsMethodsResponseError(State riderStatus, PrescheduleTimeslotsMethodsResponseErrorEvent event);

    State handleClickAcceptPrescheduleValidateErrorOk(State riderStatus, ClickAcceptPrescheduleValidateErrorOkEvent event);

    State handlePrescheduleTimeslotsResponseError(State riderStatus, PrescheduleTimeslotsResponseErrorEvent event);

    State handlePreschedulePaymentNonceError(State riderStatus, PreschedulePaymentNonceErrorEvent event);

    /**
     * GetCityErrorEvent is imported from the general events package rather than a preschedule one,
     * yet dispatch and errorEventClasses treat it like the other nine.
     */
    State handleGetCityError(State riderStatus, GetCityErrorEvent event);
}
