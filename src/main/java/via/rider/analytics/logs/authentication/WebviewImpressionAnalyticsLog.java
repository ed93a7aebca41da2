/*
 * Other-type event for showing a web view; every argument is optional, and each is put under its
 * key only when it is neither null nor empty.
 */
package via.rider.analytics.logs.authentication;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class WebviewImpressionAnalyticsLog extends BaseAnalyticsLog {

    public WebviewImpressionAnalyticsLog(@Nullable final String pickUpMethod, @Nullable final String source, @Nullable final String phoneNumberCountry, @Nullable final String webViewType, @Nullable final String screenSkinName) {
        // Null and empty strings are treated alike: in both cases the key is left out rather than
        // stored empty.
        if (!TextUtils.isEmpty(source)) {
            getParameters().put("source", source);
        }
        if (!TextUtils.isEmpty(phoneNumberCountry)) {
            getParameters().put("phone_country_code", phoneNumberCountry);
        }
        if (!TextUtils.isEmpty(webViewType)) {
            getParameters().put("webview_type", webViewType);
        }
        if (!TextUtils.isEmpty(pickUpMethod)) {
            // The pickUpMethod argument is reported under pm_type, and screenSkinName below under
            // access_from_screen.
            getParameters().put("pm_type", pickUpMethod);
        }
        if (!TextUtils.isEmpty(screenSkinName)) {
            getParameters().put("access_from_screen", screenSkinName);
        }
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "webview_impression";
    }
}
