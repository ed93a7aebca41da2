/*
 * Logs an analytics event when the user taps cancel on the unsupported app version error. It is
 * reported as a navigation event named ObsoleteVersionPopup, with an action of cancel.
 */
package via.rider.statemachine.analytics.events

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * The annotation lists the one event type this logger handles; the update button has its own
 * logger that uses the same event name but a different action.
 */
@AutoEventAnalytics(events = [UnsupportedAppVersionErrorCancelBtnEvent::class])
class ObsoleteVersionCancelAnalytics : EventAnalyticsLog<
        UnsupportedAppVersionErrorCancelBtnEvent
        >() {

    override fun getType(): String {
        return MParticle.EventType.Navigation.toString()
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: UnsupportedAppVersionErrorCancelBtnEvent
    ) {
        addParameter("action", "cancel")
    }

    override fun getName(previousState: State<*>, event: UnsupportedAppVersionErrorCancelBtnEvent): String {
        return "ObsoleteVersionPopup"
    }

}
