/*
 * An image view that keeps a checked flag and exposes it through the state_checked drawable state,
 * so state-list drawables can show it. The initial value can come from a styled attribute in the
 * constructor. setChecked and toggle change the value, and an optional listener is told of each
 * real change.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import via.rider.StyleableIds;

/**
 * Simple checkable ImageView.
 * Checkable class implementation, with no text fields of course.
 */
public class CheckableImageView extends AppCompatImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked,
    };

    private boolean   checked;
    private OnCheckListener checkListener;

    public CheckableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * This runs from the constructor, before any listener can be set, so an initial checked value
     * from XML never reaches a listener.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.checkableView);
        for (int i = 0; i < array.getIndexCount(); i++) {
            int key = array.getIndex(i);
            // index 0 holds the initial checked state
            if (key == 0) {
                setChecked(array.getBoolean(key, false));
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so there is room to merge state_checked into the array when
        // the view is checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            ImageView.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    //region Properties
    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again does nothing: there is no drawable refresh and no callback.
        if (this.checked != checked) {
            this.checked = checked;
            // This makes the view rebuild its state through onCreateDrawableState, which adds or
            // drops state_checked.
            refreshDrawableState();

            if (checkListener != null) {
                checkListener.onCheckedChanged(checked);
            }
        }
    }

    public void setOnCheckListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }
    //endregion

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Interface definition for a callback to be invoked when a checkable view is
     * checked or unchecked, and you wish to know that change.
     */
    public interface OnCheckListener {
        void onCheckedChanged(boolean isChecked);
    }
}
