/*
 * Decides whether a point-of-interest entity's pickup or dropoff tap action is a public transit
 * timetable action by comparing the action string with fixed values. For pickup only the read-only
 * timetable value counts; for dropoff both the full and the read-only values count. A null entity
 * or a null action is never a transit action.
 */
package via.rider.util;

import androidx.annotation.Nullable;

import via.rider.repository.entities.PoiEntity;

public class EntityUtils {

    public static boolean isTransitAction(PoiEntity entity, boolean isPickup) {
        if (isPickup) {
            return isPickupTransitTimetableReadOnly(entity);
        } else {
            return isDropoffTransitTimetable(entity) || isDropoffTransitTimetableReadOnly(entity);
        }
    }

    public static boolean isDropoffTransitTimetable(@Nullable PoiEntity entity) {
        if (entity == null) {
            return false;
        }
        String action = entity.getActionOnDropoffTap();
        return "public_transit_timetable".equals(action);
    }

    public static boolean isPickupTransitTimetableReadOnly(@Nullable PoiEntity entity) {
        String action;
        if (entity == null) {
            return false;
        }
        action = entity.getActionOnPickupTap();
        return "public_transit_timetable_read_only".equals(action);
    }

    public static boolean isDropoffTransitTimetableReadOnly(@Nullable PoiEntity entity) {
        String action;
        if (entity == null) {
            return false;
        }
        action = entity.getActionOnDropoffTap();
        return "public_transit_timetable_read_only".equals(action);
    }
}
