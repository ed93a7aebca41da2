/*
 * Reports whether OkHttp's HttpUrl.parse accepts the string as an http or https URL.
 */
package via.rider.util;

import okhttp3.HttpUrl;

public class UrlUtils {

    public static boolean isValidUrl (String url) {
        return HttpUrl.parse(url)!=null;
    }
}
