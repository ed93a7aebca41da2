package via.rider.activities;

import static org.junit.Assert.assertEquals;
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
        ScreenRider.signIn("Wes");
        TicketsActivity tickets = JobSteps.start(TicketsActivity.class);
        String url = "https://tickets.example.com/wallet?city=1";
        WebVerificationResponse page = new WebVerificationResponse("u-1", url, null, "Wallet", "tickets",
                new ArrayList<>(Collections.singletonList("tickets.example.com/wallet")));
        WebTicketsActivity screen = JobSteps.start(WebTicketsActivity.class,
                WebTicketsActivity.buildIntent(tickets, page, AccessFromScreenEnum.SideMenu, "null", "null", false, false));
        WebView webView = screen.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals(url, web.getLastLoadedUrl());
        // Robolectric loads no page: tell the app's client the page started, as the web view would.
        web.getWebViewClient().onPageStarted(webView, url, null);
        JobSteps.screenshot(screen, "WebTickets");

        ((WebTicketsActivity.WebviewJsInterface) web.getJavascriptInterface("WebviewJsInterface")).onScanTicket();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddTicketActivity.class.getName(), next.getComponent().getClassName());
    }
}
