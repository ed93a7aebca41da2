/*
 * Defines the response event for accepting a preschedule proposal, carrying a
 * PrescheduledRecurringRideResponse. It is supported in the regular accept-request state and in
 * the immediate accept-request state.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.statemachine.Event

class AcceptPrescheduleProposalResponseEvent :
        Event<PrescheduledRecurringRideResponse>() {

    /**
     * The upper bound Class<out RequestingAcceptPrescheduleProposalState> compiles only because
     * RequestingImmediateAcceptPrescheduleProposalState is a subtype of
     * RequestingAcceptPrescheduleProposalState.
     */
    override fun getSupportedCurrentStates(): List<Class<out RequestingAcceptPrescheduleProposalState>> {
        return mutableListOf(
                RequestingAcceptPrescheduleProposalState::class.java,
                RequestingImmediateAcceptPrescheduleProposalState::class.java
        )
    }

    /**
     * Narrowing the return type from Class<*> to the concrete response class is a covariant
     * override that Kotlin permits.
     */
    override fun getPayloadClassType(): Class<PrescheduledRecurringRideResponse> {
        return PrescheduledRecurringRideResponse::class.java
    }

}
