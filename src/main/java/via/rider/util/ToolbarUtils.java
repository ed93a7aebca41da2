/*
 * Limits the toolbar title to 180 dp, but only on an activity that is not finishing and whose
 * toolbar view is a Toolbar with more than one child.
 */
package via.rider.util;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import hall.georgia.R;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.CustomTextView;
import via.rider.infra.utils.CalculationUtils;

public class ToolbarUtils {

    /**
     * Returns false for a null or finishing activity, for a missing toolbar view, and for a view
     * that is not a Toolbar.
     */
    private static boolean hasExtendedToolbar(@Nullable ViaRiderActivity activity) {

        if (activity == null || activity.isFinishing()) {
            return false;
        }
        final View toolbar = activity.findViewById(R.id.toolbar);

        if (toolbar == null) {
            return false;
        }

        if (!(toolbar instanceof Toolbar)) {
            return false;
        }

        return ((Toolbar) toolbar).getChildCount() > 1;
    }

    private static void limitTitleWidth(@Nullable ViaRiderActivity activity) {
        // activity is dereferenced without a null check. adjustToolbarTitle calls this only after
        // hasExtendedToolbar has confirmed the activity is non-null.
        final TextView toolbarTitle = (CustomTextView) activity.findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            // 180 dp is converted to pixels for the current screen density before being set as the
            // maximum width.
            toolbarTitle.setMaxWidth((int) CalculationUtils.dpToPx(activity.getBaseContext(), 180.0F));
        }
    }

    public static void adjustToolbarTitle(@Nullable ViaRiderActivity activity) {
        if (!hasExtendedToolbar(activity)) {
            return;
        }

        limitTitleWidth(activity);
    }
}
