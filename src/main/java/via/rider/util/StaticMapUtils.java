package via.rider.util;

import android.content.Context;

import java.util.Locale;

import hall.georgia.R;

/**
 * Addresses of static map images.
 */
public final class StaticMapUtils {

    private static final String STATIC_MAP_URL =
            "https://maps.googleapis.com/maps/api/staticmap?center=%1$f,%2$f&zoom=16&size=600x300&markers=%1$f,%2$f&key=%3$s";

    private StaticMapUtils() {
    }

    /**
     * A map image centred on the point, with a marker on it.
     */
    public static String getStaticMapUrl(Context context, double latitude, double longitude) {
        // Locale.US keeps a dot as the decimal separator on every device. %f prints six decimals,
        // so 32.1 becomes 32.100000.
        return String.format(Locale.US, STATIC_MAP_URL, latitude, longitude,
                context.getString(R.string.string_google_roads_key));
    }
}
