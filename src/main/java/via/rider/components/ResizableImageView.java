/*
 * An image view that takes the width it is offered and sets its height from the drawable's aspect
 * ratio. It measures as a plain image view when there is no drawable or the drawable has no
 * intrinsic width.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that takes the width it is given and a height that keeps the image's aspect ratio.
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Rounded up, and the height spec is not consulted. A 400 x 300 image at width 300
            // gives 225; at width 301 it gives 225.75, so 226.
            int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight()
                    / drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
