/*
 * Builds a shared map of location parameters that the set-pickup loggers copy into their events.
 * getLocationParams starts from the flow properties and adds fixed values, the kiosk source and
 * the live support icon state from the last heartbeat. It then adds the pickup location type, the
 * coordinates, the id of the polygon containing the point and the repository's St-zone-only flag.
 */
package via.rider.statemachine.analytics.events.location

import via.rider.LocationTypeHolder
import via.rider.frontend.entity.google.Geometry
import via.rider.frontend.entity.location.LatLng
import via.rider.locator.RepositoryProvider
import via.rider.managers.HeartBeatManager
import via.rider.managers.PlatformConfigManager
import via.rider.model.AddressType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.analytics.FlowProperties

interface LocationAnalyticsParams: FlowProperties {
   /**
    * Recomputed on each read. It is online or offline according to the chat support icon flag of
    * the last heartbeat's trip support, and none when there is no response or no trip support.
    */
   val liveSupportIconState: String
      get() {
         val heartBeatResponse = HeartBeatManager.getInstance().lastResponse
         val liveSupportIconState: String =
            heartBeatResponse?.tripSupport?.let {
               if (it.isShowChatSupportIcon) {
                  "online"
               } else {
                  "offline"
               }
            } ?: "none"
         return liveSupportIconState
      }

   fun getLocationParams(
      currentMapLocation: LatLng, selectionOption: String
   ): MutableMap<String, String> {
      val locationParams = mutableMapOf<String, String>()

      // Flow properties are added first, so any key they share with the values set below is
      // overwritten.
      getProperties().forEach { locationParams[it.key] = it.value.toString() }

      locationParams["suggestion_type"] = "N/A"

      // Outside kiosk mode the value is the literal string null, not a missing entry.
      locationParams["source"] =
         if (PlatformConfigManager.KioskModeHelper.isKioskModeEnabled()) "kiosk" else "null"

      locationParams["live_support_icon_state"] = liveSupportIconState
      locationParams["selection_option"] = selectionOption

      // Only the type in option adds type_in_type, read from the pickup type-in type in the
      // analytics context.
      if ("type in" == selectionOption) {
         val requestedPickupDropoffEvent =
            RequestedPickupDropoffEvent.getFromAnalyticsContext()
         locationParams["type_in_type"] = requestedPickupDropoffEvent.pickupTypeInType
      }


      // Falls back to APPROXIMATE when no pickup location type is held.
      val geometryType = LocationTypeHolder.getInstance()
         .getLocationType(AddressType.PICKUP)
         ?: Geometry.GoogleLocationType.APPROXIMATE

      locationParams["google_location_type"] = geometryType.name
      locationParams["origin_lat"] = currentMapLocation.lat.toString()
      locationParams["origin_long"] = currentMapLocation.lng.toString()
      val googleStyleLatLng = currentMapLocation.googleStyleLatLng
      // When the repository is missing or no polygon contains the point, the id is reported as -1.
      locationParams["origin_polygon_id"] = RepositoryProvider.getInstance().polygonsRepository?.
          getPolygonByLocation(googleStyleLatLng,true)?.id?.toString() ?: "-1"

      // A null repository counts as False.
      locationParams["is_taxi_only"] = if (RepositoryProvider.getInstance()
            .polygonsRepository?.isLocationInStZoneOnly(googleStyleLatLng) == true
      ) "True" else "False"

      return locationParams
   }
}
