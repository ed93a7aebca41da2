/*
 * A FrameLayout that attaches an AutofitTextHelper to each child it receives. Attributes read once
 * in the constructor set whether fitting is on, the size limits, a height to fit and a font-family
 * string. addView applies these to each new child's helper, and the helper is kept in a weak map
 * keyed by the view so the map does not keep the views alive.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

import via.rider.StyleableIds;

/**
 * A simple layout that automatically enables autofit of all its children,
 * according to the attributes set on the layout's XML
 */
public class AutofitLayout extends FrameLayout {

    private boolean autofitEnabled;
    private float minTextSize;
    private float maxTextSize;
    private int heightToFit = 0;
    private String labelText;
    private WeakHashMap<View, AutofitTextHelper> viewFitters = new WeakHashMap<>();

    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // These defaults apply when there are no attributes: fitting is on, both sizes are -1 and
        // the height is 0. addView treats -1 as unset because it applies sizes only when they are
        // above 0.
        boolean autofitEnabled = true;
        int defaultSizeDim = -1;
        float defaultSize = -1;
        int heightToFit = 0;
        String labelText = null;

        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.autofitLayout, defStyleAttr, 0);

            autofitEnabled = typedArray.getBoolean(4, true);
            defaultSizeDim = typedArray.getDimensionPixelSize(2, -1);
            defaultSize = typedArray.getFloat(3, -1);
            heightToFit = typedArray.getDimensionPixelSize(1, 0);
            labelText = typedArray.getString(0);

            typedArray.recycle();
        }

        this.autofitEnabled = autofitEnabled;
        // The pixel dimension becomes the maximum size and the plain float becomes the minimum;
        // addView later applies them in px and sp units respectively.
        this.maxTextSize = defaultSizeDim;
        this.minTextSize = defaultSize;
        this.heightToFit = heightToFit;
        this.labelText = labelText;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Every child must be a TextView, because the cast throws otherwise.
        TextView targetTextView = (TextView) child;
        AutofitTextHelper fitter = AutofitTextHelper.createFor(targetTextView);
        fitter.setEnabled(autofitEnabled);
        fitter.setMaxHeight(heightToFit);
        fitter.setFontFamily(labelText);

        // A minimum of 12 is applied as 12 sp, while a -1 default skips the call and leaves the
        // helper's own limit in place.
        if (minTextSize > 0) {
            fitter.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
        }
        if (maxTextSize > 0) {
            fitter.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        }

        viewFitters.put(targetTextView, fitter);
    }

    public void setHeightToFitValue(int val) {
        heightToFit = val;
        invalidate();
    }
}
