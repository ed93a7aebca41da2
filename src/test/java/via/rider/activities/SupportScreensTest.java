package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.ScreenRider.dialogTexts;
import static via.rider.activities.ScreenRider.texts;
import static via.rider.activities.ScreenRider.waitForNextActivity;
import static via.rider.activities.ScreenRider.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.activities.support.SupportActionActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.CitySynchronizer;

/** The rider's support jobs: help about a past ride from its details, and the support center's topics. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void helpWithAPastRideIsSentFromItsDetails() throws Exception {
        // Booking and then cancelling a ride leaves exactly the kind of past ride that history
        // details can ask help about.
        WhoAmI rider = ScreenRider.signIn("Eve");
        Long rideId = ScreenRider.bookRide(rider);
        ScreenRider.cancelRide(rider, rideId);
        // The help options are listed only after the support toggle has been fetched.
        syncFeatureToggles();

        HistoryDetailsActivity details = openFirstRideDetails();
        assertTrue(details.findViewById(R.id.tvHistoryDetailsIssueButton).performClick());
        // Help options are found by the tag "lost_item", not by their text.
        View option = waitForView(details, "lost_item");
        assertNotNull("the ride's help topics were not listed", option);
        JobSteps.screenshot(details, "HistoryDetailsSupportOptions");

        assertTrue(option.performClick());
        Intent next = waitForNextActivity(details);
        assertEquals(SupportActionActivity.class.getName(), next.getComponent().getClassName());
        SupportActionActivity action = Robolectric.buildActivity(SupportActionActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        String shown = texts(action.getWindow().getDecorView());
        // Besides the topic title, the action screen must show "Home" and "Work", the names the
        // test expects from the booked ride.
        assertTrue(shown, shown.contains("I lost an item") && shown.contains("Home") && shown.contains("Work"));
        JobSteps.screenshot(action, "SupportAction");

        int before = BackendStandIn.supportRequests().size();
        assertTrue(action.findViewById(R.id.cbIssueAction).performClick());
        // Waits until a dialog with texts is shown, which is the app's answer to the sent request.
        waitUntil(() -> dialogTexts() != null);
        assertTrue(String.valueOf(dialogTexts()), String.valueOf(dialogTexts()).contains("I lost an item for ride " + rideId));
        List<JsonNode> sent = BackendStandIn.supportRequests();
        assertEquals(before + 1, sent.size());
        // Only the newest request is checked. It must carry the ride's id and the chosen action.
        assertEquals(rideId.longValue(), sent.get(sent.size() - 1).path("ride_id").asLong());
        assertEquals("lost_item", sent.get(sent.size() - 1).path("action_id").asText());
    }

    @Test
    public void supportCenterSendsAGeneralTopic() throws Exception {
        ScreenRider.signIn("Fay");
        syncFeatureToggles();

        SupportCenterActivity center = openSupportCenter();
        View topic = waitForView(center, "account_question");
        assertNotNull("the support center listed no topics", topic);
        JobSteps.screenshot(center, "SupportCenter");

        // The click goes to the row's llSupportItemContainer child, not to the tagged row view
        // itself.
        assertTrue(topic.findViewById(R.id.llSupportItemContainer).performClick());
        Intent next = waitForNextActivity(center);
        assertEquals(SupportActionActivity.class.getName(), next.getComponent().getClassName());
        SupportActionActivity action = Robolectric.buildActivity(SupportActionActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(action.getWindow().getDecorView()).contains("Question about my account"));
        JobSteps.screenshot(action, "SupportCenterAction");

        assertTrue(action.findViewById(R.id.cbIssueAction).performClick());
        waitUntil(() -> dialogTexts() != null);
        List<JsonNode> sent = BackendStandIn.supportRequests();
        assertEquals("account_question", sent.get(sent.size() - 1).path("action_id").asText());
        // A general topic sends ride_id as an explicit JSON null. A missing field would yield a
        // missing node, and isNull would be false.
        assertTrue(sent.get(sent.size() - 1).path("ride_id").isNull());

        // Confirming the answer closes the topic screen with the executed flag for the support center.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.btnPositive).performClick());
        // Idling lets the click's posted work finish the activity before isFinishing and the
        // result code are read.
        ShadowLooper.idleMainLooper();
        assertTrue(action.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(action).getResultCode());
    }

    @Test
    public void supportCenterOpensTheCityTermsInAWebView() throws Exception {
        // openLegalLink signs in as a fresh rider, opens the support center and follows the link
        // with this exact label.
        Intent next = openLegalLink("Rider terms");
        assertEquals(GenericWebViewActivity.class.getName(), next.getComponent().getClassName());
        GenericWebViewActivity web = Robolectric.buildActivity(GenericWebViewActivity.class, next).setup().get();
        String url = org.robolectric.Shadows.shadowOf(web.getWebView()).getLastLoadedUrl();
        // The loaded URL must carry a city_id query parameter. Only its prefix is checked, so any
        // city id passes.
        assertTrue(url, url.startsWith("https://example.com/terms?city_id="));
        assertTrue(texts(web.getWindow().getDecorView()).contains("Rider terms"));
        JobSteps.screenshot(web, "TermsWebView");
    }

    @Test
    public void aFullScreenLegalLinkOpensWithoutToolbar() throws Exception {
        Intent next = openLegalLink("Privacy policy");
        assertEquals(WebFullScreenActivity.class.getName(), next.getComponent().getClassName());
        WebFullScreenActivity web = Robolectric.buildActivity(WebFullScreenActivity.class, next).setup().get();
        assertTrue(org.robolectric.Shadows.shadowOf(web.getWebView()).getLastLoadedUrl().startsWith("https://example.com/privacy?city_id="));
        // The full-screen variant hides the toolbar that the activity itself names through
        // getToolbarResId.
        assertEquals(View.GONE, web.findViewById(web.getToolbarResId()).getVisibility());
    }

    @Test
    public void emailUsOpensTheMailChooserThatReportsToTheMailReceiver() throws Exception {
        ScreenRider.signIn("Hal");
        SupportCenterActivity center = openSupportCenter();
        assertTrue(clickableAncestor(waitForText(center, "Email us")).performClick());
        Intent chooser = waitForNextActivity(center);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The attached log file must be shared through a content URI under the app's own file
        // provider authority.
        assertEquals("hall.georgia.fileprovider", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // The rider picks a mail app: the chooser tells the app's mail receiver, which then withdraws the logs' grants.
        IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Firing the chooser's result sender with a chosen component imitates the rider picking a
        // mail app. Any component name serves, because only the broadcast's delivery is checked.
        chosen.sendIntent(center, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.Compose")), null, null);
        // Advances the main looper by three seconds so the broadcast sent through the IntentSender
        // reaches its receiver.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The receiver's log message is the only evidence checked that it ran.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("MailIntentBroadcastReceiver , onReceive")));
    }

    /** Opens the support center from the side menu, then the legal section's link with this label. */
    private static Intent openLegalLink(String label) {
        // Each caller starts from a freshly signed-in rider, so the two legal link tests do not
        // share a session set up by this helper.
        ScreenRider.signIn("Gil");

        SupportCenterActivity center = openSupportCenter();
        View legal = waitForText(center, "Legal");
        assertNotNull("the support center shows no legal links", legal);
        String shown = texts(center.getWindow().getDecorView());
        // Checks that the contact options are on screen before the legal section is expanded.
        assertTrue(shown, shown.contains("Call us") && shown.contains("Email us"));
        // Labels are plain TextViews, so the tap goes to the nearest ancestor that has a click
        // listener.
        assertTrue(clickableAncestor(legal).performClick());
        View link = waitForText(center, label);
        assertNotNull("the legal section did not open", link);
        assertTrue(clickableAncestor(link).performClick());
        return waitForNextActivity(center);
    }

    /**
     * Polls until a visible TextView whose whole text equals the given text appears, and returns
     * it.
     */
    private static View waitForText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // A one-element array lets the lambda hand back the match, since a lambda cannot assign a
        // captured local variable.
        View[] found = new View[1];
        waitUntil(() -> {
            // Lays out the window on every poll so views added since the last check get measured
            // and attached.
            JobSteps.layout(root);
            return (found[0] = findText(root, text)) != null;
        });
        return found[0];
    }

    /**
     * Searches depth first in child order and returns the first match. A view that is not VISIBLE
     * is skipped together with its whole subtree, so text inside a GONE or INVISIBLE container is
     * never found.
     */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the CharSequence itself, so styled or spanned text still matches.
        // A partial match does not count.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = findText(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static View clickableAncestor(View view) {
        // Climbs parents until it reaches a view with a click listener or the top of the View
        // tree. When none has a listener, the top view is returned and performClick on it returns
        // false.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void syncFeatureToggles() {
        CitySynchronizer.syncFeatureToggles(RuntimeEnvironment.getApplication());
        FeatureToggleRepository toggles = new FeatureToggleRepository(RuntimeEnvironment.getApplication());
        // Waits until the toggle reads true. The assert after it fails with a message if the
        // toggle is still off once the wait ends.
        waitUntil(toggles::showAdditionalSupportOptions);
        assertTrue("the support toggles were not fetched", toggles.showAdditionalSupportOptions());
    }

    private static HistoryDetailsActivity openFirstRideDetails() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        // Rows load asynchronously, so the wait is for an adapter holding at least one item.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The RecyclerView has no child views until it is laid out, so getChildAt(0) would be null
        // without this.
        JobSteps.layout(list);
        // Opens the first ride inside the first history row's body container.
        ViewGroup rides = list.getChildAt(0).findViewById(R.id.history_element_body_container);
        assertTrue(rides.getChildAt(0).performClick());
        return Robolectric.buildActivity(HistoryDetailsActivity.class, waitForNextActivity(history)).setup().get();
    }

    /** Opens the support center from the side menu once the city's support configuration is loaded. */
    private static SupportCenterActivity openSupportCenter() {
        // Refreshes the city configuration and waits until the contact support configurations are
        // present, so the center builds with its topics and links.
        CitySynchronizer.refreshConfigurations(RuntimeEnvironment.getApplication());
        waitUntil(() -> RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication())
                .getContactSupportConfigurations() != null);
        return Robolectric.buildActivity(SupportCenterActivity.class,
                SupportCenterActivity.createIntentWithOrigin(RuntimeEnvironment.getApplication(), "side_menu")).setup().get();
    }

    /** Waits for the row tagged with a help topic's id, laying the window out as it fills. */
    private static View waitForView(Activity activity, String tag) {
        View root = activity.getWindow().getDecorView();
        View[] found = new View[1];
        waitUntil(() -> {
            JobSteps.layout(root);
            return (found[0] = root.findViewWithTag(tag)) != null;
        });
        // Lays out once more after the row is found, so it and its neighbours are measured before
        // the caller clicks it or takes a screenshot.
        JobSteps.layout(root);
        return found[0];
    }
}
