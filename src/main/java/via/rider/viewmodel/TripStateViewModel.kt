/*
 * Binds the base rider view model to trip states and keeps one WalkingRouteManager per instance as
 * stateHolder.
 */
package via.rider.viewmodel

import android.app.Application
import via.rider.managers.WalkingRouteManager
import via.rider.statemachine.states.BaseRiderTripState

class TripStateViewModel(application: Application) :
    BaseRiderViewModel<BaseRiderTripState<*>>(application) {

    val stateHolder = WalkingRouteManager()
}
