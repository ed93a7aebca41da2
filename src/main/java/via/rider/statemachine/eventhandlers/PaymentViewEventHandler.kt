/*
 * Turns payment-view and profile-switch events into the next state for the one state this handler
 * was built with. Most methods write a PaymentViewPayload, or an alert on error, into the shared
 * core payload and rebuild a state of the same class, so the screen stays where it is. The one
 * exception is a successful profile change while a proposal is shown, which moves to
 * RequestingProposalState with a rebook payload. The persona status written follows the switch:
 * PENDING from the switcher click, SENT once the request goes out, and SUCCESS or an error alert
 * on the response.
 */
package via.rider.statemachine.eventhandlers

import app.viewmodel.dialog.AlertDialogPayload
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.callbacks.CorePayloadProvider
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.statemachine.State
import via.statemachine.StateMachine

/**
 * Every method mutates the same payload object and hands it to the rebuilt state, so values set
 * earlier, such as an alert, stay set unless a later method overwrites them.
 */
class PaymentViewEventHandler(
    private val stateMachine: StateMachine,
    private val state: State<*>,
    private val payload: CorePayloadProvider,
) {

    /**
     * Picks the analytics screen from the state's type, so a SetDestinationState gives SetDropoff;
     * any other state gives null, which is stored in the PaymentViewPayload as is.
     */
    private fun accessFromScreen(state: State<*>?): AccessFromScreenEnum? {
        return when (state) {
            is SetOriginState -> AccessFromScreenEnum.SetPickup
            is SetDestinationState -> AccessFromScreenEnum.SetDropoff
            is ProposalState -> AccessFromScreenEnum.Proposal
            else -> null
        }
    }

    fun onChangePersonaError(event: ChangePersonaErrorEvent): State<*>{

        // Drops any payment-view payload first, so the rebuilt state carries only the error
        // message in its alert.
        payload.corePayload.paymentViewPayload = null
        payload.corePayload.alertDialogPayload =
                AlertDialogPayload.AlertDialogPayloadBuilder()
                    .setMessage(event.payload.message)
                    .build()

        // Builds a new state of the current state's own class, so the rider stays on the same
        // screen.
        return stateMachine.buildState(State.Builder<State<*>?>(state.javaClass).setPayload(payload))
    }

    fun onChangePersonaRequestSent(sent: ChangePersonaRequestSent?): State<*>{

        payload.corePayload.paymentViewPayload =
                PaymentViewPayload(
                    accessFromScreen(state),
                    PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
                    PaymentViewPayload.PersonaChangeStatus.SENT,
                )

        return stateMachine.buildState(State.Builder<State<*>?>(state.javaClass).setPayload(payload))
    }

    /**
     * The persona status stays null because opening payment involves no profile change.
     */
    fun onPaymentMethodClicked(event: PaymentMethodClickedEvent?): State<*>{
        payload.corePayload.paymentViewPayload =
                PaymentViewPayload(
                    accessFromScreen(state),
                    PaymentViewPayload.PaymentViewAction.OPEN_PAYMENT,
                    null,
                )

        return stateMachine.buildState(State.Builder<State<*>?>(state.javaClass).setPayload(payload))
    }

    fun onPersonaChangeResponse(event: PersonaChangeResponseEvent?): State<*>{
        // A proposal is the only state whose class changes on success; every other state is
        // rebuilt in place.
        return if (state is ProposalState) {
            // A proposal is already shown: request it again for the new profile
            val payload = ProposalEventHandler3.resolveProposalPayload(state, stateMachine).apply {
                setIsRebook(true)
                corePayload.paymentViewPayload =
                    PaymentViewPayload(
                        accessFromScreen(state),
                        PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
                        PaymentViewPayload.PersonaChangeStatus.SUCCESS,
                    )
            }

            stateMachine.buildState(
                    State.builder<RequestingProposalState<*>>(
                            RequestingProposalState::class.java,
                        )
                        .setPayload(payload)
                )
        } else {
            // Outside a proposal, only the status is updated on the shared payload.
            payload.corePayload.paymentViewPayload =
                    PaymentViewPayload(
                        accessFromScreen(state),
                        PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
                        PaymentViewPayload.PersonaChangeStatus.SUCCESS,
                    )
            stateMachine.buildState(
                State.Builder<State<*>?>(
                        state.javaClass,
                    )
                    .setPayload(payload)
            )
        }
    }

    fun onProfileSwitcherClicked(event: ProfileSwitcherClickedEvent?): State<*>{
        payload.corePayload.paymentViewPayload =
                PaymentViewPayload(
                    accessFromScreen(state),
                    PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
                    PaymentViewPayload.PersonaChangeStatus.PENDING,
                )

        return stateMachine.buildState(State.Builder<State<*>?>(state.javaClass).setPayload(payload))
    }

}
