/*
 * Chooses the geocoding result that best describes a point by trying groups of result types in
 * priority order, each group with its own distance limit, and returning the nearest match from the
 * first group that has one.
 */
package via.rider.util.address.finder

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import via.rider.frontend.entity.google.GeocodingResult

object GeocodeResultSelector {

  private fun findNearestByTypes(
    latLng: LatLng,
    geocodedAddresses: List<GeocodingResult>,
    types: List<String>,
    maxDistance: Int? = null
  ): GeocodingResult? {
    var closestResult: GeocodingResult? = null
    var shortestDistance: Double? = null

    for (r in geocodedAddresses) {
      val intersect = r.types.intersect(types)
      if (intersect.isNotEmpty()) {
        val distance =
          SphericalUtil.computeDistanceBetween(latLng, r.geometry.location.googleStyleLatLng)

        // Results farther than maxDistance are skipped, and so are ties, so the earliest of
        // equally distant results is kept.
        if (
            maxDistance != null && distance > maxDistance ||
              shortestDistance != null && !(distance < shortestDistance)
        )
          continue

        shortestDistance = distance
        closestResult = r
      }
    }

    return closestResult
  }

  @JvmStatic
  fun pickBestGeocodedAddress(
    geocodedAddresses: List<GeocodingResult>,
    location: LatLng
  ): GeocodingResult? {
    // For example, given a street_address at 80 m and an establishment at 50 m, the establishment
    // is returned because 80 exceeds 70. Locality has no limit.
    return findNearestByTypes(location, geocodedAddresses, listOf("street_address"), 70)
        ?: findNearestByTypes(
          location,
          geocodedAddresses,
          listOf("bus_station", "establishment", "point_of_interest", "transit_station"),
          120
        )
        ?: findNearestByTypes(location, geocodedAddresses, listOf("route"), 120)
        ?: findNearestByTypes(location, geocodedAddresses, listOf("locality"))
  }
}
