package via.rider.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's fonts from the assets, where each font is named by a string resource
 * (R.string.typeface_*), and keeps every loaded typeface for reuse.
 */
public final class FontLoader {

    /**
     * Typefaces are cached for the life of the process and never cleared. They are keyed by asset
     * path, so string ids naming the same path share one typeface.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private FontLoader() {
    }

    /**
     * The typeface of the asset at the given path, loaded once.
     */
    public static synchronized Typeface getTypeface(Context context, String fontName) {
        // Synchronized because the map is a plain HashMap shared by all callers. A missing asset
        // throws, and nothing is cached.
        Typeface typeface = TYPEFACES.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            TYPEFACES.put(fontName, typeface);
        }
        return typeface;
    }

    public static Typeface getTypeface(Context context, @StringRes int fontNameId) {
        return getTypeface(context, context.getString(fontNameId));
    }

    public static Typeface getTypefaceById(Context context, @StringRes int fontNameId) {
        return getTypeface(context, fontNameId);
    }

    public static void applyFont(Context context, String fontName, TextView textView) {
        textView.setTypeface(getTypeface(context, fontName));
    }
}
