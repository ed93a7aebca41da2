package via.rider.analytics.helpers;

import via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog;

public class MapsProviderUtils {

    /**
     * Resolves map provider according to server proxy started flag
     *
     * @param isServerProxyStarted true if server proxy is started, false otherwise
     * @return resolved {@link LocationApiResponseAnalyticsLog.MapsApiProvider}
     */
    public static LocationApiResponseAnalyticsLog.MapsApiProvider resolveMapsApiProvider(boolean isServerProxyStarted) {
        // The proxy flag alone decides the provider; any false value maps to GOOGLE.
        if (isServerProxyStarted) {
            return LocationApiResponseAnalyticsLog.MapsApiProvider.SERVER_PROXY;
        } else {
            return LocationApiResponseAnalyticsLog.MapsApiProvider.GOOGLE;
        }
    }

    /**
     * Resolves string value of boolean in Yes/No
     * @param isAllowed true if action is allowed false otherwise
     * @return "Yes" if isAllowed is true, "No" otherwise
     */
    public static String toYesNo(boolean isAllowed) {
        // Same "Yes"/"No" wording the analytics events use for their boolean parameters.
        return isAllowed ? "Yes" : "No";
    }
}
