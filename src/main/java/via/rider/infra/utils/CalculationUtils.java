/*
 * Converts density-independent pixels to device pixels using the context's display metrics, and
 * converts seconds to whole minutes.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.util.TypedValue;

public class CalculationUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Whole minutes, rounded up, e.g. 61 seconds give 2.
     */
    public static int secondsToMinutes(double seconds) {
        // Negative input rounds toward zero, e.g. -61 seconds gives -1.
        return (int) Math.ceil(seconds / 60d);
    }
}
