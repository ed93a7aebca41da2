/*
 * Room converters that store a PoiType as its ordinal, so reordering the enum changes what stored
 * rows decode to; an out-of-range int such as -1 reads back as null.
 */
package via.rider.repository.convertors;

import androidx.room.TypeConverter;

import via.rider.frontend.entity.location.PoiType;

public class StationTypeConverter {
    @TypeConverter
    public static int toInt(PoiType stationType) {
        return stationType.ordinal();
    }

    @TypeConverter
    public static PoiType toStation(int station) {
        if (station < 0 || PoiType.values().length <= station) {
            return null;
        }
        return PoiType.values()[station];
    }
}
