/*
 * Logs a click on the book-return action as a fixed-name Other event. It is tagged with a constant
 * source and, when available, the recurring series id and the id of the series' first ride.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [
        ClickBookReturnEvent::class
    ]
)
class ClickBookReturnEventAnalyticsLog :
    EventAnalyticsLog<ClickBookReturnEvent>() {
    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun getName(
        previousState: State<*>,
        event: ClickBookReturnEvent
    ): String {
        return "prescheduled_ride_book_return_click"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickBookReturnEvent
    ) {
        parameters["source"] = "prescheduled_ride_confirmation"
        event.payload.prescheduledRecurringSeries?.id?.toLong()?.also {
            parameters["prescheduled_recurring_series_id"] = it.toString()
        }
        // Only the first ride's id is used; a null or empty list, or a null id, leaves the key out
        // instead of failing on get(0).
        event.payload.prescheduledRecurringSeriesRides?.takeIf { it.isNotEmpty() }
            ?.get(0)?.id?.toLong()?.also {
                parameters["preschedule_request_id"] = it.toString()
            }
    }
}
