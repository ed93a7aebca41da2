/*
 * Records that a public transport timetable was shown, as an event of type Other. When a response
 * is present, the constructor copies its source and item counts, obtained from the two private
 * counters that walk the response's item list. It then adds the station, the scaled schedule time,
 * a Yes/No server error flag and the error message.
 */
package via.rider.analytics.logs.trip.publictransport;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;

import via.rider.frontend.entity.ride.ScheduleBanner;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.tracking.BaseAnalyticsLog;

public class PublicTransportTimetableImperssionAnalyticsLog extends BaseAnalyticsLog {


	/**
	 * Constructor.
	 */
	public PublicTransportTimetableImperssionAnalyticsLog(final PublicTransportTimetableResponse response, final String originStationName, final long scheduleTimestamp, final boolean isSuccess, final String errorMsg) {
		getParameters().putAll(new HashMap<String, String>() {{
			// A null response leaves out source and both counts, while the remaining keys are
			// still written.
			if (response != null) {
				put("source", response.getSourceApi());
				// All items, then those showing a select button; for instance 3 of 5 items gives "5"
				// here and "3" for the next key.
				put("total_departure_times", String.valueOf(countAllItems(response)));
				put("optional_departure_times", String.valueOf(countSelectableItems(response)));
			}
			put("origin_station_name", originStationName);
			put("schedule_time", String.valueOf(scheduleTimestamp / 1000.0));
			// The success flag is inverted into text: a successful call gives "No" and a failed
			// one gives "Yes".
			put("server_error", (isSuccess ? "No" : "Yes"));
			put("error_msg", errorMsg);
		}});
	}

	/**
	 * Counts the items whose select button is shown; an empty list gives 0.
	 */
	private int countSelectableItems(final PublicTransportTimetableResponse result) {
		int selectableItems = 0;
		final ArrayList<ScheduleBanner> items = result.getItems();
		for (int index = 0; index < items.size(); index++) {
			if (items.get(index).isShowSelectButton()) {
				selectableItems++;
			}
		}
		return selectableItems;
	}

	private int countAllItems(final PublicTransportTimetableResponse result) {
		return result.getItems().size();
	}

	@Override
	public String getType() {
		return MParticle.EventType.Other.toString();
	}

	@Override
	public String getName() {
		return "public_transport_timetable_impression";
	}
}
