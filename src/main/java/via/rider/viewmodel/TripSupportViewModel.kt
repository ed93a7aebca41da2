/*
 * Decides whether the trip support button is shown for the current state. A state-type match from
 * resolveProtectedMatchOrDefault is combined with the help-support flag of the state's core
 * payload, so the button hides while help support actions are visible. Both checks read the
 * inherited state when the getter is called.
 */
package via.rider.viewmodel

import android.app.Application
import app.viewmodel.BaseViewModel
import via.rider.callbacks.CorePayloadProvider
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.LegacyState
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState
import via.rider.statemachine.states.feedback.RideFeedbackState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState
import via.rider.statemachine.states.proposal.error.GetProposalErrorState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.statemachine.State

class TripSupportViewModel(application: Application) :
    BaseRiderViewModel<BaseRiderTripState<*>>(application) {
    val tripSupportButtonVisibility: Boolean
        get() {
            // TrueStateMatcher ignores the state's contents, so the result depends only on whether
            // resolveProtectedMatchOrDefault matches the current state against the two listed
            // groups of types. False is the fallback.
            val result: Boolean =
                resolveProtectedMatchOrDefault(
                    listOf(
                        IdleState::class.java,
                        ProposalState::class.java,
                        LegacyState::class.java
                    ),
                    listOf(
                        RequestingProposalState::class.java,
                        SetOriginAfterProposalState::class.java,
                        SetDestinationAfterProposalState::class.java,
                        GetProposalErrorState::class.java,
                        ProposalsListState::class.java,
                        PrescheduleProposalsListState::class.java,
                        RideFeedbackState::class.java,
                        WaitingForAcceptedHBState::class.java,
                        RequestingProposalPricingBreakdownResponseState::class.java,
                        ProposalPricingBreakdownState::class.java
                    ),
                    TrueStateMatcher, false
                )
            // Example: a matched state with help support actions visible gives true && !true =
            // false, which hides the button.
            val visible = result && !isHelpSupportVisibleForPayload
            logger.debug(
                "getTripSupportButtonVisibility visibleBySate: "
                        + result + ", visible: " + visible + " , state: " + currentState
            )
            return visible
        }

    private val isHelpSupportVisibleForPayload: Boolean
        get() {
            // A null state, or a payload that does not implement CorePayloadProvider, counts as
            // help support not visible. The button then depends on the state match alone.
            val baseTripState: BaseRiderTripState<*>? = state
            if (baseTripState != null) {
                val payloadObj: Any? = baseTripState.payload
                if (payloadObj is CorePayloadProvider) {
                    val corePayloadProvider: CorePayloadProvider = payloadObj as CorePayloadProvider
                    return corePayloadProvider.corePayload.isHelpSupportActionsVisible()
                }
            }
            return false
        }

    /**
     * Returns true for any state, null included, so it works as a pure presence test.
     */
    private object TrueStateMatcher : BaseViewModel.StateMapper<State<*>, Boolean> {
        override fun apply(state: State<*>?): Boolean {
            return true
        }

    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(TripSupportViewModel::class.java)
    }
}
