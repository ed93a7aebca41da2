package via.rider.frontend.entity.location;

import androidx.annotation.DrawableRes;

import hall.georgia.R;

/**
 * The kind of a point of interest, with the icon it is drawn with on the map. The server sends
 * the kind as its ordinal.
 */
public enum PoiType {
    /**
     * The server sends the ordinal, so constant order is part of the wire format. Add new types
     * only at the end; reordering or inserting shifts every later value.
     */
    STATION(R.drawable.ic_small_grey_bus, R.drawable.proposal_top_circle, R.drawable.ic_bus_journey, R.drawable.ic_bus_station_popup_icon, 48, 48),
    AIRPORT(R.drawable.ic_airport, R.drawable.proposal_top_circle, R.drawable.ic_airport, R.drawable.ic_airport, 48, 48);

    @DrawableRes
    private final int iconResId;
    @DrawableRes
    private final int iconBgResId;
    @DrawableRes
    private final int poiIconResIdBig;
    @DrawableRes
    private final int popupIconResId;
    /**
     * These are the width and height the icon is drawn at. Both constants use 48.
     */
    private final int iconWidth;
    private final int iconHeight;

    PoiType(int iconResId, int iconBgResId, int poiIconResIdBig, int popupIconResId, int iconWidth, int iconHeight) {
        this.iconResId = iconResId;
        this.iconBgResId = iconBgResId;
        this.poiIconResIdBig = poiIconResIdBig;
        this.popupIconResId = popupIconResId;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    /**
     * The type with the given ordinal, or the first type when the number is out of range.
     */
    public static PoiType safeParseInt(int ordinal) {
        PoiType[] values = values();
        // A negative or too-large ordinal falls back to the first constant. For example, 5 or -1
        // yields STATION, so an unknown type draws as a station.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : values[0];
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }

    @DrawableRes
    public int getIconBgResId() {
        return iconBgResId;
    }

    /**
     * The larger icon shown in address suggestions.
     */
    @DrawableRes
    public int getPoiIconResIdBig() {
        return poiIconResIdBig;
    }

    /**
     * The icon shown in the point-of-interest popup.
     */
    @DrawableRes
    public int getPopupIconResId() {
        return popupIconResId;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }
}
