/*
 * Web view host that additionally supports a reload request.
 */
package via.rider.webbridge;

public interface ExtendedWebViewHost extends WebViewHost {

    void reload();

}
