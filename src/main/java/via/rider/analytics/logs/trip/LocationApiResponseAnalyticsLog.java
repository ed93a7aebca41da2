/*
 * Records the result of one maps API call as a transaction analytics event. It holds which
 * provider served the call, what kind of lookup it was, how long it ran and the raw response, plus
 * an optional error message.
 */
package via.rider.analytics.logs.trip;

import com.mparticle.MParticle;

import java.util.Locale;

import via.rider.tracking.BaseAnalyticsLog;

public class LocationApiResponseAnalyticsLog extends BaseAnalyticsLog {
    /**
         * Constructor.
         */
	public LocationApiResponseAnalyticsLog(final MapsApiProvider provider, final ApiType type, final long runTime, final String response) {
		// Enum names are lower-cased with Locale.US so the value does not depend on the device
		// locale; for example, REVERSE_GEOCODE becomes "reverse_geocode".
		getParameters().put("maps_api_provider", provider.name().toLowerCase(Locale.US));
		getParameters().put("api_type", type.name().toLowerCase(Locale.US));
		getParameters().put("run_time", String.valueOf(runTime));
		getParameters().put("api_response", response);
	}

    /**
     * Constructor.
     */
	public LocationApiResponseAnalyticsLog(final MapsApiProvider provider, final ApiType type, final long runTime, final String response, final String errorMsg) {
		// Delegates to the four-argument constructor, then adds error_msg only when a message is
		// given, so a null message leaves that key out.
		this(provider, type, runTime, response);
		if (errorMsg != null) {
			getParameters().put("error_msg", errorMsg);
		}
	}

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "location_apis_response";
    }

    public enum MapsApiProvider {
    	SERVER_PROXY,
    	GOOGLE
    }

    public enum ApiType {
        AUTOCOMPLETE,
        REVERSE_GEOCODE,
        GEOCODE,
        DETAILS,
    	SNAP_TO_ROADS,
	    DIRECTIONS
    }
}
