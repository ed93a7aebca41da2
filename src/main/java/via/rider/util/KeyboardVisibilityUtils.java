/*
 * Detects the soft keyboard by comparing a root view's height with the window's visible display
 * frame, and counts a difference of more than 100 dp as a shown keyboard. Registered
 * KeyboardListeners live in one static list, with one static visibility flag shared by every
 * layout listener. Each layout listener notifies the whole list only when visibility flips, and
 * drops listeners that return true. When its view detaches, it removes itself and its listener.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Objects;

import via.rider.infra.utils.ListUtils;

public class KeyboardVisibilityUtils {
    private static ArrayList<KeyboardListener> listeners = new ArrayList<>();
    private static boolean keyboardVisible = false;

    public interface KeyboardListener{
        // true = remove listener
        boolean onKeyboardVisibilityChanged(boolean visible, int height);
    }

    /**
     * Converts dp using densityDpi / 160; e.g. at 480 dpi, 100 dp becomes 300 px.
     */
    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    private static View getContentView(Activity activity) {
        // Takes the first child of the activity's content frame; if the frame has no children,
        // this is null.
        View contentContainer = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return contentContainer;
    }


    public static boolean isKeyboardShown(Activity activity) {
        Rect contentRect = new Rect();
        View contentContainer = getContentView(activity);
        int softKeyboardHeight = Math.round(dpToPx(activity,100));
        contentContainer.getWindowVisibleDisplayFrame(contentRect);
        
        // E.g. a 2000 px root with a 1200 px visible frame leaves 800 px, above the 300 px
        // threshold at 480 dpi, so the keyboard counts as shown.
        return contentContainer.getRootView().getHeight() - contentRect.height() > softKeyboardHeight;
    }

    public static void addKeyboardListener(Activity activity, KeyboardListener listener){
        registerLayoutListener(getContentView(activity), listener);
    }

    private static void registerLayoutListener(final View contentContainer, final KeyboardListener listener) {
        Objects.requireNonNull(contentContainer, "Parameter:activity must not be null");
        Objects.requireNonNull(listener, "Parameter:listener must not be null");

        listeners.add(listener);

        // The layout listener is removed from the view tree observer only when the view detaches,
        // not when every keyboard listener has unregistered.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Visible display frame of the window
            private final Rect rect = new Rect();
            private final int softKeyboardHeight = Math.round(dpToPx(contentContainer.getContext(),100));

            @Override
            public void onGlobalLayout() {

                // Rect will be populated with the coordinates of the area that is still visible.
                contentContainer.getWindowVisibleDisplayFrame(rect);

                boolean visible = contentContainer.getRootView().getHeight() - rect.height() > softKeyboardHeight;

                // Because the flag is shared, listeners are notified only on a change from the
                // last reported state, and repeated layouts with the same visibility are ignored.
                if (visible == keyboardVisible){
                    return;
                }

                keyboardVisible = visible;

                if (!ListUtils.isEmpty(listeners)) {
                    // Removals are collected and applied after the loop, because removing from the
                    // list while iterating it would throw ConcurrentModificationException.
                    ArrayList<KeyboardListener> toRemove = new ArrayList<>();
                    for (KeyboardListener tmp: listeners) {
                        // The height passed is the visible frame height, not the keyboard height.
                        if (tmp.onKeyboardVisibilityChanged(visible, rect.height())){
                            toRemove.add(tmp);
                        }
                    }

                    if (!ListUtils.isEmpty(toRemove)){
                        for (KeyboardListener tmp: toRemove){
                            listeners.remove(tmp);
                        }
                    }
                }
            }
        };
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        contentContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching removes only this registration's keyboard listener and layout
                // listener; other registrations stay in place.
                listeners.remove(listener);
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    public static void addKeyboardListenerForView(View view, KeyboardListener listener){
        // Uses the root view, so the measurement covers the whole window rather than only the
        // given view.
        registerLayoutListener(view.getRootView(), listener);
    }
}
