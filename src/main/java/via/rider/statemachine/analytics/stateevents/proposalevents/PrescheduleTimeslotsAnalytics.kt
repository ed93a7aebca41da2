/*
 * Produces the "prescheduler_impression" Navigation event when PrescheduleTimeslotsState is
 * entered. With a payload, it records whether the flow is a rebook, the Android device id and the
 * prebook option mix. The mix is "combined" when the timeslots repository reports
 * containsTodayNowBookingType, else "prebook". With no payload the event has no parameters.
 */
package via.rider.statemachine.analytics.stateevents.proposalevents

import com.mparticle.MParticle
import via.rider.ViaRiderApplication
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.statemachine.payload.TimeslotsStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.util.ClientInfoFactory
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = [PrescheduleTimeslotsState::class])
class PrescheduleTimeslotsAnalytics : StateAnalyticsLog<PrescheduleTimeslotsState>() {

    override fun getType(): String {
        // Uses the enum's name, unlike the idle events, which call toString().
        return MParticle.EventType.Navigation.name
    }

    override fun addAnalyticsParams(newState: PrescheduleTimeslotsState, previousState: State<*>) {
        // The cast targets a nullable type, so a null payload passes through. A non-null payload
        // of another type throws ClassCastException.
        val payload = newState.payload as TimeslotsStatePayload?
        if (payload != null) {
            addParameter("origin", if (payload.isRebook) "book_return" else "book_ride")
            addParameter("device_id", ClientInfoFactory.getAndroidId(ViaRiderApplication.getInstance().applicationContext))
            addParameter("prebook_options", if (PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType()) {
                        "combined"
                    } else {
                        "prebook"
                    })
        }
    }

    override fun getName(
        newState: PrescheduleTimeslotsState,
        previousState: State<*>
    ): String {
        return "prescheduler_impression"
    }
}
