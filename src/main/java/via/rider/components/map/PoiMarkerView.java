package via.rider.components.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import via.rider.util.BitmapUtils;

/**
 * Map marker of a point of interest, drawn into a bitmap for the map. A count badge in the corner
 * tells how many points the marker stands for; it is hidden for one or none.
 */
public abstract class PoiMarkerView extends FrameLayout {

    private final TextView countView;

    public PoiMarkerView(Context context) {
        super(context);
        countView = new TextView(context);
        // Hidden until setTvCount is given a count above one.
        countView.setVisibility(View.GONE);
    }

    /**
     * Adds the count badge on top of the marker's own views; subclasses call it last.
     */
    protected void addCountBadge() {
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setTvCount(int count) {
        countView.setText(String.valueOf(count));
        // The text is set even when hidden: 1 leaves a hidden "1", while 3 shows "3".
        countView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The marker drawn at its natural size.
     */
    public Bitmap getBitmap() {
        // Set the text, icons and count before calling, so the bitmap shows them.
        return BitmapUtils.toBitmap(this);
    }
}
