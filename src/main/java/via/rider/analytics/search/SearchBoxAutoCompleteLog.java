/*
 * Builds a Transaction-type analytics event for an autocomplete search, recording the source,
 * keystroke count, API type and chosen place id.
 */
package via.rider.analytics.search;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.tracking.BaseAnalyticsLog;

public class SearchBoxAutoCompleteLog extends BaseAnalyticsLog {

    public SearchBoxAutoCompleteLog(String source, int keyStrokesAmount, String gooogleApiType, String placeId) {
        HashMap<String,String> params = getParameters();
        params.put("source", source);
        // The count is turned into a string because parameters are a String-to-String map; the
        // other values go in as given, including null.
        params.put("keystrokes_amount", String.valueOf(keyStrokesAmount));
        params.put("google_api_type", gooogleApiType);
        params.put("place_id", placeId);
    }

    @Override
    public String getName() {
        return "search_box_auto_complete_count";
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

}
