/*
 * Builds the "set_prescheduled_ride" event for RequestingValidatePrescheduledRideState from the
 * payload's RideSchedule. The start and end times become selected_time in Unix seconds, a pickup
 * window in minutes and an is_asap flag. The timeslots repository supplies the chosen method and
 * the prebook option mix. Nothing is added when the payload or its schedule is null.
 */
package via.rider.statemachine.analytics.stateevents.proposalevents

import com.mparticle.MParticle
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(
        states = [
            RequestingValidatePrescheduledRideState::class
        ]
)
class RequestingValidatePrescheduledRideAnalytics : StateAnalyticsLog<RequestingValidatePrescheduledRideState>() {

    override fun getType(): String {
        return MParticle.EventType.Other.name
    }

    override fun addAnalyticsParams(newState: RequestingValidatePrescheduledRideState, previousState: State<*>) {
        // Defaults to "0", so a schedule without a start time reports selected_time "0" and
        // is_asap "Yes".
        var selectedTimestamp = 0.toString()
        val payload = newState.payload
        if (payload != null) {
            val rideSchedule = payload.rideSchedule
            if (rideSchedule != null) {
                var isAsap = "Yes"
                val startTime = rideSchedule.startTime
                if (startTime != null) {
                    // Integer division truncates milliseconds to whole seconds: 90500 ms becomes
                    // "90".
                    selectedTimestamp = (startTime.time / 1000).toString()
                    // A start at or before the epoch (seconds <= 0) counts as ASAP; any later
                    // start counts as scheduled.
                    if (selectedTimestamp.toLong() > 0) {
                        isAsap = "No"
                    } else {
                        isAsap = "Yes"
                    }
                }
                // prebook_type is added only when the repository's method is neither null nor
                // blank.
                PreschedulingTimeslotsRepository.getInstance().selectedTimeslotMethod?.run {
                    this.takeUnless { it.isNullOrBlank() }?.let {
                        addParameter("prebook_type", it)
                    }
                }
                addParameter("origin", "book_ride")
                addParameter("selected_time", selectedTimestamp)
                // The supplier yields the recurring series type's name, which is null when the
                // schedule has none.
                addParameter("repeat_method", ObjectUtils.resolveOrNull(RepeatMethodSupplier(rideSchedule)))
                val start = rideSchedule.startTime
                if (start != null) {
                    // Whole minutes between end and start: 1,800,000 ms divided by 60000 gives
                    // "30", and a missing end gives "0". The window is skipped entirely without a
                    // start.
                    val selectedTimeslotWindow = if (rideSchedule.endTime != null) {
                        ((rideSchedule.endTime!!.time - start.time) / 60000).toString()
                    } else {
                        0.toString()
                    }
                    addParameter("selected_pickup_time_window", selectedTimeslotWindow)
                }
                addParameter("prebook_options", if (PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType()) {
                    "combined"
                } else {
                    "prebook"
                })
                addParameter("is_asap", isAsap)
            }
        }
    }

    override fun getName(
        newState: RequestingValidatePrescheduledRideState,
        previousState: State<*>
    ): String {
        return "set_prescheduled_ride"
    }

    /**
     * Adapts a RideSchedule to Supplier<String> so resolveOrNull can read the repeat method from
     * it.
     */
    private class RepeatMethodSupplier(private val mSchedule: RideSchedule) : Supplier<String> {
        override fun get() = mSchedule.recurringSeriesType?.name
    }
}
