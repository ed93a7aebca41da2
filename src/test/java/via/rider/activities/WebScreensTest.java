/*
 * Tests the web tickets screen's JavaScript bridge under Robolectric. openTicketPage signs a rider
 * in, opens TicketsActivity, and starts WebTicketsActivity from a WebVerificationResponse whose
 * allowed list holds only "tickets.example.com/wallet". No page really loads, so the helper calls
 * the web view client's onPageStarted itself. The bridge object registered under
 * "WebviewJsInterface" is then called as the page's script would call it. A URL matching the list
 * must start AddTicketActivity, and a URL off it must start nothing.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.activities.tickets.AddTicketActivity;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.activities.tickets.WebTicketsActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.response.WebVerificationResponse;

/** Web screens: the web tickets page and the JavaScript bridge its page calls. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theTicketPagesScanCallOpensTheAddTicketScreen() {
        WebTicketsActivity screen = openTicketPage("Wes", "https://tickets.example.com/wallet?city=1");
        JobSteps.screenshot(screen, "WebTickets");

        // Calls the bridge directly, as the page's script would.
        bridge(screen).onScanTicket();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddTicketActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPageOffTheAllowListCannotUseTheBridge() {
        WebTicketsActivity screen = openTicketPage("Xan", "https://other.example.com/wallet");

        bridge(screen).onScanTicket();

        // A null next activity means the call started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Opens the web tickets page as AddTicketActivity does, from the backend's web verification answer. */
    private static WebTicketsActivity openTicketPage(String rider, String url) {
        ScreenRider.signIn(rider);
        TicketsActivity tickets = JobSteps.start(TicketsActivity.class);
        WebVerificationResponse page = new WebVerificationResponse("u-1", url, null, "Wallet", "tickets",
                new ArrayList<>(Collections.singletonList("tickets.example.com/wallet")));
        WebTicketsActivity screen = JobSteps.start(WebTicketsActivity.class,
                WebTicketsActivity.buildIntent(tickets, page, AccessFromScreenEnum.SideMenu, "null", "null", false, false));
        WebView webView = screen.findViewById(R.id.webview);
        // The activity must load exactly the URL from the response, before any page event is
        // simulated.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Robolectric loads no page: tell the app's client the page started, as the web view would.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        return screen;
    }

    /** The object the page's JavaScript reaches as window.WebviewJsInterface. */
    private static WebTicketsActivity.WebviewJsInterface bridge(WebTicketsActivity screen) {
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview));
        // Fetches the object the activity registered on the shadow web view under that name. The
        // cast fails if a different type was registered.
        return (WebTicketsActivity.WebviewJsInterface) web.getJavascriptInterface("WebviewJsInterface");
    }
}
