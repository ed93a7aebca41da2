package via.rider.analytics.logs.trip;

import via.rider.tracking.BaseAnalyticsLog;

/**
 * Logged once per map screen from the first heartbeat: the trip support icon state and whether
 * the Google proxy is on.
 */
public class TripAnalyticsLog extends BaseAnalyticsLog {

	public TripAnalyticsLog(String supportIconState, boolean isGoogleProxyEnabled) {
		getParameters().put("support_icon_state", supportIconState);
		// The flag is sent as the string "true" or "false".
		getParameters().put("google_proxy_enabled", String.valueOf(isGoogleProxyEnabled));
	}

	@Override
	public String getName() {
		return "trip";
	}
}
