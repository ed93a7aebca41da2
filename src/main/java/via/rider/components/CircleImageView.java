package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view clipped to a circle, for profile and driver photos.
 */
public class CircleImageView extends AppCompatImageView {

    // Ring around the photo; transparent (none) until a colour is set.
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The outline is taken from the view's current size, so the oval follows any resize.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Clipping to the outline cuts both the image and the drawn ring to the circle.
        setClipToOutline(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, e.g. 6 px on a 3x screen.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(@ColorInt int color) {
        borderPaint.setColor(color);
        // Redraw so the new ring colour shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn after the image, so it lies on top of the photo.
        super.onDraw(canvas);
        // Inset by half the stroke, so the circle clip keeps the whole ring.
        float inset = borderPaint.getStrokeWidth() / 2;
        canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
    }
}
