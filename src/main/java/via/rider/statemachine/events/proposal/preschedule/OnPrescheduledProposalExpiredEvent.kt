package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.statemachine.states.proposal.error.AcceptProposalErrorState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.statemachine.Event
import via.statemachine.State

/**
 * Defines the open base event for prescheduled proposal expiry, which carries a
 * RideProposalContainer.
 */
open class OnPrescheduledProposalExpiredEvent : Event<RideProposalContainer>() {

    /**
     * The two expired-button subclasses in this package inherit this exclusion of
     * AcceptProposalErrorState, while each one replaces the supported-state list.
     */
    override fun getExcludedCurrentStates(): List<Class<out State<*>>> =
        listOf(AcceptProposalErrorState::class.java)

    override fun getPayloadClassType(): Class<*> {
        return RideProposalContainer::class.java
    }

    /**
     * The supported list holds only PrescheduleProposalsListState, and both subclasses override
     * this method.
     */
    override fun getSupportedCurrentStates(): List<Class<out State<*>>> {
        return listOf(PrescheduleProposalsListState::class.java)
    }
}
