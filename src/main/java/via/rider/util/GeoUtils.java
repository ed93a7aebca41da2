/*
 * Converts between Android Location, the app's own LatLng and LocationObservation entities and
 * Google Maps LatLng, and does geometry on them: distances, bearings, midpoints, circle outlines,
 * polygon areas and visible map bounds. The start-up helpers pick a starting coordinate from the
 * last known fix, then a city centre, then a platform default, and write it into an Intent. Route
 * matching projects the current position onto each route segment through SphericalMercator and
 * scores each segment by heading difference plus distance. Area checks test a point against
 * service, excluded, permitted or supplier polygons, either from the polygons repository or passed
 * in. All methods are static and share no mutable state apart from the logger.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationObservation;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RoutePoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.locator.RepositoryProvider;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.HeadingLocation;

public class GeoUtils extends LocationUtils {
    private static final ViaLogger logger = ViaLogger.getLogger(GeoUtils.class);

    /**
     * Wraps a single fix as a list of at most one observation, and a null location gives an empty
     * list. The fix time is converted from milliseconds to fractional seconds, e.g. 1500 ms
     * becomes 1.5. The bearing fills both the sixth and seventh constructor arguments, and the
     * fifth is fixed at zero.
     */
    public static List<LocationObservation> toObservations(Location location) {
        List<LocationObservation> observations = new LinkedList<>();
        if (location != null) {
            observations.add(new LocationObservation(
                    location.getTime() / 1000.,
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    (double) location.getAccuracy(),
                    location.getAltitude(),
                    0d,
                    (double) location.getBearing(),
                    (double) location.getBearing(),
                    (double) location.getSpeed())
            );
        }
        return observations;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static Intent putLocationExtras(@NonNull Intent intent, @Nullable Location lastLocation, @Nullable LatLng cityCenter) {
        if (lastLocation != null) {
            logger.debug("Updated location before map start: " + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", lastLocation.getLatitude());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", lastLocation.getLongitude());
        } else if (cityCenter != null) {
            logger.debug("Updated location before map start, fallback: " + cityCenter.getLat() + ", " + cityCenter.getLng());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", cityCenter.getLat());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", cityCenter.getLng());
        }
        return intent;
    }

    /**
     * Returns the distance in meters that Location.distanceBetween writes into the one-element
     * results array. A null on either side is logged as an error and yields 0, so a missing point
     * looks the same as two identical points.
     */
    public static float distance(
            com.google.android.gms.maps.model.LatLng startPoint,
            com.google.android.gms.maps.model.LatLng endPoint
    ) {
        float[] results = {0};

        if ((startPoint != null) && (endPoint != null)) {
            Location.distanceBetween(
                    startPoint.latitude,
                    startPoint.longitude,
                    endPoint.latitude,
                    endPoint.longitude,
                    results
            );

            return Math.abs(results[0]);
        }

        logger.error("Some of point is null : startPoint = " + startPoint + " endPoint = " + endPoint);

        return 0f;
    }
    /**
     * A null location yields null; otherwise latitude and longitude are copied into a Maps LatLng.
     */
    public static com.google.android.gms.maps.model.LatLng toGoogleLatLng(@Nullable Location location) {
        com.google.android.gms.maps.model.LatLng latLng = null;
        if (location != null) {
            latLng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
        }
        return latLng;
    }

    public static com.google.android.gms.maps.model.LatLng toGoogleLatLngFromGoogleLocation(@Nullable via.rider.frontend.entity.google.Location location) {
        return ObjectUtils.resolveOrNull(() -> new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Nullable
    public static com.google.android.gms.maps.model.LatLng toGoogleLatLngFromLatLng(@Nullable LatLng latLng) {
        return ObjectUtils.resolveOrNull(() -> new com.google.android.gms.maps.model.LatLng(latLng.getLat(), latLng.getLng()));
    }

    public static com.google.android.gms.maps.model.LatLng toGoogleLatLngFromUserVisibleLocation(@Nullable UserVisibleLocation location) {
        // Goes through toGoogleLatLngFromLatLng, so the user-visible location's latlng field is
        // converted the same way as a plain LatLng.
        return ObjectUtils.resolveOrNull(() -> toGoogleLatLngFromLatLng(location.getLatlng()));
    }

    /**
     * Converts element by element, keeping order and size. A null or empty input yields a new
     * empty list rather than null, and an element that converts to null stays in the list as a
     * null entry.
     */
    public static List<com.google.android.gms.maps.model.LatLng> toGoogleLatLngList(List<LatLng> latLngs) {
        List<com.google.android.gms.maps.model.LatLng> googleLatLngs = new ArrayList<>();

        if (latLngs != null && !latLngs.isEmpty()) {
            for (LatLng latLng : latLngs) {
                googleLatLngs.add(toGoogleLatLngFromLatLng(latLng));
            }
        }

        return googleLatLngs;
    }

    public static LatLng toLatLng(@Nullable Location location) {
        return ObjectUtils.resolveOrNull(() -> new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public static LatLng fromGoogleLatLng(@NonNull com.google.android.gms.maps.model.LatLng latLng) {
        return ObjectUtils.resolveOrNull(() -> new LatLng(latLng.latitude, latLng.longitude));
    }

    @NonNull
    public static LatLngBounds getVisibleBounds(Activity activity, GoogleMap map) {
        Rect visibleArea = new Rect();
        View root = activity.getWindow().getDecorView();
        root.getWindowVisibleDisplayFrame(visibleArea);

        LatLngBounds bounds;
        try {
            Point northEastCorner = new Point(visibleArea.right, 0);
            Point southWestCorner = new Point(0, visibleArea.bottom);
            com.google.android.gms.maps.model.LatLng southWest = map.getProjection().fromScreenLocation(southWestCorner);
            com.google.android.gms.maps.model.LatLng northEast = map.getProjection().fromScreenLocation(northEastCorner);

            bounds = new LatLngBounds(southWest, northEast);
        } catch (IllegalArgumentException e) {
            ViaRiderApplication.getInstance().getExceptionHandler().logException(e);
            bounds = new LatLngBounds.Builder().include(new com.google.android.gms.maps.model.LatLng(0.0,0.0)).build();
        }

        return bounds;
    }

    /**
     * Chooses a coordinate in three steps: the tracker's last known fix, then the city centre when
     * both its latitude and longitude are non-zero, then the platform default location. Any
     * exception in that path, such as a failing tracker, repeats the city-centre and default
     * checks without using the tracker.
     */
    public static LatLng getCurrentOrFallbackLatLng(LocationTracker locationTracker, CityInfo cityInfo) {
        LatLng currentLatLng;
        try {
            Location location = locationTracker.getLastKnownLocation();
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                logger.debug("CHECK_CURRENT_LOCATION, Last known location: " + latitude + ", " + longitude);
                currentLatLng = new LatLng(latitude, longitude);
            } else if (cityInfo.getCityCenter().getLat() != 0 && cityInfo.getCityCenter().getLng() != 0) {
                logger.debug("CHECK_CURRENT_LOCATION, Last known location: " + cityInfo.getCityName());
                currentLatLng = cityInfo.getCityCenter();
            } else {
                logger.debug("CHECK_CURRENT_LOCATION, Last known location: NYC");
                currentLatLng = new LatLng(PlatformConfigManager.LocationManagerHelper.getDefaultLocation().getLatitude(), PlatformConfigManager.LocationManagerHelper.getDefaultLocation().getLongitude());
            }
        } catch (Exception e) {
            if (cityInfo.getCityCenter().getLat() != 0 && cityInfo.getCityCenter().getLng() != 0) {
                logger.debug("CHECK_CURRENT_LOCATION, Exception, " + cityInfo.getCityCenter());
                currentLatLng = cityInfo.getCityCenter();
            } else {
                logger.debug("CHECK_CURRENT_LOCATION, Exception, NYC");
                currentLatLng = new LatLng(PlatformConfigManager.LocationManagerHelper.getDefaultLocation().getLatitude(), PlatformConfigManager.LocationManagerHelper.getDefaultLocation().getLongitude());
            }
        }
        return currentLatLng;
    }

    /**
     * Builds a ring of points radius meters from center, using a flat offset in radians scaled by
     * the earth radius.
     */
    public static ArrayList<com.google.android.gms.maps.model.LatLng> createCircle(
            com.google.android.gms.maps.model.LatLng center,
            double radius
    ) {
        final double earthRadius = 6371000; //meters
        ArrayList<com.google.android.gms.maps.model.LatLng> circle = new ArrayList<>();
        double PI = Math.PI;

        double centerLatitude  = center.latitude * PI / 180;
        double centerLongitude = center.longitude * PI / 180;

        // The angle step is 0.01 rad divided by the radius rounded up to whole kilometres, so
        // larger circles get more points. A radius of 800 gives a step of 0.01 and about 629
        // points. A radius of 2500 gives ceil 3, a step of about 0.0033 and about 1885 points. A
        // radius of 0 makes the step infinite, which leaves a single point at the centre.
        double stepValue = Math.ceil(radius / 1000.0);
        stepValue = 0.01 / stepValue;

        // Heading 0 moves along longitude (east) and PI/2 along latitude (north). Dividing the
        // longitude offset by cos(centerLatitude) widens it away from the equator, so the ring
        // stays roughly round on the ground.
        for (double heading = 0; heading <= 2 * PI; heading += stepValue) {
            double angularDistance = radius / earthRadius;
            double latitude = centerLatitude + Math.sin(heading) * angularDistance;
            double longitude = angularDistance * Math.cos(heading) / Math.cos(centerLatitude) + centerLongitude;

            circle.add(new com.google.android.gms.maps.model.LatLng((latitude * 180 / PI), longitude * 180 / PI));
        }

        return circle;
    }

    /**
     * Returns the midpoint between the two supplied points.
     */
    public static com.google.android.gms.maps.model.LatLng computeMidpoint(@NonNull com.google.android.gms.maps.model.LatLng first, @NonNull com.google.android.gms.maps.model.LatLng second) {
        // Uses the spherical midpoint formula, so the result lies on the great-circle path rather
        // than at the plain average. The second point becomes a vector (dX, dY) relative to the
        // first point's meridian and is added to the first point's unit vector; the sum is turned
        // back into latitude and longitude. Example: (0, 0) and (0, 90) give dX = 0, dY = 1, aLat
        // = 0 and aLng = atan2(1, 1) = 45 degrees.
        double fromLat = first.latitude;
        double toLat = second.latitude;
        double fromLng = first.longitude;
        double offset = second.longitude - first.longitude;

        double fromLatRadians = Math.toRadians(fromLat);
        double toLatRadians = Math.toRadians(toLat);
        double fromLngRadians = Math.toRadians(fromLng);

        double dLng = Math.toRadians(offset);

        double dX = Math.cos(toLatRadians) * Math.cos(dLng);
        double dY = Math.cos(toLatRadians) * Math.sin(dLng);

        double aLat = Math.atan2(Math.sin(fromLatRadians) + Math.sin(toLatRadians),
                Math.sqrt((Math.cos(fromLatRadians) + dX) * (Math.cos(fromLatRadians) + dX) + dY * dY));

        double aLng = fromLngRadians + Math.atan2(dY, Math.cos(fromLatRadians) + dX);

        return new com.google.android.gms.maps.model.LatLng(Math.toDegrees(aLat), Math.toDegrees(aLng));
    }

    public static double computeArea(@Nullable ServicePolygon servicePolygon) {
        // Returns the area in square meters of the polygon's Maps-typed vertex list, computed by
        // SphericalUtil. A null polygon counts as zero area.
        return servicePolygon != null ? SphericalUtil.computeArea(servicePolygon.getGoogleTypLatLngList()) : 0;
    }

    /**
     * Finds the point nearest to endPoint on the segment running from testPoint to startPoint. It
     * works in Mercator coordinates so the projection is a flat dot product.
     */
    private static com.google.android.gms.maps.model.LatLng nearestPointOnSegment(com.google.android.gms.maps.model.LatLng testPoint,
                                            com.google.android.gms.maps.model.LatLng startPoint, com.google.android.gms.maps.model.LatLng endPoint) {
        double[] mTestPoint = SphericalMercator.toMercator(testPoint);
        double[] mStartPoint = SphericalMercator.toMercator(startPoint);
        double[] mEndPoint = SphericalMercator.toMercator(endPoint);

        double test2EndX = mEndPoint[0] - mTestPoint[0];
        double test2EndY = mEndPoint[1] - mTestPoint[1];
        double test2StartX = mStartPoint[0] - mTestPoint[0];
        double test2StartY = mStartPoint[1] - mTestPoint[1];

        // Both vectors start at testPoint, and dotProduct divided by the squared segment length is
        // the fraction t along the segment where endPoint projects. Example in Mercator units:
        // testPoint (0, 0), startPoint (10, 0) and endPoint (4, 3) give a dot product of 40, a
        // squared length of 100, t = 0.4 and the foot (4, 0).
        double test2StartDistSquared = test2StartX * test2StartX + test2StartY * test2StartY;
        double dotProduct = test2EndX * test2StartX + test2EndY * test2StartY;

        boolean shouldUseTestPoint = false;
        // The projection is used only when it falls strictly inside the segment (0 < t < 1). A
        // zero-length segment has a squared length of 0, so it fails this test and takes the
        // endpoint branch.
        if (dotProduct > 0 && dotProduct < test2StartDistSquared) {
            shouldUseTestPoint = true;
        }

        if (shouldUseTestPoint) {
            double verticalPointX = mTestPoint[0] + test2StartX * dotProduct / test2StartDistSquared;
            double verticalPointY = mTestPoint[1] + test2StartY * dotProduct / test2StartDistSquared;

            return SphericalMercator.fromMercator(verticalPointX, verticalPointY);
        }

        // Picks whichever segment end is closer to endPoint by ground distance, and testPoint on a
        // tie.
        return distance(testPoint, endPoint) <= distance(startPoint, endPoint) ? testPoint : startPoint;
    }

    /**
     * Computes the heading from planar degree differences, not along a great circle. atan2 of the
     * longitude delta over the latitude delta gives 0 for due north and 90 for due east, and
     * negatives are shifted up by 360. Example: from (0, 0) to (0, -1) gives atan2(-1, 0) = -90,
     * returned as 270.
     */
    private static double computeHeading(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to) {
        double y = to.longitude - from.longitude;
        double x = to.latitude - from.latitude;

        double bearing = Math.toDegrees(Math.atan2(y, x));
        if (bearing < 0) {
            bearing += 360;
        }

        return bearing;
    }

    /**
     * Returns the smaller of the two angles between the segment's heading and the given heading,
     * going either way round the circle. Example: a computed 350 against a heading of 10 gives
     * min(340, 20) = 20.
     */
    private static double headingDifference(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to, double heading) {
        double computedHeading = computeHeading(from, to);
        return Math.min(
                Math.abs(computedHeading  - heading),
                360 - Math.abs(computedHeading - heading)
        );
    }

    /**
     * Returns the initial bearing in degrees east of true north from Location.bearingTo. The
     * Location objects get a null provider and serve only to carry the coordinates.
     */
    public static float bearing(com.google.android.gms.maps.model.LatLng startPoint, com.google.android.gms.maps.model.LatLng endPoint) {
        Location from = new Location((String) null);
        Location to = new Location((String) null);

        from.setLatitude(startPoint.latitude);
        from.setLongitude(startPoint.longitude);

        to.setLatitude(endPoint.latitude);
        to.setLongitude(endPoint.longitude);

        return from.bearingTo(to);
    }

    /**
     * Matches the current position to the route. Each segment before the first route point with a
     * non-zero stop point id gets a score: heading difference in degrees plus the distance in
     * meters from the current position to its nearest point on the segment. The lowest score wins,
     * and the result is {segment start, segment end, nearest point}.
     */
    public static com.google.android.gms.maps.model.LatLng[] findClosestSegmentPoints(HeadingLocation headingLocation, List<RoutePoint> routePoints) {
        if (headingLocation == null) {
            return null;
        }

        com.google.android.gms.maps.model.LatLng currentLatLng = headingLocation.getLatLng();
        com.google.android.gms.maps.model.LatLng closestPoint = new com.google.android.gms.maps.model.LatLng(currentLatLng.latitude, currentLatLng.longitude);

        com.google.android.gms.maps.model.LatLng pointA = null;
        com.google.android.gms.maps.model.LatLng pointB = null;
        com.google.android.gms.maps.model.LatLng pointC = null;

        double bestScore = Double.MAX_VALUE;
        // The last route point is visited only as a segment end. With fewer than two points, no
        // segment is scored and all three entries stay null.
        for (int i = 0; i < routePoints.size()-1; i++) {
            if (routePoints.get(i).getStopPointId() != 0) {
                // When no segment has been taken yet, as when the first route point is a stop, A
                // and B both become that stop and C stays null. A stop found later ends the scan
                // and keeps the best segment so far.
                if (pointA == null) {
                    pointA = routePoints.get(i).getGoogleLatLng();
                    pointB = pointA;
                    break;
                }
                break;
            }
            com.google.android.gms.maps.model.LatLng segmentStart = routePoints.get(i).getGoogleLatLng();
            com.google.android.gms.maps.model.LatLng segmentEnd = routePoints.get(i + 1).getGoogleLatLng();

            // The arguments follow nearestPointOnSegment's order: the two segment ends first, then
            // the current position, which is the point that gets projected.
            com.google.android.gms.maps.model.LatLng nearestPoint = nearestPointOnSegment(segmentStart, segmentEnd, currentLatLng);
            double bearingDelta = headingDifference(segmentStart, segmentEnd, headingLocation.getHeading());
            double distance = distance(closestPoint, nearestPoint);
            // The units are added directly, so one degree of heading difference weighs as much as
            // one meter. Example: a segment 5 m away heading 30 degrees off scores 35 and loses to
            // one 20 m away heading 10 degrees off, which scores 30.
            double score = bearingDelta + distance;

            if (score < bestScore) {
                bestScore = score;

                pointA = segmentStart;
                pointB = segmentEnd;
                pointC = nearestPoint;
            }
        }

        return new com.google.android.gms.maps.model.LatLng[] {pointA, pointB, pointC};
    }

    public static boolean isInExcludedArea(RepositoryProvider repositoryProvider, @NonNull com.google.android.gms.maps.model.LatLng point) {
        // Returns true only when the excluded-area list is non-empty and the point lies inside one
        // of the areas. The emptiness check matters because isInAnyPolygon treats an empty
        // collection as covering every point.
        return !ListUtils.isEmpty(repositoryProvider.getPolygonsRepository().getExcludedAreas()) && isInAnyPolygon(repositoryProvider.getPolygonsRepository().getExcludedAreas(), point );
    }

    public static boolean isInServiceArea(RepositoryProvider repositoryProvider, @NonNull com.google.android.gms.maps.model.LatLng point) {
        // The merged service polygons are looked up inside resolveOrNull, and the result is passed
        // on unchanged. A collection that ListUtils.isEmpty reports empty makes the point count as
        // inside.
        return isInAnyPolygon( ObjectUtils.resolveOrNull(() -> repositoryProvider.getPolygonsRepository().getServiceAreaResponse().getMergedPolygons()), point);
    }

    public static boolean isInPermittedArea(RepositoryProvider repositoryProvider, @NonNull com.google.android.gms.maps.model.LatLng point) {
        // A point is permitted when it is not excluded and lies inside a permitted polygon. With
        // no permitted polygons, any non-excluded point passes.
        return !isInExcludedArea(repositoryProvider, point) && isInAnyPolygon( repositoryProvider.getPolygonsRepository().getPermittedAreas(), point);
    }

    public static boolean isInAnyPolygon(Collection<ServicePolygon> servicePolygons, com.google.android.gms.maps.model.LatLng point) {
        // A null point or exactly (0, 0) counts as outside, even when the polygon collection is
        // empty.
        if (point == null || (point.longitude == 0 && point.latitude == 0)) {
            return false;
        }

        if (!ListUtils.isEmpty(servicePolygons)) {
            for (ServicePolygon area : servicePolygons) {
                List<com.google.android.gms.maps.model.LatLng> polygon = area.getGoogleTypLatLngList();
                // With geodesic set to false, PolyUtil treats polygon edges as rhumb lines.
                // Polygons without a vertex list are skipped.
                if (polygon != null && PolyUtil.containsLocation(point, polygon, false)) {
                    return true;
                }
            }

            return false;
        }

        // An empty polygon collection imposes no restriction, so every point other than (0, 0) is
        // inside.
        return true;
    }

    /**
     * Returns true if given location is in the given supplier's area/s
     */
    public static boolean isInSupplierArea(com.google.android.gms.maps.model.LatLng point, Collection<ServicePolygon> servicePolygons, RideSupplier... suppliers) {
        // Unlike isInAnyPolygon, a null or empty collection returns false here. Only polygons
        // whose supplier is among the given suppliers are tested. Duplicate suppliers collapse in
        // the set, and passing no suppliers makes every polygon fail the filter.
        if (servicePolygons != null && !servicePolygons.isEmpty()) {
            Set<RideSupplier> supplierSet = new HashSet<>(Arrays.asList(suppliers));
            for (ServicePolygon area : servicePolygons) {
                if (supplierSet.contains(area.getRideSupplier())) {
                    // Prefers the polygon's Maps-typed vertex list and converts the raw LatLng
                    // list only when that list is null or empty.
                    if (PolyUtil.containsLocation(point,
                            area.getGoogleTypLatLngList() != null && !area.getGoogleTypLatLngList().isEmpty() ? area.getGoogleTypLatLngList() : toGoogleLatLngList(area.getLatLngList()), false
                    )) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isInSupplierAreaAt(LatLng point, Collection<ServicePolygon> servicePolygons, RideSupplier... suppliers) {
        // Converts the app LatLng to a Maps LatLng first, then applies the same supplier filter.
        return isInSupplierArea(toGoogleLatLngFromLatLng(point), servicePolygons, suppliers);
    }
}
