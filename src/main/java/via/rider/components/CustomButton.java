/*
 * A button whose font can be changed by name after it is built, through the app's font loader; the
 * constructors only pass through to the framework button.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import via.rider.util.FontLoader;

/**
 * Button with the API to set specific font
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Apply font to view
     */
    public void applyFont(String fontName) {
        // A null name keeps the current font, and nothing is loaded while the view is drawn in a
        // layout editor's preview (edit mode).
        if (fontName != null && !isInEditMode()) {
            FontLoader.applyFont(getContext(), fontName, this);
        }
    }
}
