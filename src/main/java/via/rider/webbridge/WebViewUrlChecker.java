package via.rider.webbridge;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import via.rider.infra.utils.ObjectUtils;

/**
 * Decides whether the web view's current URL may use the JavaScript bridge.
 */
public final class WebViewUrlChecker {
    /**
     * Returns whether the current web view URL starts with one of the allowed JavaScript URLs.
     */
    @Nullable
    public static boolean isUrlAllowed(WebViewHost webViewHost) {
        ArrayList<String> allowedUrls = webViewHost.getAllowedJavaScriptUrlList();

        // An absent or empty allow list denies everything.
        if (allowedUrls == null || allowedUrls.isEmpty())
            return false;

        for (String url : allowedUrls) {
            try {
                // Lower-cased with Locale.US so matching does not depend on the device locale, for
                // example the Turkish dotless i.
                URL updatedWebViewUrl = new URL(webViewHost.getUpdatedWebViewUrl().toLowerCase( Locale.US ));

                // Compare without query string.
                final String currentHost = updatedWebViewUrl.getHost();
                // Only host and path are compared, so the query string and port have no effect on
                // the result.
                final String currentPath = updatedWebViewUrl.getPath();

                // An exception thrown while matching one entry counts as no match for that entry,
                // so later entries are still checked.
                if (ObjectUtils.resolveOrElse(
                        () -> matchesAllowedUrl( currentHost, currentPath, url ),
                        false)
                )
                    return true;

            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed current URL denies access at once, without checking the remaining
                // entries.
                return false;
            }
        }

        return false;
    }

    /**
     * The host must match the allowed entry's host exactly; the path must start with the allowed entry's path.
     */
    private static boolean matchesAllowedUrl(String currentHost, String currentPath, String allowedUrl) {
        String allowed = allowedUrl.toLowerCase( Locale.US );
        // Entries are written without a scheme. For example, "example.com/app" splits into the
        // host "example.com" and the path "/app".
        int slash = allowed.indexOf( '/' );
        String allowedHost = slash < 0 ? allowed : allowed.substring( 0, slash );
        // An entry with no slash has an empty path, which every path starts with, so the whole
        // host is allowed.
        String allowedPath = slash < 0 ? "" : allowed.substring( slash );
        return currentHost.toLowerCase( Locale.US ).equals( allowedHost )
                && currentPath.toLowerCase( Locale.US ).startsWith( allowedPath );
    }
}
