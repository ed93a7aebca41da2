/*
 * Builds the trip_toggle_action event, recording whether the concession toggle was switched on and
 * the caller's state string.
 */
package via.rider.analytics.logs.ticket

import via.rider.tracking.BaseAnalyticsLog

class TicketToggleAnalyticsEvent(isOn : Boolean, toggleState : String?) : BaseAnalyticsLog(){
    init {
        // Stays off unless isOn is true.
        var toggleStateResult = "off"
        if (isOn) {
            toggleStateResult = "on"
        }
        // Fills a temporary anonymous HashMap in its init block, then copies it into the inherited
        // parameters map.
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("toggle_name", "rider_concession")
                put("toggle_state_result", toggleStateResult)
                put("phase", "map_activity_browse")
                put("state", toggleState)
            }
        })
    }
    override fun getName(): String {
        return "trip_toggle_action"
    }
}
