/*
 * Defines the event for EditOriginAddressState: the fixed name "pu_address_bar_click", the
 * mParticle Other type and one constant parameter. Neither state argument is read, so each entry
 * yields the same event.
 */
package via.rider.statemachine.analytics.stateevents.idleevents

import com.mparticle.MParticle
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = [EditOriginAddressState::class])
class EditOriginAddressAnalytics : StateAnalyticsLog<EditOriginAddressState<*>>() {
    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun addAnalyticsParams(
        newState: EditOriginAddressState<*>,
        previousState: State<*>,
    ) {
        // This constant tag marks the pickup step and is added on every call, whatever the
        // payload.
        addParameter("ride_phase", "set_pu")
    }

    override fun getName(
        newState: EditOriginAddressState<*>,
        previousState: State<*>
    ): String {
        return "pu_address_bar_click"
    }
}
