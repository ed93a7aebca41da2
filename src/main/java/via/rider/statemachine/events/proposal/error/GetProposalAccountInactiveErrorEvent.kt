/*
 * Defines an open error event carrying an AccountInactiveError. Its supported list holds only the
 * root State class, and subclasses may override that list.
 */
package via.rider.statemachine.events.proposal.error

import via.rider.frontend.error.AccountInactiveError
import via.statemachine.Event
import via.statemachine.State

open class GetProposalAccountInactiveErrorEvent : Event<AccountInactiveError>() {

    override fun getPayloadClassType(): Class<*> {
        return AccountInactiveError::class.java
    }

    override fun getSupportedCurrentStates(): List<Class<State<*>>> {
        return arrayListOf(State::class.java)
    }
}
