package via.rider.components.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import via.rider.frontend.entity.ride.RouteStop;
import via.rider.infra.utils.ListUtils;
import via.rider.util.BitmapUtils;
import via.rider.util.GeoUtils;

/**
 * The info window of a stop on the route: how many riders are picked up (+) and dropped off (-)
 * there. It is drawn into a bitmap that becomes the stop's marker icon.
 */
public class StopPointInfoWindowView extends LinearLayout {

    private final RouteStop stopPoint;
    private final TextView countsView;

    /**
     * @param highlighted the stop the van is closest to; its counts are shown in bold
     */
    public StopPointInfoWindowView(Context context, RouteStop stopPoint, boolean highlighted) {
        super(context);
        this.stopPoint = stopPoint;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        countsView = new TextView(context);
        // Example: 2 pickups and 1 dropoff show as "+2 -1".
        countsView.setText("+" + ListUtils.safeSize(stopPoint.getPickups()) + " -" + ListUtils.safeSize(stopPoint.getDropoffs()));
        countsView.setTypeface(null, highlighted ? Typeface.BOLD : Typeface.NORMAL);
        addView(countsView);
    }

    /**
     * Hides the counts when the stop lies under one of the given screen areas (the other info
     * window, the van, the pickup or the destination), so the window does not cover them.
     */
    public void applyBounds(Rect[] bounds, GoogleMap map) {
        // Without a map or a stop location there is nothing to project, so the counts stay as they
        // are.
        if (map == null || stopPoint.getStopLocation() == null) {
            return;
        }
        // This local shadows the field: from here on, stopPoint is the screen point and
        // this.stopPoint is the route stop.
        Point stopPoint = map.getProjection().toScreenLocation(
                GeoUtils.toGoogleLatLngFromLatLng(this.stopPoint.getStopLocation().getLatLng()));
        // Null areas are skipped, and the first area that contains the stop ends the check. This
        // method only ever hides the counts; it never shows them again.
        for (Rect rect : bounds) {
            if (rect != null && rect.contains(stopPoint.x, stopPoint.y)) {
                countsView.setVisibility(GONE);
                return;
            }
        }
    }

    /**
     * The window drawn at its natural size.
     */
    public Bitmap getBitmap() {
        return BitmapUtils.toBitmap(this);
    }
}
