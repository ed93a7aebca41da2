/*
 * Fills the whole canvas with one color as a rectangle whose corner radius comes from the default
 * view radius dimension.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

public class RoundedRectDrawable extends Drawable {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Context context;

    public RoundedRectDrawable(Context context, int color) {
        this.context = context;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Alpha and color filter requests do not change how the shape is drawn.
     */
    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The radius is read from resources on every draw, so it follows the context's current
        // resources.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.view_default_radius);
        // Uses the canvas size rather than getBounds(), so the shape covers whatever canvas it is
        // drawn into.
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
