/*
 * Builds the side-menu click analytics event, recording the drawer item's type and whether the
 * ride status from HeartBeatManager is BOARDED.
 */
package via.rider.analytics.menu

import via.rider.frontend.entity.ride.RideStatus
import via.rider.managers.HeartBeatManager
import via.rider.model.NavigationDrawerItem
import via.rider.tracking.BaseAnalyticsLog

class SidemenuItemClickEvent(drawerItem: NavigationDrawerItem) : BaseAnalyticsLog() {
    override fun getName(): String {
        return "sidemenu_item_click"
    }

    init {
        parameters["item_name"] = drawerItem.type
        val heartBeatManager: HeartBeatManager = HeartBeatManager.getInstance()
        // The comparison is by identity, so any status other than BOARDED, including null, gives
        // No.
        parameters["while_in_ride"] =
            if (heartBeatManager.rideStatus === RideStatus.BOARDED) "Yes" else "No"
    }
}
