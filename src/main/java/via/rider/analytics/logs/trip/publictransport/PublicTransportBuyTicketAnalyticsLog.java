/*
 * Transaction analytics event named public_transportation_route_confirm. It records whether the
 * ticket URL was valid, the proposal ID, the number of legs and the confirmation text.
 */
package via.rider.analytics.logs.trip.publictransport;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.tracking.BaseAnalyticsLog;

public class PublicTransportBuyTicketAnalyticsLog extends BaseAnalyticsLog {

	/**
	 * Constructor.
	 */
	public PublicTransportBuyTicketAnalyticsLog(final boolean urlValid, final String proposalId, final int legsNumber, @Nullable final String confirmText) {
		// The boolean and the count are stored as text, so true and 3 become "true" and "3";
		// confirmText may be null and is put in as is.
		getParameters().putAll(new HashMap<String, String>() {{
			put("url_valid", String.valueOf(urlValid));
			put("proposal_id", proposalId);
			put("legs_number", String.valueOf(legsNumber));
			put("confirm_text", confirmText);
		}});
	}

	@Override
	public String getType() {
		return MParticle.EventType.Transaction.toString();
	}

	@Override
	public String getName() {
		return "public_transportation_route_confirm";
	}
}
