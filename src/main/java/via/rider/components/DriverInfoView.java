/*
 * Inflates either a vertical or a horizontal driver info layout into this ConstraintLayout, chosen
 * by an XML attribute, and records the ids of the photo, call button and name views in that
 * layout. The getters look views up by those recorded ids, so callers use the same methods with
 * either layout.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import hall.georgia.R;

import via.rider.StyleableIds;

public class DriverInfoView extends ConstraintLayout {

    @IdRes
    private int photoViewId;

    @IdRes
    private int callButtonId;

    @IdRes
    private int nameViewId;


    public DriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(attrs);
    }

    private void initLayout(AttributeSet attrs) {
        int layoutType = 1;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.driverInfoView);
            // Index 0 picks the layout: the default of 1 gives the vertical one, and every other
            // value gives the horizontal one.
            layoutType = a.getInt(0, layoutType);
            a.recycle();
        }

        final int layoutResId;

        // The three ids have to match the views in the chosen layout, or the getters find nothing.
        if (layoutType == 1) {
            layoutResId = R.layout.view_driver_info_vertical;
            photoViewId = R.id.ivDriverPhoto;
            callButtonId = R.id.ivCallDriver;
            nameViewId = R.id.tvDriverName;
        } else {
            layoutResId = R.layout.view_driver_info_horizontal;
            photoViewId = R.id.ivDriverPhotoHorizontal;
            callButtonId = R.id.ivCallDriverHorizontal;
            nameViewId = R.id.tvDriverNameHorizontal;
        }

        ViewGroup.inflate(getContext(), layoutResId, this);
    }

    public CallDriverView getCallDriverView() {
        // The view is looked up on each call rather than cached.
        return findViewById(callButtonId);
    }

    public CircleImageView getDriverImageView() {
        return findViewById(photoViewId);
    }

    public TextView getDriverNameTextView() {
        return findViewById(nameViewId);
    }

}
