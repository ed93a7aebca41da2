package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Text view whose text runs bottom to top: it is measured with width and height swapped and drawn
 * turned a quarter turn counter-clockwise.
 */
public class VerticalTextView extends CustomTextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with the specs swapped, then the result swapped back. For example, text
        // measuring 200x40 gives a view 40 wide and 200 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout is drawn directly instead of through super.onDraw, so the colour and state
        // are set on the paint by hand.
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();
        canvas.save();
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
