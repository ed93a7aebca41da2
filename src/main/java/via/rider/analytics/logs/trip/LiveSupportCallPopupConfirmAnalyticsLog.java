/*
 * Describes a navigation analytics event named live_support_call_popup_confirm that carries the
 * phase, status and phone number given to the constructor as string parameters.
 */
package via.rider.analytics.logs.trip;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class LiveSupportCallPopupConfirmAnalyticsLog extends BaseAnalyticsLog {

	/**
	 * All three values are required to be non-null and are stored unchanged, each under its own
	 * fixed key.
	 */
	public LiveSupportCallPopupConfirmAnalyticsLog(@NonNull String phase, @NonNull String status, @NonNull String phoneNumber) {
		getParameters().put("phase", phase);
		getParameters().put("status", status);
		getParameters().put("phone_number", phoneNumber);
	}

	@Override
	public String getType() {
		return MParticle.EventType.Navigation.toString();
	}

	@Override
	public String getName() {
		return "live_support_call_popup_confirm";
	}
}
