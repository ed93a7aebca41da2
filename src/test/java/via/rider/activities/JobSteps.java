package via.rider.activities;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Screenshot;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.infra.frontend.BaseRequest;
import via.rider.util.ClientInfoFactory;

/** Small steps the ticket and journey screen tests share: sending a request as the app would, starting a screen. */
final class JobSteps {

    /**
     * One shared slot, so only one request can be in flight at a time across all tests.
     */
    private static final AtomicReference<Object> ANSWER = new AtomicReference<>();

    private JobSteps() {
    }

    /**
     * Passed as a method reference for both the success and the error listener.
     */
    static void answer(Object o) {
        ANSWER.set(o);
    }

    /** Sends a request built with {@link #answer} as both listeners; returns the response or the error. */
    static Object send(BaseRequest<?, ?> request) {
        // Cleared first so an answer left from an earlier request is not returned; null means no
        // answer yet.
        ANSWER.set(null);
        request.send();
        ScreenRider.waitUntil(() -> ANSWER.get() != null);
        // waitUntil can return with the condition still false; this turns a timeout into a failure
        // naming the request.
        assertNotNull("no answer from " + request.getClass().getSimpleName(), ANSWER.get());
        return ANSWER.get();
    }

    static ClientInfo clientInfo() {
        return new ClientInfoFactory(RuntimeEnvironment.getApplication()).buildClientInfo();
    }

    /** Starts the screen with the intent and runs the looper until the backend's answers are shown. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static String shown(Activity screen) {
        return ScreenRider.texts(screen.getWindow().getDecorView());
    }

    static boolean visible(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Lays the whole window out at a phone's size and saves its picture. */
    static void screenshot(Activity screen, String name) {
        layout(screen.getWindow().getDecorView());
        try {
            Screenshot.save(screen, name);
        } catch (java.io.IOException e) {
            // Wrapped so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Saves a dialog's own window (Screenshot draws activity windows only) as target/screenshots/NAME.png. */
    static void screenshot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        // Width exactly 1080, height at most 1920, so the dialog keeps its own height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // At least 1 pixel high, because createBitmap throws on a zero height.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1080, Math.max(root.getMeasuredHeight(), 1),
                android.graphics.Bitmap.Config.ARGB_8888);
        // Fills the bitmap white so transparent parts of the dialog come out white in the PNG.
        bitmap.eraseColor(android.graphics.Color.WHITE);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File dir = new java.io.File("target/screenshots");
        // Returns false when the folder already exists, which is fine.
        dir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lays the view out at a phone's size and runs the looper, so what it was given is shown. */
    static void layout(View view) {
        // Exactly 1080 by 1920, whatever the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper with its clock, so screens lay out what they were given, until the condition holds. */
    static void settle(BooleanSupplier condition) {
        ScreenRider.waitUntil(() -> {
            // Advances the looper clock by 20 ms on each poll, so delayed posts run while waiting.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
