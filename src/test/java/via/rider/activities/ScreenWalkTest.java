/*
 * Walks the app by dispatching real touch events at control midpoints. It starts from the launcher
 * intent, touches a control, waits for the recorded intent, builds that activity and checks it.
 * check saves a screenshot and adds every fault found by faults to one shared list. The test
 * asserts that list only at the end, so a single run reports every problem. The signed-in part
 * opens the map's menu, each item's screen and some screens one level deeper, then books a ride
 * through address suggestions. Every built controller is kept, and endScreens tears it down after
 * the test.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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
import start.Screenshot;
import hall.georgia.R;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.util.CitySynchronizer;

/**
 * On a phone of 360 by 740 dp, walks by touch from the first screen through the screens within three touches of it,
 * and fails on a control that is 0 px, off the screen or that a touch at its middle does not reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    /**
     * Filled across the whole walk and asserted empty only as the test's last step.
     */
    private final List<String> faults = new ArrayList<>();
    /**
     * Every controller that start builds is added here, so endScreens can end each screen's
     * lifecycle.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    /** The screens the walk started end, so none of them lays out again in a later test. */
    @After
    public void endScreens() {
        for (ActivityController<? extends Activity> screen : started) {
            // The lifecycle is ended in the order Android uses: pause, then stop, then destroy.
            screen.pause().stop().destroy();
        }
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void fromTheStartEachScreenShowsItsControlsWhereATouchReachesThem() throws Exception {
        // The launch intent comes from the package manager, so the first screen is whichever
        // activity the manifest marks as launcher.
        Activity home = start(HomeActivity.class, launchIntent());
        check(home, "Welcome");
        // Sibling controls can be walked from the same parent screen repeatedly, because a touch
        // only records the next activity and the parent stays shown.
        LoginPhoneActivity phoneLogin = next(home, R.id.welcome_sign_in_button, LoginPhoneActivity.class, "WalkPhoneLogin");
        next(phoneLogin, R.id.llCountryCode, CountrySearchActivity.class, "WalkCountryPicker");
        LoginActivity options = next(phoneLogin, R.id.tvLoginWithPassword, LoginActivity.class, "WalkLoginOptions");
        next(options, R.id.login_forgot_password, ForgotPasswordActivity.class, "WalkForgotPassword");
        next(options, R.id.login_sign_up_button, SignUpActivity.class, "WalkSignUp");
        SignUpActivity signUp = next(home, R.id.welcome_sign_up_button, SignUpActivity.class, "WalkSignUpFromWelcome");
        next(signUp, R.id.sign_up_promo_code, PromoCodeActivity.class, "WalkSignUpPromo");
        next(signUp, R.id.sign_up_terms_of_use, LegalAgreementsWebViewActivity.class, "WalkSignUpTerms");

        // Signed in, with a past ride and known places: the map screen, its menu and each item's screen.
        ScreenRider.knownPlaces();
        WhoAmI walker = ScreenRider.signIn("Walker");
        // A ride is booked and cancelled so ride history has an entry; the history step below
        // waits for its row.
        ScreenRider.cancelRide(walker, ScreenRider.bookRide(walker));
        CitySynchronizer.refreshConfigurations(RuntimeEnvironment.getApplication());
        // The settings are polled because the configuration fetch is asynchronous and the menu is
        // built from it.
        ScreenRider.waitUntil(() -> via.rider.ViaRiderApplication.getInstance().getAppSettings().getRiderConfigurationResponse() != null);
        MapActivity map = MapScreenTest.startFromLauncher();
        View menu = map.findViewById(R.id.rlRootDrawerContainer);
        MapScreenTest.run(() -> ScreenRider.texts(menu).contains("Billing"));
        check(map, "WalkMap");
        openMenu(map);
        Screenshot.save(map, "WalkMapMenu");
        // The drawer is checked with itself as the root, so coverage is judged only among the
        // drawer's own views.
        faults.addAll(faults(menu, "WalkMapMenu"));
        next(map, R.id.menuTopLayout, EditProfileActivity.class, "WalkMenuHeader");
        for (String item : new String[]{"Inbox", "Edit profile", "Ride credit", "Passes", "Billing", "Scheduled rides",
                "Ride history", "Favorites", "Promo codes", "Free rides", "Tickets", "Web tickets", "Scan ticket",
                "Concessions", "Contact us", "Help center"}) {
            // Reopened for every item, because the previous item's touch and screen may have left
            // the drawer closed.
            openMenu(map);
            MenuItemView view = DrawerScreensTest.findItem(menu, item);
            assertNotNull(item, view);
            touch(map, view);
            // A null result is recorded as a fault and the walk moves on, so one dead item does
            // not stop the other checks.
            Intent intent = ScreenRider.waitForNextActivity(map);
            if (intent == null) {
                faults.add("WalkMapMenu: a touch on " + item + " opened nothing");
                continue;
            }
            // The target class is resolved from the intent, because each item opens a different
            // activity.
            Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            // Spaces are removed for the screenshot name, for example "WalkMenuRidehistory".
            check(screen, "WalkMenu" + item.replace(" ", ""));
            if (item.equals("Ride history")) {
                View list = screen.findViewById(R.id.history_recycler_view);
                // History rows load later than the screen, so the test waits for the first row
                // before touching it.
                MapScreenTest.run(() -> list.findViewById(R.id.history_element_body_container) != null);
                next(screen, R.id.history_element_body_container, HistoryDetailsActivity.class, "WalkHistoryDetails");
            } else if (item.equals("Edit profile")) {
                next(screen, R.id.llEmail, EditPersonaInfoActivity.class, "WalkEditProfileEmail");
            } else if (item.equals("Passes")) {
                RecyclerView passes = screen.findViewById(R.id.subscription_options_list);
                MapScreenTest.run(() -> passes.getChildCount() > 0);
                // The first pass's card opens a purchase dialog rather than a new screen.
                touch(screen, passes.getChildAt(0).findViewById(R.id.purchase_options_card_view));
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                assertTrue("WalkPassesBuy: the touch showed no dialog", dialog != null && dialog.isShowing());
                // The dialog has its own window, so its decor view is the root for the check.
                faults.addAll(faults(dialog.getWindow().getDecorView(), "WalkPassesBuy"));
                // Dismissed so it does not cover later touches.
                dialog.dismiss();
            } else if (item.equals("Billing")) {
                RecyclerView profiles = screen.findViewById(R.id.rvPaymentDefaults);
                // Waits for at least two rows; the row at index 1 is the one expected to open
                // AddProfileActivity.
                MapScreenTest.run(() -> profiles.getChildCount() > 1);
                touch(screen, profiles.getChildAt(1));
                Intent add = ScreenRider.waitForNextActivity(screen);
                assertEquals(AddProfileActivity.class.getName(), add.getComponent().getClassName());
                check(start(AddProfileActivity.class, add), "WalkBillingAddProfile");
            } else if (item.equals("Favorites")) {
                View list = screen.findViewById(R.id.lvFavorites);
                MapScreenTest.run(() -> list.findViewById(R.id.favorite_item_container) != null);
                next(screen, R.id.favorite_item_container, FavoritePickupDropoffActivity.class, "WalkFavoriteEditor");
            }
        }

        // The booking: pickup and dropoff from the suggestions, then the proposal.
        settleDrawer(map);
        touch(map, map.findViewById(R.id.llDescribePickup));
        chooseSuggestion(map, R.id.pickup_input_text, "Home");
        check(map, "WalkMapPickup");
        touch(map, map.findViewById(R.id.llDescribeDropoff));
        chooseSuggestion(map, R.id.dropoff_input_text, "Work");
        // The proposal is present once its confirm button is shown.
        MapScreenTest.run(() -> map.findViewById(R.id.confirm_proposal_button).isShown());
        check(map, "WalkMapProposal");
        // The failure message lists every fault on its own line.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        started.add(screen);
        // Runs work the new screen posted while starting, before it is returned.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** Types the place into the address field and touches its suggestion. */
    private void chooseSuggestion(MapActivity map, int inputId, String place) throws java.io.IOException {
        ((EditText) map.findViewById(inputId)).setText(place);
        // Pickup and dropoff both show their suggestions in this one list.
        RecyclerView suggestions = map.findViewById(R.id.address_suggestions_list_view);
        View[] item = new View[1];
        MapScreenTest.run(() -> {
            for (int i = 0; i < suggestions.getChildCount(); i++) {
                View row = suggestions.getChildAt(i);
                // A row counts only if it has a click listener and its texts contain the place.
                // The loop does not break, so the last matching row wins.
                if (row.hasOnClickListeners() && ScreenRider.texts(row).contains(place)) {
                    item[0] = row;
                }
            }
            return item[0] != null;
        });
        // Checked while the suggestions show, under a name such as "WalkMapSuggestionsHome".
        check(map, "WalkMapSuggestions" + place);
        touch(map, item[0]);
        // Waits 800 ms for the map to apply the chosen place.
        MapScreenTest.run(() -> false, 800);
    }

    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Touches the control in the screen's window and starts the screen it opens, which is checked. */
    private <T extends Activity> T next(Activity from, int id, Class<T> type, String name) throws java.io.IOException {
        // touch asserts the view is non-null, so a wrong id fails here.
        touch(from, from.findViewById(id));
        Intent intent = ScreenRider.waitForNextActivity(from);
        assertNotNull(name + ": the touch opened nothing", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = start(type, intent);
        check(screen, name);
        return screen;
    }

    /** A tap at the middle of the view, through the screen's window as a finger's would go. */
    static void touch(Activity screen, View view) {
        // The decor view is the window root, so the event passes through the whole hierarchy as a
        // finger's would.
        touch(screen.getWindow().getDecorView(), view);
    }

    /** A tap at the middle of the view, through the window root it lies in. */
    static void touch(View root, View view) {
        assertNotNull(view);
        // A finger scrolls a control into sight first.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Short wait so any scroll triggered by the rectangle request can take effect.
        MapScreenTest.run(() -> false, 100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The midpoint in window coordinates: a 200 by 48 px view at (40, 600) is touched at (140,
        // 624).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one position, and the up comes 50 ms after the down, which makes the
        // pair a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives click handlers and their posted work time to run.
        MapScreenTest.run(() -> false, 200);
    }

    private void check(Activity screen, String name) throws java.io.IOException {
        // Waits 300 ms so the screen settles before the screenshot and the checks.
        MapScreenTest.run(() -> false, 300);
        Screenshot.save(screen, name);
        faults.addAll(faults(screen.getWindow().getDecorView(), name));
    }

    /** What is wrong with the controls shown in a window: 0 px, off the screen, covered where a touch goes, a button without a word. */
    static List<String> faults(View root, String name) {
        List<String> found = new ArrayList<>();
        // The screen rectangle is the display's size in pixels; views are later tested against it
        // in on-screen coordinates.
        android.util.DisplayMetrics display = root.getResources().getDisplayMetrics();
        collect(name, root, root, new Rect(0, 0, display.widthPixels, display.heightPixels), found);
        return found;
    }

    private static void collect(String name, View root, View view, Rect screen, List<String> faults) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // A control is anything clickable, any EditText, a TextView with text, or an ImageView
        // with a drawable.
        boolean control = view.isClickable() || view instanceof EditText
                || (view instanceof TextView && ((TextView) view).getText().length() > 0)
                || (view instanceof ImageView && ((ImageView) view).getDrawable() != null);
        if (control) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            Rect place = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            String what = name + ": " + describe(view) + " at " + place.toShortString();
            // Only the first fault that applies is reported, in this order: zero size, off screen
            // (unless a scrolling ancestor can bring it in), then covered. The covered check is
            // only for clickable views whose centre is on screen.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(what + " is 0 px");
            } else if (!screen.contains(place) && !scrolls(view)) {
                faults.add(what + " is off the screen");
            } else if (view.isClickable() && screen.contains(place.centerX(), place.centerY())) {
                // The hit test uses window coordinates, because hit compares against
                // getLocationInWindow.
                view.getLocationInWindow(at);
                View hit = hit(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                // A hit on the view itself, on a descendant or on an ancestor counts as reaching
                // it, since any of them takes the touch for this control.
                if (hit != null && !isWithin(hit, view) && !isWithin(view, hit)) {
                    faults.add(what + " is covered by " + describe(hit));
                }
            }
            // A clickable TextView, not an EditText, with empty text and no background is flagged
            // as showing nothing to read.
            if (view.isClickable() && view instanceof TextView && !(view instanceof EditText)
                    && ((TextView) view).getText().length() == 0 && view.getBackground() == null) {
                faults.add(what + " has no word");
            }
        }
        // Children are visited even when the parent is itself a control.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(name, root, ((ViewGroup) view).getChildAt(i), screen, faults);
            }
        }
    }

    /** The view a touch at the point goes to: the topmost clickable one under it, as ViewGroup dispatches. */
    private static View hit(View view, int x, int y) {
        if (!view.isShown()) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Bounds are half-open: a point on the right or bottom edge is outside.
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, since later children are drawn on top and
            // receive the touch first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // When no child under the point is clickable, the group itself answers only if it is
        // clickable or long-clickable; otherwise null.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean isWithin(View view, View ancestor) {
        // Includes the view itself, and stops when the parent is no longer a View, which happens
        // at the window's root.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static boolean scrolls(View view) {
        // Starts at the parent, so a scrolling container is not exempted merely by its own type.
        for (Object v = view.getParent(); v instanceof View; v = ((View) v).getParent()) {
            if (v instanceof ScrollView || v instanceof NestedScrollView || v instanceof HorizontalScrollView
                    || v instanceof AbsListView || v instanceof RecyclerView || v instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    private static void openMenu(MapActivity map) {
        via.rider.components.ViaDrawerLayout drawer = map.findViewById(R.id.drawerLayout);
        settleDrawer(map);
        // Taps only when the drawer is closed, since a tap on an open drawer's button could close
        // it.
        if (!drawer.isLeftDrawerOpen()) {
            touch(map, ScreenRider.find(map.findViewById(R.id.toolbar), android.widget.ImageButton.class));
        }
        settleDrawer(map);
        // Fails the test if the drawer did not open after settling.
        assertTrue(drawer.isLeftDrawerOpen());
    }

    /** The drawer slides while the window draws (DrawerLayout settles in computeScroll). */
    private static void settleDrawer(MapActivity map) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 740, android.graphics.Bitmap.Config.ARGB_8888));
        MapScreenTest.run(() -> {
            map.getWindow().getDecorView().draw(canvas);
            // Never reports done, so the window is drawn repeatedly for the whole 600 ms.
            return false;
        }, 600);
    }

    private static String describe(View view) {
        // The id part is left empty for a view without an id, giving descriptions such as:
        // TextView login_forgot_password "..."
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + text;
    }
}
