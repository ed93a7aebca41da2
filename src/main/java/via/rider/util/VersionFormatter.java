/*
 * Formats the app's version name and version code into one display string with the
 * version_new_style resource.
 */
package via.rider.util;

import android.content.Context;

import hall.georgia.R;

public class VersionFormatter {

    public static String formatAppVersion(Context context) {
        return  context.getString(R.string.version_new_style,
                ClientInfoFactory.getVersionName(context),
                ClientInfoFactory.getVersionCode(context));
    }
}
