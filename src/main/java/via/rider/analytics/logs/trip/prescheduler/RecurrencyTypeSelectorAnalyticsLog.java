/*
 * Navigation analytics event named prescheduler_recurrency_type_selector. It records the prebook
 * type string passed to the constructor under the prebook_type key.
 */
package via.rider.analytics.logs.trip.prescheduler;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class RecurrencyTypeSelectorAnalyticsLog extends BaseAnalyticsLog {

	public RecurrencyTypeSelectorAnalyticsLog(final String prebookType) {
		getParameters().put("prebook_type", prebookType);
	}

	@Override
	public String getType() {
		return MParticle.EventType.Navigation.toString();
	}

	@Override
	public String getName() {
		return "prescheduler_recurrency_type_selector";
	}
}
