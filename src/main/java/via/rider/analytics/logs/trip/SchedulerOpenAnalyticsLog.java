/*
 * Builds the prescheduler impression, a navigation event holding the origin, the device's Android
 * ID, optional timetable details and whether today-now booking is offered alongside prebooking.
 * TimetableAnalytics is a small immutable holder; when one is supplied, its option label and time
 * bounds are copied into the parameters.
 */
package via.rider.analytics.logs.trip;

import android.content.Context;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.tracking.BaseAnalyticsLog;
import via.rider.util.ClientInfoFactory;

public class SchedulerOpenAnalyticsLog extends BaseAnalyticsLog {
	public SchedulerOpenAnalyticsLog(final Context context, final String origin, final TimetableAnalytics timetableAnalytics) {
		// The double-brace block builds an anonymous HashMap whose entries are then copied into
		// the inherited parameters.
		getParameters().putAll(new HashMap<String, String>() {{
			put("origin", origin);
			put("device_id", ClientInfoFactory.getAndroidId(context));
			// With no timetable details, the timetable_usage, from_ts and to_ts keys are left out
			// entirely.
			if (timetableAnalytics != null) {
				put("timetable_usage", timetableAnalytics.getOption());
				put("from_ts", String.valueOf(timetableAnalytics.getFromTs()));
				put("to_ts", String.valueOf(timetableAnalytics.getToTs()));
			}
			// The repository decides the label: "combined" when today-now booking is present,
			// otherwise "prebook".
			put("prebook_options", PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType() ? "combined" : "prebook");
		}});
	}

	@Override
	public String getType() {
		return MParticle.EventType.Navigation.toString();
	}

	@Override
	public String getName() {
		return "prescheduler_impression";
	}

	public static class TimetableAnalytics {
		private final String option;
		private final long   fromTs;
		private final long   toTs;

		public TimetableAnalytics(final boolean pickupLocationTimeOption, final long fromTs, final long toTs) {
			// The flag is turned into a label here: true gives "departure_option" and false gives
			// "manual".
			this.option = pickupLocationTimeOption ? "departure_option" : "manual";
			this.fromTs = fromTs;
			this.toTs = toTs;
		}

		public long getFromTs() {
			return fromTs;
		}

		public String getOption() {
			return option;
		}

		public long getToTs() {
			return toTs;
		}
	}
}
