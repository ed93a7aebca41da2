/*
 * Defines the event logged for EditDestinationAddressState: the fixed name "do_address_bar_click",
 * the mParticle Other type and no parameters. No override reads either state argument, so every
 * logged event is identical.
 */
package via.rider.statemachine.analytics.stateevents.idleevents

import com.mparticle.MParticle
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = [EditDestinationAddressState::class])
class EditDestinationAddressAnalytics : StateAnalyticsLog<EditDestinationAddressState<*>>() {
    /**
     * Uses toString() of the enum constant, whereas the proposal events use its name property.
     */
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun addAnalyticsParams(
        newState: EditDestinationAddressState<*>,
        previousState: State<*>,
    ) {
        // no params
    }

    override fun getName(
        newState: EditDestinationAddressState<*>,
        previousState: State<*>
    ): String {
        return "do_address_bar_click"
    }
}
