package via.rider.analytics.menu;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class MenuIconDownloadFailEvent extends BaseAnalyticsLog {

    /**
     * Reports failure in menu icon retrieval
     * @param retryNum retry number
     * @param url icon url
     */
    public MenuIconDownloadFailEvent(int retryNum, String url) {
        // The retry number is sent as its decimal string, e.g. 3 becomes "3".
        getParameters().put("retry_num", String.valueOf(retryNum));
        // The URL is stored as given, null included.
        getParameters().put("icon_url", url);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "menu_icon_download_fail";
    }
}
