/*
 * Logs the store-link choice on the unsupported app version error as a navigation event named
 * ObsoleteVersionPopup.
 */
package via.rider.statemachine.analytics.events

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [UnsupportedAppVersionErrorUpdateBtnEvent::class])
class ObsoleteVersionUpdateAnalytics : EventAnalyticsLog<
        UnsupportedAppVersionErrorUpdateBtnEvent
        >() {

    override fun getType(): String {
        return MParticle.EventType.Navigation.toString()
    }

    override fun addAnalyticsParams(previousState: State<*>, event: UnsupportedAppVersionErrorUpdateBtnEvent) {
        // Only this action value tells the entry apart from the cancel entry, which shares the
        // same event name and type.
        addParameter("action", "Store link")
    }

    override fun getName(previousState: State<*>, event: UnsupportedAppVersionErrorUpdateBtnEvent): String {
        return "ObsoleteVersionPopup"
    }

}
