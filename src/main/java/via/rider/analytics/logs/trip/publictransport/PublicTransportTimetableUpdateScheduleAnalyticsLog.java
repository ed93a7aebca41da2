/*
 * Transaction event recording a change to a timetable schedule at a station. It holds the old and
 * new timestamps, whether the server call succeeded and any error message.
 */
package via.rider.analytics.logs.trip.publictransport;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.tracking.BaseAnalyticsLog;

public class PublicTransportTimetableUpdateScheduleAnalyticsLog extends BaseAnalyticsLog {

	/**
	 * Constructor.
	 */
	public PublicTransportTimetableUpdateScheduleAnalyticsLog(final String originStationName, final long oldTimestamp, final long newTimestamp, final boolean isSuccess, final String errorMsg) {
		getParameters().putAll(new HashMap<String, String>() {{
			put("origin_station_name", originStationName);
			// Unlike the other public transport events, both timestamps are written unscaled, so
			// 1500 stays "1500".
			put("old_scheduale_time", String.valueOf(oldTimestamp));
			put("new_scheduale_time", String.valueOf(newTimestamp));
			put("server_error", (isSuccess ? "No" : "Yes"));
			put("error_msg", errorMsg);
		}});
	}

	@Override
	public String getType() {
		return MParticle.EventType.Transaction.toString();
	}

	@Override
	public String getName() {
		return "public_transport_update_scheduale";
	}
}
