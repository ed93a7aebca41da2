package via.rider.components.map;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Point of interest marker showing a short text on a colored label.
 */
public class PoiTextMarkerView extends PoiMarkerView {

    private final TextView textView;
    private final GradientDrawable background = new GradientDrawable();

    public PoiTextMarkerView(Context context) {
        super(context);
        textView = new TextView(context);
        // The label's fill is this drawable, so setMarkerBackgroundColor recolours it without
        // swapping the background.
        textView.setBackground(background);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // Last, so the count badge lies above the label.
        addCountBadge();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Null keeps the default text color.
     */
    public void setMarkerTextColor(Integer color) {
        if (color != null) {
            // Unboxed to the int overload, so the value is a colour, not a resource id.
            textView.setTextColor(color);
        }
    }

    /**
     * Null keeps the label without a fill.
     */
    public void setMarkerBackgroundColor(Integer color) {
        if (color != null) {
            background.setColor(color);
        }
    }
}
