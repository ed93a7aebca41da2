package via.rider.components;

import android.graphics.Typeface;

/**
 * Typeface span for a named font family whose typeface is loaded by the app, so several families
 * can be mixed in one text. The family names the typeface; drawing is CustomTypefaceSpan's.
 */
public class MultipleFamilyTypeface extends CustomTypefaceSpan {

    /**
     * The typeface must already be loaded; this span does no loading of its own.
     */
    public MultipleFamilyTypeface(String family, Typeface typeface) {
        super(typeface);
    }
}
