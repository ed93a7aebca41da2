/*
 * Navigation event recording a departure time chosen at a public transport origin station,
 * together with the range bounds and the subtitle shown for that time.
 */
package via.rider.analytics.logs.trip.publictransport;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.tracking.BaseAnalyticsLog;

public class PublicTransportSelectDepartureTimeAnalyticsLog extends BaseAnalyticsLog {


	/**
	 * Constructor.
	 */
	public PublicTransportSelectDepartureTimeAnalyticsLog(final String originStationName, final long scheduleTimestamp, final long fromTs, final long toTs, final String departureTimeSubtitle) {
		getParameters().putAll(new HashMap<String, String>() {{
			put("origin_station_name", originStationName);
			// Only schedule_time is divided by 1000.0; from_ts and to_ts are written as given, so
			// 1500 becomes "1.5" here but stays "1500" in the bounds.
			put("schedule_time", String.valueOf(scheduleTimestamp / 1000.0));
			put("from_ts", String.valueOf(fromTs));
			put("to_ts", String.valueOf(toTs));
			put("departure_time_subtitle", departureTimeSubtitle);

		}});
	}

	@Override
	public String getType() {
		return MParticle.EventType.Navigation.toString();
	}

	@Override
	public String getName() {
		return "public_transport_select_deprture_time";
	}
}
