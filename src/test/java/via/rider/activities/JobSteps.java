package via.rider.activities;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Screenshot;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.infra.frontend.BaseRequest;
import via.rider.util.ClientInfoFactory;

/** Small steps the ticket and journey screen tests share: sending a request as the app would, starting a screen. */
final class JobSteps {

    private static final AtomicReference<Object> ANSWER = new AtomicReference<>();

    private JobSteps() {
    }

    static void answer(Object o) {
        ANSWER.set(o);
    }

    /** Sends a request built with {@link #answer} as both listeners; returns the response or the error. */
    static Object send(BaseRequest<?, ?> request) {
        ANSWER.set(null);
        request.send();
        ScreenRider.waitUntil(() -> ANSWER.get() != null);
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

    /** Lays the window out at phone size and saves its picture. */
    static void screenshot(Activity screen, String name) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        try {
            Screenshot.save(screen, name);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
