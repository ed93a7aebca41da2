package via.smvvm.dimensions;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Works out the dimension of a view from where it stands: a view in the upper half of its parent
 * covers the top edge, any other the bottom edge. A view that is not visible covers nothing.
 */
public class DimensionsHelper {

    public static List<Dimension> getDimensions(View view) {
        DimensionType type = DimensionType.BOTTOM;
        // Without a View parent the type stays BOTTOM.
        if (view.getParent() instanceof View) {
            int parentHeight = ((View) view.getParent()).getHeight();
            // The halves use integer division. Top 100 and height 300 give a centre of 250, and a
            // parent of 600 gives 300, so TOP. A centre exactly at the middle is BOTTOM.
            if (view.getTop() + view.getHeight() / 2 < parentHeight / 2) {
                type = DimensionType.TOP;
            }
        }
        // INVISIBLE and GONE both give zero sizes.
        if (view.getVisibility() == View.VISIBLE) {
            return Collections.singletonList(
                    new Dimension(view.getClass(), type, view.getMeasuredHeight(), view.getMeasuredWidth()));
        }
        return Collections.singletonList(new Dimension(view.getClass(), type, 0, 0));
    }
}
