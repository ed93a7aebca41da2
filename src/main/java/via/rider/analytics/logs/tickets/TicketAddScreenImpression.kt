/*
 * Records that the add-ticket screen was shown, storing its source, the camera permission string
 * under camera_permissions_on, and flow fixed to scan.
 */
package via.rider.analytics.logs.tickets

import via.rider.tracking.BaseAnalyticsLog

class TicketAddScreenImpression(source: String?,cameraPermission:String?) : BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("source", source)
                put("camera_permissions_on", cameraPermission)
                put("flow", "scan")
            }
        })
    }
    override fun getName(): String {
        return "ticket_add_screen_impression"
    }
}
