/*
 * Other-type event for a web view's outcome, reporting source, result and web view type; like the
 * impression event, it omits each key whose value is null or empty.
 */
package via.rider.analytics.logs.authentication;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class WebviewResultAnalyticsLog extends BaseAnalyticsLog {

    public WebviewResultAnalyticsLog(@Nullable final String source, @Nullable final String result, @Nullable final String webViewType) {
        // An event given no usable arguments is built with none of these parameters.
        if (!TextUtils.isEmpty(source)) {
            getParameters().put("source", source);
        }
        if (!TextUtils.isEmpty(result)) {
            getParameters().put("result", result);
        }
        if (!TextUtils.isEmpty(webViewType)) {
            getParameters().put("webview_type", webViewType);
        }
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "webview_result";
    }
}
