/*
 * Chooses between a left-to-right and a right-to-left value based on the app's layout direction.
 */
package via.rider.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import hall.georgia.R;

public class RtlAwareResolver {

    public static <Type> Type resolveByRtl(Context context, RtlChoice<Type> rtlChoice) {
        Context appContext = context.getApplicationContext();
        final Resources res = appContext.getResources();
        final Configuration config = res.getConfiguration();
        int layoutDirection = config.getLayoutDirection();

        // RTL applies only when the bool_rtl_enabled resource is true and the application
        // context's configuration is RTL; otherwise the LTR value is returned.
        boolean isRTL = res.getBoolean(R.bool.bool_rtl_enabled) && layoutDirection == View.LAYOUT_DIRECTION_RTL;

        if (isRTL) {
            return rtlChoice.getRtlValue();
        } else {
            return rtlChoice.getLtrValue();
        }
    }

    public interface RtlChoice<Type> {
        Type getLtrValue();
        Type getRtlValue();
    }
}
