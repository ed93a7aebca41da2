/*
 * Builds a rounded-rectangle outline from the view's background bounds. The bounds are shrunk or
 * grown around their center by width and height percentages, then moved down by a fixed offset.
 */
package via.rider.components;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

public class RoundedOutlineProvider extends ViewOutlineProvider {
    private float widthScale;
    private float heightScale;
    private int cornerRadius;
    private int offsetY;
    /**
     * Reused on every getOutline call; copyBounds overwrites it each time.
     */
    private Rect bounds = new Rect();

    public RoundedOutlineProvider(int cornerRadius, int widthPercent, int heightPercent, int offsetY) {
        this.cornerRadius = cornerRadius;
        this.offsetY = offsetY;

        this.widthScale = toScaleFactor(widthPercent);
        this.heightScale = toScaleFactor(heightPercent);
    }

    private float toScaleFactor(int percent) {
        // Equals percent / 100; for example, 80 gives 0.8 and 120 gives 1.2.
        return 1f + (percent - 100f) / 100f;
    }

    private void scaleBounds() {
        float scaledWidth = bounds.width() * widthScale;
        float scaledHeight = bounds.height() * heightScale;

        // Half the size change comes off each side to keep the center. A width of 200 at 80% gives
        // dw 20, so the left edge moves in by 20 and the right edge moves in by 20; growing gives
        // a negative dw and moves the edges out.
        float dw = (bounds.width() - scaledWidth) / 2;
        float dh = (bounds.height() - scaledHeight) / 2;

        bounds.set(
                (int)(bounds.left + dw),
                (int)(bounds.top + dh),
                (int)(bounds.right - dw),
                (int)(bounds.bottom - dh)
        );
    }

    @Override
    public void getOutline(@NonNull View view, @NonNull Outline outline) {
        // Expects the view to have a background drawable.
        view.getBackground().copyBounds(bounds);
        scaleBounds();
        bounds.offset(0, offsetY);
        outline.setRoundRect(bounds, cornerRadius);
    }
}
