/*
 * Draws drawables and views into ARGB_8888 bitmaps. Drawables feed the map marker descriptors and
 * the tinting helper; views are measured and laid out before they are drawn.
 */
package via.rider.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Drawing drawables and views into bitmaps for map markers and backgrounds.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The drawable drawn at its own size into a new bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // The drawable needs an intrinsic size, because createBitmap rejects zero or negative
        // dimensions and drawables without one report -1.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable keeps its default empty bounds and draws nothing, so it is
        // stretched to fill the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The view drawn at its natural size.
     */
    public static Bitmap toBitmap(View view) {
        // UNSPECIFIED lets the view size itself to its content, and layout must follow measure so
        // that draw has real dimensions.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A view that measures 0×0 still gets a 1×1 transparent bitmap, because createBitmap
        // rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static BitmapDescriptor toBitmapDescriptor(Drawable drawable) {
        return BitmapDescriptorFactory.fromBitmap(toBitmap(drawable));
    }

    /**
     * The drawable tinted with the color; a null color leaves it untinted.
     */
    public static Bitmap createTintedBitmap(@DrawableRes int drawableRes, Integer color,
                                            Context context) {
        // mutate keeps the tint from changing the drawable state shared with other users of the
        // same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        if (color != null) {
            DrawableCompat.setTint(drawable, color);
            // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint.
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        }
        return toBitmap(drawable);
    }

    /**
     * The theme's selectable item background.
     */
    public static int getSelectableBackground(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // If the attribute does not resolve to a resource, this stays 0.
        return outValue.resourceId;
    }
}
