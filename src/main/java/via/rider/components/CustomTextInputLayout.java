/*
 * Enforces a minimum size, read from an XML attribute, on the icon views inside a TextInputLayout.
 * The size is read once in the constructor. applyIconSize then reapplies it after a child is
 * added, after each measure and after the password toggle changes, since each of these can add or
 * replace icon views.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;

import via.rider.StyleableIds;
import via.rider.infra.logging.ViaLogger;

/**
 * An extension for {@link TextInputLayout} that allows setting the size for the icons.
 */
public class CustomTextInputLayout extends TextInputLayout {

    private static final ViaLogger LOG = ViaLogger.getLogger(CustomTextInputLayout.class);

    private int iconSize;

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconSize = 0;
        // Calls that the superclass makes during construction, such as addView, run while iconSize
        // is still 0; later measures apply the value read here.
        readIconSize(context, attrs);
    }

    private void readIconSize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.customTextInputLayout);
            // Index 0 holds the icon size in pixels. Without it the size stays 0, which sets no
            // real minimum.
            iconSize = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
    }

    private void applyIconSize() {
        try {
            // Only ImageViews directly inside the first child group are resized; icons nested
            // deeper or placed in other children are not touched.
            if (getChildCount() > 0) {
                View child0 = getChildAt(0);
                if (child0 instanceof ViewGroup) {
                    ViewGroup child0ViewGroup = (ViewGroup) child0;
                    int children = child0ViewGroup.getChildCount();
                    if (children > 0) {
                        for (int i = 0;i < children;i++) {
                            View child = child0ViewGroup.getChildAt(i);
                            if (child instanceof ImageView) {
                                child.setMinimumHeight(iconSize);
                                child.setMinimumWidth(iconSize);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while walking the children is logged, and the icons keep whatever size
            // they had.
            LOG.error("Unable to update input layout.", e);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyIconSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyIconSize();
    }

    @Override
    public void setPasswordVisibilityToggleEnabled(boolean enabled) {
        super.setPasswordVisibilityToggleEnabled(enabled);
        applyIconSize();
    }
}
