/*
 * Contract for a web view owner: its current URL, the allowed JavaScript URL list, and whether the
 * current URL is allowed.
 */
package via.rider.webbridge;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public interface WebViewHost {

    String getUpdatedWebViewUrl();

    ArrayList<String> getAllowedJavaScriptUrlList();

    @Nullable
    boolean isAllowedJavaScriptUrl();

}
