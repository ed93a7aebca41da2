/*
 * Maps the timeslots state to 0, the View.VISIBLE value, whatever it holds; the loader layout
 * visibility uses it.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState

internal class TimeslotsZeroProvider : BaseViewModel.StateMapper<PrescheduleTimeslotsState, Int> {
    override fun apply(s: PrescheduleTimeslotsState): Int {
        return 0
    }

    companion object {
        val instance = TimeslotsZeroProvider()
    }
}
