/*
 * Reports which booking flow variant the app settings select, as an ordered map with one key.
 */
package via.rider.statemachine.analytics

import java.util.LinkedHashMap

import via.rider.ViaRiderApplication
import via.rider.managers.AppSettings

interface FlowProperties {
    fun getProperties(): Map<String, String?> {
        val map = LinkedHashMap<String, String?>()
        with (AppSettings.getInstance(ViaRiderApplication.getInstance())) {
            // The key is always present: "do_first" or "pu_first" when the trip state machine is
            // on, otherwise a null value.
            map["new_booking_flow_type"] = when {
                isTripStateMachineEnabled -> when {
                        isDropoffFirstEnabled -> "do_first"
                        else -> "pu_first"
                    }
                else -> null
            }
        }

        return map
    }
}
