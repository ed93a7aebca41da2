/*
 * Helpers for right-to-left text: wrapping a string in RTL direction marks, and deciding whether
 * RTL applies.
 */
package via.rider.util;

import android.content.Context;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import hall.georgia.R;

public class BidiUtils {
    public static String wrapRtl(String encoded) {
        return BidiFormatter.getInstance().unicodeWrap(encoded,
                TextDirectionHeuristicsCompat.RTL);
    }

    /**
     * True only when the locale context is RTL and the bool_rtl_enabled resource is also true.
     */
    public static boolean isRtlEnabled(Context context) {
        return BidiFormatter.getInstance().isRtlContext() && context.getResources().getBoolean(R.bool.bool_rtl_enabled);
    }
}
