package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import via.rider.util.FontLoader;

/**
 * Edit text with the API to set specific font
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Apply font to view
     */
    public void applyFont(String fontName) {
        if (fontName != null && !isInEditMode()) {
            FontLoader.applyFont(getContext(), fontName, this);
        }
    }
}
