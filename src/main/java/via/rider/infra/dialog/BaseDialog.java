package via.rider.infra.dialog;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;

/**
 * A dialog owned by an activity, kept in mActivity for subclasses.
 */
public class BaseDialog extends Dialog {

    protected Activity mActivity;

    public BaseDialog(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
        mActivity = activity;
    }
}
