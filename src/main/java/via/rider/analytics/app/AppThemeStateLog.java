/*
 * Records the app theme state as an analytics event: the theme version, whether it was shown, and
 * whether it had already been downloaded.
 */
package via.rider.analytics.app;

import androidx.annotation.NonNull;

import via.rider.tracking.BaseAnalyticsLog;
import via.rider.analytics.helpers.MapsProviderUtils;

public class AppThemeStateLog extends BaseAnalyticsLog {

    public AppThemeStateLog(boolean themeAlreadyDownloaded, boolean themeShown, @NonNull String appThemeVersion){
        getParameters().put("theme_version", appThemeVersion);
        getParameters().put("theme_shown", MapsProviderUtils.toYesNo(themeShown));
        // This value goes through String.valueOf, so it reads "true" or "false" rather than the
        // toYesNo form used for theme_shown.
        getParameters().put("theme_already_downloaded", String.valueOf(themeAlreadyDownloaded));
    }

    @Override
    public String getName() {
        return "app_theme_state";
    }
}
