package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A column of small dots down the middle of the view, joining the pickup and dropoff icons of the
 * address bar.
 */
public class CirclesView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public CirclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        // 1.5 dp, e.g. 4.5 px on a 3x screen.
        radius = 1.5f * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centred horizontally. With radius 3 px and height 60 px the dots fall at 3, 21, 39 and
        // 57; a view shorter than one diameter gets none.
        float x = getWidth() / 2f;
        // One dot every three diameters, from the top edge to the bottom edge.
        for (float y = radius; y <= getHeight() - radius; y += 6 * radius) {
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
