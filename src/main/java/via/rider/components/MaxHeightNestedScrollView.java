/*
 * Scroll view that caps its measured height at a pixel maximum. The maximum comes from a styled
 * attribute or from setMaxHeight. A value of zero or less leaves the parent's height spec
 * unchanged.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import via.rider.StyleableIds;

public class MaxHeightNestedScrollView extends NestedScrollView {
    private int maxHeight = -1;

    public MaxHeightNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readStyledAttributes(context, attrs, defStyleAttr);
    }

    private void readStyledAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.attrGroupL, defStyleAttr, 0);
        // Index 0 of the StyleableIds.attrGroupL attribute group; when the attribute is absent,
        // the result is 0, which means no cap.
        maxHeight = attributes.getDimensionPixelSize(0, 0);

        attributes.recycle();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measureSpec;

        if (maxHeight > 0) {
            // The AT_MOST spec replaces the parent's spec entirely. With maxHeight 300, a parent
            // that asks for exactly 500 still gets at most 300, and a parent limit of 200 is
            // replaced by 300.
            measureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else {
            measureSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
