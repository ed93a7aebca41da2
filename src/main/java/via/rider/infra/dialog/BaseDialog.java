package via.rider.infra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * A dialog owned by an activity, kept in mActivity for subclasses.
 */
public class BaseDialog extends Dialog {

    protected Activity mActivity;

    /** The widest the dialog gets: the screen width, e.g. for sliding a page out of it. */
    protected int mDialogWidth;

    public BaseDialog(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
        mActivity = activity;
        mDialogWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without the default margins the dialog window spans the full screen width.
        if (!setDefaultDialogMargins() && getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Whether the window keeps the theme's default margins; subclasses return false to drop them.
     */
    protected boolean setDefaultDialogMargins() {
        return true;
    }
}
