package via.rider.util;

import java.util.HashMap;

import okhttp3.HttpUrl;

/**
 * Helper class that extracts properties from an OkHttp HttpUrl
 */
public class HttpUrlUtils {



    /**
     * Extracts the query parameters from an URL
     *
     */

    public static HashMap<String, Object> getQueryParameters(HttpUrl url) {
        // Later values of a repeated key are dropped, so "?a=1&a=2" gives a=1.
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (String key : url.queryParameterNames()) {
            // only the first value of each parameter is kept
            params.put(key, url.queryParameterValues(key).get(0));
        }
        return params;
    }
}
