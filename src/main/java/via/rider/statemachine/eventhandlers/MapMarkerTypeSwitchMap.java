/*
 * Holds two lookup tables, filled once in the static block, that turn a MapMarkerType constant's
 * ordinal into a small case number. Any constant not assigned below keeps the default 0.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.payload.MapMarkerType;

public final class MapMarkerTypeSwitchMap {
    public static final int[] $SwitchMap$via$rider$statemachine$payload$MapMarkerType = new int[MapMarkerType.values().length];
    public static final int[] $SwitchMap$via$rider$statemachine$payload$MapMarkerType$;

    static {
        MapMarkerType poi = MapMarkerType.POI;
        $SwitchMap$via$rider$statemachine$payload$MapMarkerType[poi.ordinal()] = 1;
        MapMarkerType favorite = MapMarkerType.FAVORITE;
        $SwitchMap$via$rider$statemachine$payload$MapMarkerType[favorite.ordinal()] = 2;
        // The second table also numbers MERGED_POI, so its values differ from the first: POI is 1
        // in both, but FAVORITE is 2 in the first table and 3 here.
        $SwitchMap$via$rider$statemachine$payload$MapMarkerType$ = new int[MapMarkerType.values().length];
        $SwitchMap$via$rider$statemachine$payload$MapMarkerType$[poi.ordinal()] = 1;
        $SwitchMap$via$rider$statemachine$payload$MapMarkerType$[MapMarkerType.MERGED_POI.ordinal()] = 2;
        $SwitchMap$via$rider$statemachine$payload$MapMarkerType$[favorite.ordinal()] = 3;
    }
}
