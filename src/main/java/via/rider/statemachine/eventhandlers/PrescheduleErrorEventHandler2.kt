/*
 * Maps failures in the preschedule flow to dedicated error states and decides where each
 * acknowledgement leads. Response errors build an error state whose payload comes from
 * ProposalErrorEventHandler2.buildErrorPayload. OK clicks return through the base class's
 * restorePreviousIdleState, except that an InvalidTimeError leads to PrescheduleTimeslotsState.
 * Timeslot, timeslot-method and city lookup errors all share PrescheduleTimeslotsErrorState. The
 * payment nonce error either shows an alert-dialog state or, when the exception carries a cancel
 * request code, goes back to the proposals list through resolvePrescheduleState.
 */
package via.rider.statemachine.eventhandlers

import hall.georgia.R
import app.viewmodel.dialog.AlertDialogPayload
import via.rider.frontend.error.InvalidTimeError
import via.rider.model.payments.NonceCreationException
import via.rider.statemachine.events.GetCityErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleValidateErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.error.AcceptPrescheduleProposalErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleExtraPassengersErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PreschedulePaymentNonceErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleValidateErrorState
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
    events = [
        PlusOneTypesErrorEvent::class,
        PrescheduleTimeslotsResponseErrorEvent::class,
        PrescheduleTimeslotsMethodsResponseErrorEvent::class,
        ClickPrescheduleTimelotsErrorOkEvent::class,
        AcceptPrescheduleProposalResponseErrorEvent::class,
        ClickAcceptPrescheduleProposalErrorOkEvent::class,
        ClickAcceptPrescheduleValidateErrorOkEvent::class,
        PrescheduleValidateErrorEvent::class,
        GetCityErrorEvent::class,
        PreschedulePaymentNonceErrorEvent::class
    ]
)
internal class PrescheduleErrorEventHandler2(stateMachine: StateMachine) : BaseIdleEventHandler(stateMachine),
    PrescheduleErrorEventHandler {

    /**
     * Returns to the proposals list, and the current state must be a PrescheduleState or the cast
     * throws ClassCastException. If a PrescheduleProposalsListState is still in history, its
     * payload gets the current isProposalExpired flag and that class is rebuilt with it. Otherwise
     * a new list state is requested with reuse of the last state turned on.
     */
    private fun resolvePrescheduleState(state: State<*>): State<*> {
        val payload = ProposalErrorEventHandler2.payloadFromState(state as PrescheduleState<*>)
        val proposalsListState = stateMachine.getStateInHistoryByClassType(PrescheduleProposalsListState::class.java)
            as PrescheduleProposalsListState?
        val newState: State<*>
        if (proposalsListState != null) {
            // The history entry's payload must be a PrescheduleStatePayload for this cast. The
            // flag is written onto that same object, which is then handed to the rebuilt state.
            val listStatePayload = proposalsListState.payload as PrescheduleStatePayload
            listStatePayload.isProposalExpired = payload.isProposalExpired
            newState = buildState(proposalsListState.javaClass, proposalsListState.payload)
        } else {
            newState = stateMachine.buildState(
                State.builder(
                    PrescheduleProposalsListState::class.java
                ).setReuseLastState(true)
            )
        }

        return newState
    }

    override fun handleAcceptPrescheduleProposalResponseError(
        state: State<*>,
        event: AcceptPrescheduleProposalResponseErrorEvent
    ): State<*> {
        // Holds the accept failure until handleClickAcceptPrescheduleProposalErrorOk handles its
        // acknowledgement.
        return buildState(
            AcceptPrescheduleProposalErrorState::class.java,
            ProposalErrorEventHandler2.buildErrorPayload(state, event)
        )
    }

    override fun handleClickPrescheduleTimelotsErrorOk(
        state: State<*>,
        event: ClickPrescheduleTimelotsErrorOkEvent
    ): State<*> {
        // Acknowledging a timeslot error returns to whichever idle state the base class restores,
        // not to the proposals list.
        return restorePreviousIdleState(state)
    }

    override fun handlePlusOneTypesError(state: State<*>, event: PlusOneTypesErrorEvent): State<*> {
        return buildState(
            PrescheduleExtraPassengersErrorState::class.java,
            ProposalErrorEventHandler2.buildErrorPayload(state, event)
        )
    }

    override fun handlePrescheduleValidateError(
        state: State<*>,
        event: PrescheduleValidateErrorEvent
    ): State<*> {
        return buildState(
            PrescheduleValidateErrorState::class.java,
            ProposalErrorEventHandler2.buildErrorPayload(state, event)
        )
    }

    override fun handleClickAcceptPrescheduleValidateErrorOk(
        state: State<*>,
        event: ClickAcceptPrescheduleValidateErrorOkEvent
    ): State<*> {
        return restorePreviousIdleState(state)
    }

    override fun handleClickAcceptPrescheduleProposalErrorOk(
        state: State<*>,
        event: ClickAcceptPrescheduleProposalErrorOkEvent
    ): State<*> {
        val newState: State<*>
        // An InvalidTimeError sends the user to PrescheduleTimeslotsState. Any other payload, null
        // included, restores the previous idle state.
        if (event.payload is InvalidTimeError) {
            newState = buildState(PrescheduleTimeslotsState::class.java, true)
        } else
            newState = restorePreviousIdleState(state)

        return newState
    }

    override fun handlePrescheduleTimeslotsMethodsResponseError(
        state: State<*>,
        event: PrescheduleTimeslotsMethodsResponseErrorEvent
    ): State<*> {
        return buildState(
            PrescheduleTimeslotsErrorState::class.java,
            ProposalErrorEventHandler2.buildErrorPayload(state, event)
        )
    }

    override fun handlePrescheduleTimeslotsResponseError(
        state: State<*>,
        event: PrescheduleTimeslotsResponseErrorEvent
    ): State<*> {
        return buildState(
            PrescheduleTimeslotsErrorState::class.java,
            ProposalErrorEventHandler2.buildErrorPayload(state, event)
        )
    }

    override fun handlePreschedulePaymentNonceError(
        state: State<*>,
        event: PreschedulePaymentNonceErrorEvent
    ): State<*> {
        // A payload that is not a NonceCreationException becomes null here, so it is treated the
        // same as an exception without a code.
        val nonceException: NonceCreationException? = event.payload as? NonceCreationException
        val code = nonceException?.cancelRequestCode
        // For example, a NonceCreationException with cancelRequestCode set skips the dialog and
        // returns to the proposals list. With the code null, or with a different exception, the
        // dialog state is shown.
        return if (code == null) {
            // As in resolvePrescheduleState, this cast requires the current state to be a
            // PrescheduleState. The dialog is attached to that state's payload object before the
            // error state is built.
            val payload =
                ProposalErrorEventHandler2.payloadFromState(state as PrescheduleState<*>)

            val dialogBuilder = AlertDialogPayload.AlertDialogPayloadBuilder()
            dialogBuilder.setMessage(R.string.gpay_error_booking_generate_nonce)
            payload.alertDialogPayload = dialogBuilder.build()
            stateMachine.buildState(
                State.builder(PreschedulePaymentNonceErrorState::class.java).setPayload(payload)
            )
        } else {
            resolvePrescheduleState(state)
        }
    }

    override fun handleGetCityError(state: State<*>, event: GetCityErrorEvent): State<*> {
        // City lookup failures reuse the timeslots error state, with the error payload built from
        // this event.
        return buildState(
            PrescheduleTimeslotsErrorState::class.java,
            ProposalErrorEventHandler2.buildErrorPayload(state, event)
        )
    }
}
