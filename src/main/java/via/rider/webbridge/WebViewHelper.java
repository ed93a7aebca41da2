/*
 * Provides a static bind method that accepts an ExtendedWebViewHost.
 */
package via.rider.webbridge;

public final class WebViewHelper {
    public static void bind(ExtendedWebViewHost webViewHost) {
    }
}
