/*
 * Navigation event recording a time chosen by hand for a public transport origin station, with the
 * station name and the scaled schedule time.
 */
package via.rider.analytics.logs.trip.publictransport;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.tracking.BaseAnalyticsLog;

public class PublicTransportManualSelectTimeAnalyticsLog extends BaseAnalyticsLog {



	/**
	 * Constructor.
	 */
	public PublicTransportManualSelectTimeAnalyticsLog(final String originStationName, final long scheduleTimestamp) {
		getParameters().putAll(new HashMap<String, String>() {{
			put("origin_station_name", originStationName);
			// schedule_time is the timestamp divided by 1000.0 and kept as a decimal string: 1500
			// gives "1.5" and 90000 gives "90.0".
			put("schedule_time", String.valueOf(scheduleTimestamp / 1000.0));
		}});
	}

	@Override
	public String getType() {
		return MParticle.EventType.Navigation.toString();
	}

	@Override
	public String getName() {
		return "public_transport_manual_select_time";
	}
}
