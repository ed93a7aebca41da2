/*
 * A point of interest marker built from two centred image views in a frame. The background is
 * added first so the icon draws over it, and the parent's count badge is added last, on top of
 * both. Each image is set from a drawable resource and then tinted when a colour is given.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/**
 * Point of interest marker showing the icon of its type over a background, each tinted with the
 * point's colors when it has them.
 */
public class PoiIconMarkerView extends PoiMarkerView {

    private final ImageView background;
    private final ImageView icon;

    public PoiIconMarkerView(Context context) {
        super(context);
        background = new ImageView(context);
        icon = new ImageView(context);
        addView(background, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        addCountBadge();
    }

    private static void tint(ImageView view, String color) {
        // An empty or null colour leaves any earlier tint in place. Otherwise Color.parseColor
        // reads the string, which throws on one it cannot parse, and SRC_IN paints the colour over
        // the image's opaque pixels so its shape is kept.
        if (!TextUtils.isEmpty(color)) {
            view.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        }
    }

    public void setIcon(@DrawableRes int iconResId, String color) {
        icon.setImageResource(iconResId);
        tint(icon, color);
    }

    public void setIconBackground(@DrawableRes int backgroundResId, String color) {
        background.setImageResource(backgroundResId);
        tint(background, color);
    }
}
