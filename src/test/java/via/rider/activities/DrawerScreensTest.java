/*
 * Robolectric tests of the side drawer, run against a BackendStandIn started once for the class.
 * One test hosts NavigationDrawerFragment alone in the bare Host activity after signing in,
 * fetching the city configuration and delivering one inbox message; it then checks the drawer's
 * texts and the item a click reports. The other tests use startMapWithMenu to reach the real map
 * screen. One taps every SCREENS entry and compares each recorded intent's target class. The last
 * edits a favourite place through pickPlace. findItem and findImageButton are depth-first searches
 * that the tests, and ScreenWalkTest, use to locate controls.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.ScreenRider.texts;
import static via.rider.activities.ScreenRider.waitUntil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.activities.tickets.AddTicketActivity;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.activities.tickets.WebTicketsActivity;
import via.rider.callbacks.NavigationDrawerListener;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.model.NavigationDrawerItem;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.CitySynchronizer;

/** The side menu built from the city's menu, with the inbox's unread count on its item. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before any test, because every sign-in and configuration fetch in this
        // class needs it; stopBackend shuts it down after the last test.
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theMenuListsTheCityItemsAndCountsUnreadMessages() throws Exception {
        via.rider.frontend.entity.auth.WhoAmI rider = ScreenRider.signIn("Jo");
        // Storing the account response in the app settings is what lets the drawer header show the
        // rider's first name, checked as "Jo" below.
        via.rider.ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(ScreenRider.account(rider));
        CitySynchronizer.refreshConfigurations(RuntimeEnvironment.getApplication());
        RiderConfigurationRepository config = RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication());
        // The fragment builds its items from this metadata, so the drawer is only created after
        // the fetch has landed.
        waitUntil(() -> config.getMenuMetadata() != null);
        // Delivered before the drawer exists, so the inbox item's label already carries the unread
        // count "Inbox (1)".
        InboxScreensTest.deliver(InboxScreensTest.message("3##1", "Welcome aboard", "Your first ride is on us"));

        // setup() runs create, start and resume, so the fragment committed in Host.onCreate is
        // attached and laid out by now.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View drawer = host.findViewById(R.id.rlRootDrawerContainer);
        // Items appear only once the menu is applied, which can be later than the first layout, so
        // the test polls for one of them.
        waitUntil(() -> texts(drawer).contains("Ride history"));
        String shown = texts(drawer);
        assertTrue(shown, shown.contains("Jo") && shown.contains("Inbox (1)") && shown.contains("Help center") && shown.contains("Rider terms"));
        JobSteps.screenshot(host, "Drawer");

        MenuItemView history = findItem(drawer, "Ride history");
        assertNotNull(history);
        // performClick returns true only when a click listener ran.
        assertTrue(history.performClick());
        // Idling the main looper runs posted work, which lets the click reach
        // Host.onDrawerItemSelected before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(NavigationDrawerItem.RIDE_HISTORY, host.selected);
        // Opening the item names its screen's title for the screen to show.
        assertEquals("Ride history", config.getToolbarTitle("via.rider.repository.HISTORY_TOOLBAR_TITLE"));
    }

    /** Each item of the city's side menu, with the screen it opens. */
    private static final Object[][] SCREENS = {{"Inbox", InboxActivity.class}, {"Edit profile", EditProfileActivity.class},
            {"Ride credit", RideCreditActivity.class}, {"Passes", ViaPassActivity.class}, {"Billing", EditCreditCardActivity.class},
            {"Scheduled rides", MyNextJourneysActivity.class}, {"Ride history", HistoryActivity.class},
            {"Favorites", FavoritesActivity.class}, {"Promo codes", PromoCodesActivity.class},
            {"Free rides", SpreadTheLoveActivity.class}, {"Share", SpreadTheLoveActivity.class},
            {"Tickets", TicketsActivity.class}, {"Web tickets", WebTicketsActivity.class}, {"Scan ticket", AddTicketActivity.class},
            {"Concessions", ConcessionsActivity.class}, {"Contact us", SupportCenterActivity.class},
            {"Help center", SupportCenterActivity.class}};

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void onTheMapScreenTheMenuButtonOpensTheMenuAndEachItemOpensItsScreen() throws Exception {
        // startMapWithMenu returns only after the menu shows items from the fetched city menu.
        MapActivity map = startMapWithMenu("Ava");
        ViaDrawerLayout drawer = map.findViewById(R.id.drawerLayout);
        View menu = map.findViewById(R.id.rlRootDrawerContainer);

        // The first ImageButton in the toolbar, in depth-first order, is taken to be the menu
        // button.
        assertTrue(findImageButton(map.findViewById(R.id.toolbar)).performClick());
        // The drawer slides while the window draws (DrawerLayout settles in computeScroll).
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 740, android.graphics.Bitmap.Config.ARGB_8888));
        // Each round draws the whole window so the drawer's slide advances, and the loop stops
        // once the left drawer reports open.
        MapScreenTest.run(() -> {
            map.getWindow().getDecorView().draw(canvas);
            return drawer.isLeftDrawerOpen();
        });
        // Asserted again because the end of run alone does not prove the drawer opened.
        assertTrue(drawer.isLeftDrawerOpen());
        JobSteps.screenshot(map, "MapDrawer");

        Intent next = null;
        // Robolectric only records started activities. getNextStartedActivity removes the oldest
        // recorded intent, so each round reads the intent from its own click, even when two items
        // such as "Free rides" and "Share" open the same class.
        for (Object[] screen : SCREENS) {
            assertTrue(String.valueOf(screen[0]), findItem(menu, (String) screen[0]).performClick());
            // If a click starts nothing this is null, and the next line fails the test on
            // getComponent.
            next = shadowOf(map).getNextStartedActivity();
            assertEquals(String.valueOf(screen[0]), ((Class<?>) screen[1]).getName(), next.getComponent().getClassName());
        }
        // The help center shows the app's version from the manifest.
        SupportCenterActivity help = Robolectric.buildActivity(SupportCenterActivity.class, next).setup().get();
        // next still holds the intent of the last entry, "Help center", so the help screen is
        // built with the extras the menu sent.
        assertEquals("Version 1.0 (1)", ((android.widget.TextView) help.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void theMenusFavoritesListHomeAndWorkAndTheEditorSetsAndEditsThePlace() throws Exception {
        ScreenRider.knownPlaces();
        MapActivity map = startMapWithMenu("Bea");
        assertTrue(findItem(map.findViewById(R.id.rlRootDrawerContainer), "Favorites").performClick());
        // The tap only recorded the start, so the favorites screen is built here from that intent.
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class,
                shadowOf(map).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.lvFavorites);
        JobSteps.layout(list);
        assertTrue(texts(list), texts(list).contains("Set home address") && texts(list).contains("Set work address"));

        // A card shows its name, then its place's address.
        assertEquals("Home\nHome\n", pickPlace(screen, list, "Home"));
        JobSteps.screenshot(screen.get(), "Favorites");
        // Both calls tap the first card. Picking "Work" for it keeps the card's name Home with the
        // new address, and the separate work entry stays unset, as checked next.
        assertEquals("Home\nWork\n", pickPlace(screen, list, "Work"));
        assertTrue(texts(list), texts(list).contains("Set work address"));
    }

    /** Taps the first card (home), picks the place in the editor it opens, and returns the card's texts after. */
    private static String pickPlace(ActivityController<FavoritesActivity> screen, ListView list, String place) {
        // Row 0 is the first row currently attached to the list.
        assertTrue(list.getChildAt(0).findViewById(R.id.favorite_item_container).performClick());
        Intent edit = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(FavoritePickupDropoffActivity.class.getName(), edit.getComponent().getClassName());
        // Paused while the editor runs and resumed after it finishes, so the card's texts are read
        // only after the favorites screen has gone through pause and resume as it would behind the
        // editor.
        screen.pause();
        FavoritePickupDropoffActivity editor = Robolectric.buildActivity(FavoritePickupDropoffActivity.class, edit).setup().get();
        // Gives the editor a fixed time to settle before typing.
        MapScreenTest.run(() -> false, 300);
        ((EditText) editor.findViewById(R.id.pickup_input_text)).setText(place);
        RecyclerView suggestions = editor.findViewById(R.id.address_suggestions_list_view);
        // A one-element array because the lambda can only capture effectively final locals; it
        // receives the matching suggestion row.
        View[] item = new View[1];
        MapScreenTest.run(() -> (item[0] = MapScreenTest.suggestion(suggestions, place)) != null);
        assertNotNull("no suggestion for " + place, item[0]);
        assertTrue(item[0].performClick());
        // Choosing a suggestion finishes the editor, so the test waits for isFinishing.
        MapScreenTest.run(editor::isFinishing);
        assertTrue(editor.isFinishing());
        screen.resume();
        JobSteps.layout(list);
        // Compared by the caller against strings such as "Home\nWork\n".
        return texts(list.getChildAt(0));
    }

    /** Signs a rider in, fetches the city's menu as the sign-in does, and starts the map screen from the launcher. */
    private static MapActivity startMapWithMenu(String first) {
        ScreenRider.signIn(first);
        // Signing in fetches the city with its rider configuration (the menu); ScreenRider skips that request.
        CitySynchronizer.refreshConfigurations(RuntimeEnvironment.getApplication());
        // The repository outlives a test; the app's settings are new, so they tell when this fetch is in.
        waitUntil(() -> via.rider.ViaRiderApplication.getInstance().getAppSettings().getRiderConfigurationResponse() != null);
        // The map screen is started from the launcher, not built directly.
        MapActivity map = MapScreenTest.startFromLauncher();
        View menu = map.findViewById(R.id.rlRootDrawerContainer);
        // These three labels come only from the fetched city menu, so their presence shows the
        // drawer used it.
        MapScreenTest.run(() -> texts(menu).contains("Passes") && texts(menu).contains("Billing") && texts(menu).contains("Scheduled rides"));
        return map;
    }

    /**
     * Searches depth-first, children in index order, and returns the first ImageButton found, or
     * null when there is none.
     */
    private static ImageButton findImageButton(View view) {
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ImageButton hit = findImageButton(((android.view.ViewGroup) view).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * Matching uses contains, so "Inbox" finds "Inbox (1)". An outer MenuItemView is tested before
     * its children, and the first match in depth order wins.
     */
    static MenuItemView findItem(View view, String title) {
        if (view instanceof MenuItemView && texts(view).contains(title)) {
            return (MenuItemView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                MenuItemView hit = findItem(((android.view.ViewGroup) view).getChildAt(i), title);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Stands where the map screen holds the drawer: shows the fragment and records the chosen item. */
    public static class Host extends ViaRiderActivity implements NavigationDrawerListener {
        /**
         * Null until a drawer item is chosen.
         */
        NavigationDrawerItem selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // A generated id, because add() needs a container id and the frame comes from no
            // layout resource.
            frame.setId(View.generateViewId());
            setContentView(frame);
            // commitNow attaches the fragment synchronously, so its views exist when onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(frame.getId(), new NavigationDrawerFragment()).commitNow();
        }

        @Override
        public void onDrawerItemSelected(NavigationDrawerItem itemId, MenuItem menuItem) {
            // Only the item kind is kept; menuItem is not stored.
            selected = itemId;
        }
    }
}
