package via.rider.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import hall.georgia.R;

/**
 * A rectangle filled with one colour, with the views' default corner radius.
 */
public class RoundRectDrawable extends GradientDrawable {

    public RoundRectDrawable(Context context, int color) {
        setShape(RECTANGLE);
        setColor(color);
        // getDimension gives pixels already scaled for the screen density.
        setCornerRadius(context.getResources().getDimension(R.dimen.view_default_radius));
    }
}
