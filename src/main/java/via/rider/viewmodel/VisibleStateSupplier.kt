/*
 * Maps any idle state to ANIMATE_VISIBLE without reading it; IdleViewModel3 uses it as the match
 * result for map-moving visibility.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.states.idle.IdleState

internal object VisibleStateSupplier : BaseViewModel.StateMapper<IdleState<*>, AnimatedVisibility> {
    override fun apply(castState: IdleState<*>): AnimatedVisibility {
        return AnimatedVisibility.ANIMATE_VISIBLE
    }
}
