/*
 * Logs a click on editing the schedule under a fixed name, with one parameter describing which
 * booking options are offered.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [
        ClickEditScheduleEvent::class
    ]
)
class ClickEditScheduleEventAnalyticsLog :
    EventAnalyticsLog<ClickEditScheduleEvent>() {
    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun getName(
        previousState: State<*>,
        event: ClickEditScheduleEvent
    ): String {
        return "schedule_ride_click"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickEditScheduleEvent
    ) {
        // This is read from the shared repository singleton at logging time, so it reflects the
        // timeslots held then: "combined" when a today/now booking type is among them, otherwise
        // "prebook".
        val isCombined =
            PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType()
        addParameter("prebook_options", if (isCombined) "combined" else "prebook")
    }
}
