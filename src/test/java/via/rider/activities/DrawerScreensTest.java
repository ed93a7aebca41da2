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
import android.widget.ImageButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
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
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theMenuListsTheCityItemsAndCountsUnreadMessages() throws Exception {
        via.rider.frontend.entity.auth.WhoAmI rider = ScreenRider.signIn("Jo");
        via.rider.ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(ScreenRider.account(rider));
        CitySynchronizer.refreshConfigurations(RuntimeEnvironment.getApplication());
        RiderConfigurationRepository config = RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication());
        waitUntil(() -> config.getMenuMetadata() != null);
        InboxScreensTest.deliver(InboxScreensTest.message("3##1", "Welcome aboard", "Your first ride is on us"));

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View drawer = host.findViewById(R.id.rlRootDrawerContainer);
        waitUntil(() -> texts(drawer).contains("Ride history"));
        String shown = texts(drawer);
        assertTrue(shown, shown.contains("Jo") && shown.contains("Inbox (1)") && shown.contains("Help center") && shown.contains("Rider terms"));
        JobSteps.screenshot(host, "Drawer");

        MenuItemView history = findItem(drawer, "Ride history");
        assertNotNull(history);
        assertTrue(history.performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(NavigationDrawerItem.RIDE_HISTORY, host.selected);
        // Opening the item names its screen's title for the screen to show.
        assertEquals("Ride history", config.getToolbarTitle("via.rider.repository.HISTORY_TOOLBAR_TITLE"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void onTheMapScreenTheMenuButtonOpensTheMenuAndAnItemOpensItsScreen() throws Exception {
        ScreenRider.signIn("Ava");
        // Signing in fetches the city with its rider configuration (the menu); ScreenRider skips that request.
        CitySynchronizer.refreshConfigurations(RuntimeEnvironment.getApplication());
        waitUntil(() -> RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication()).getMenuMetadata() != null);
        MapActivity map = MapScreenTest.startFromLauncher();
        ViaDrawerLayout drawer = map.findViewById(R.id.drawerLayout);
        View menu = map.findViewById(R.id.rlRootDrawerContainer);
        MapScreenTest.run(() -> texts(menu).contains("Ride history"));

        assertTrue(findImageButton(map.findViewById(R.id.toolbar)).performClick());
        // The drawer slides while the window draws (DrawerLayout settles in computeScroll).
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 740, android.graphics.Bitmap.Config.ARGB_8888));
        MapScreenTest.run(() -> {
            map.getWindow().getDecorView().draw(canvas);
            return drawer.isLeftDrawerOpen();
        });
        assertTrue(drawer.isLeftDrawerOpen());
        JobSteps.screenshot(map, "MapDrawer");

        assertTrue(findItem(menu, "Ride history").performClick());
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
    }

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

    private static MenuItemView findItem(View view, String title) {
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
        NavigationDrawerItem selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(View.generateViewId());
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(frame.getId(), new NavigationDrawerFragment()).commitNow();
        }

        @Override
        public void onDrawerItemSelected(NavigationDrawerItem itemId, MenuItem menuItem) {
            selected = itemId;
        }
    }
}
