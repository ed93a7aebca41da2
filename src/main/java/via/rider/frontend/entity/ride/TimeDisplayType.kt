/*
 * Chooses between showing a pickup time window or a pickup ETA.
 */
package via.rider.frontend.entity.ride

import java.io.Serializable

enum class TimeDisplayType : Serializable {
    PICKUP_WINDOW,
    PICKUP_ETA
}
