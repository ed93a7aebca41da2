/*
 * Builds the map browse analytics event from the support-icon state and the map provider, then
 * appends every entry from getProperties through addParameter.
 */
package via.rider.analytics.logs.trip

import java.util.Locale
import via.rider.analytics.helpers.MapsProviderUtils
import via.rider.statemachine.analytics.FlowProperties
import via.rider.tracking.BaseAnalyticsLog

class MapActivityBrowseAnalyticsLog(liveSupportIconState: String?, shouldUseMapBox: Boolean) :
    BaseAnalyticsLog(), FlowProperties {
    init {
        parameters["live_support_icon_state"] =
            liveSupportIconState
        parameters["maps_api_provider"] =
            MapsProviderUtils.resolveMapsApiProvider(shouldUseMapBox).toString()
            .lowercase(Locale.US)
        getProperties().forEach { (key, value) -> addParameter(key, value) }
    }

    override fun getName(): String {
        return "map_activity_browse"
    }
}
