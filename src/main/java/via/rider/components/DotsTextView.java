/*
 * Fills the text view with a row of dots sized to its width. When the window gains focus, it
 * divides the view's pixel width by the measured width of one "." and sets that many dots as its
 * text. Measurement uses the regular typeface at the small text size, not the view's own paint.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.FontLoader;

/**
 * fills the width of the view with dots
 */
public class DotsTextView extends CustomTextView {

    private static final ViaLogger logger = ViaLogger.getLogger(DotsTextView.class);

    /**
     * measures the width of textForMeasurement using the custom font
     *
     * @return the width of the string in the regular typeface at the small text size
     */
    private int measureTextWidth(String textForMeasurement) {
        // A fresh Paint is built on every call, so the result does not depend on this view's
        // current text style.
        Typeface tf = FontLoader.getTypefaceById(ViaRiderApplication.getInstance(), R.string.typeface_regular);
        Paint paint = new Paint();
        paint.setTypeface(tf);
        paint.setTextSize(ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.small_text_size));
        // The float width is truncated to an int.
        return (int) paint.measureText(textForMeasurement, 0, textForMeasurement.length());
    }


    private int getRequiredDotsNumber() {
        int totalTextWidth = 0;
        // Integer division rounds down: a 305px width with a 6px dot gives 50 dots.
        return (totalTextWidth + getWidth()) / getWidthOfOneDot();

    }

    private int getWidthOfOneDot() {
        return measureTextWidth(".");
    }


    public void updateDots() {

        logger.debug("DOTS, updateDots");

        Layout layout = getLayout();

        // Before the first layout pass getLayout is null and the width is not final, so no dots
        // are set.
        if (layout == null) {
            // hasn't been measured yet
            return;
        }

        logger.debug("DOTS, updateDots OK");

        int dots = getRequiredDotsNumber();
        StringBuilder dotsStringBuilder = new StringBuilder();
        for (int i = 0; i < dots; i++) {
            dotsStringBuilder.append(".");
        }

        setText(dotsStringBuilder.toString());

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Only gaining focus triggers a refresh; a size change alone does not.
        if (hasWindowFocus) {
            updateDots();
        }
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
