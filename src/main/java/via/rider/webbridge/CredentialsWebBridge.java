/*
 * Web view host that answers a page's getWhosAsking call and exposes the CredentialsRepository
 * used to build the answer, with one static logger shared by implementers.
 */
package via.rider.webbridge;

import android.webkit.JavascriptInterface;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CredentialsRepository;

public interface CredentialsWebBridge extends WebViewHost {
    ViaLogger LOG = ViaLogger.getLogger(CredentialsWebBridge.class);

    @JavascriptInterface
    String getWhosAsking();

    CredentialsRepository getCredentialsRepository();

}
