/*
 * Builds the "change_pax_drawer_impression" event for IdleChangePlusOneTypesState. It tags the
 * event with the current ride id from the shared repository and the fixed phase "set_pu_do". Both
 * state arguments are ignored, so only global repository state feeds the parameters.
 */
package via.rider.statemachine.analytics.stateevents.idleevents

import com.mparticle.MParticle
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = [IdleChangePlusOneTypesState::class])
class IdleChangePlusOneTypesAnalytics : StateAnalyticsLog<IdleChangePlusOneTypesState>() {

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun addAnalyticsParams(
        newState: IdleChangePlusOneTypesState,
        previousState: State<*>
    ) {
        // Each safe call turns a missing repository, ride id or empty Optional into null, so
        // ride_id may be added as null.
        val rideId = RepositoriesContainer.getInstance().rideRepository?.rideId?.orElse(null)?.toString()
        addParameter("ride_id", rideId)
        addParameter("phase", "set_pu_do")
    }

    override fun getName(
        newState: IdleChangePlusOneTypesState,
        previousState: State<*>
    ): String {
        return "change_pax_drawer_impression"
    }
}
