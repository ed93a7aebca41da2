package via.rider.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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

    /**
     * The window resizes for the keyboard, and when this field gains focus the scroll view
     * brings it into sight once the layout has settled.
     */
    public void attachScrollView(Window window, View scrollView) {
        // Resizing rather than panning leaves the scroll view room to bring the field up above the
        // keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Replaces any focus listener set on this field before.
        setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && scrollView != null) {
                // Posted so it runs after the resized layout has settled; asking at once would use
                // the old size. The rectangle is the field's own bounds.
                scrollView.post(() -> requestRectangleOnScreen(new Rect(0, 0, getWidth(), getHeight())));
            }
        });
    }
}
