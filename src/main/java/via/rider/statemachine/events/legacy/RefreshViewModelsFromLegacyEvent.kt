/*
 * Declares an event of the same shape as the persona-change event: it takes an Any payload, and
 * the root State class is its only supported state.
 */
package via.rider.statemachine.events.legacy

import via.statemachine.Event
import via.statemachine.State

class RefreshViewModelsFromLegacyEvent: Event<Any>() {

    override fun getSupportedCurrentStates(): MutableList<Class<State<*>>> {
        return arrayListOf(State::class.java)
    }

    override fun getPayloadClassType(): Class<*> {
        return Any::class.java
    }
}
