/*
 * Sits over the Google Map and intercepts every touch before the map sees it. While a marker's
 * info window is shown, it reports which half of that window was pressed. It turns two quick taps
 * into a camera zoom-in. It sends two-finger events to its own ScaleGestureDetector, which zooms
 * the camera by the logarithm of the pinch span ratio. It also derives screen rectangles for the
 * info window and for markers from the map projection. It places an accessibility overlay view
 * over the info window, using the window's text as its description. Until setMapAndOffset supplies
 * a map, camera moves and rectangle math are skipped.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import hall.georgia.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;

/**
 * a FrameLayout with a Google Map inside it, used for showing infoWindow, and through it doing
 * calculations for the screen position of the infoWindow
 */
public class MapWrapperLayout extends FrameLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(MapWrapperLayout.class);
    private final int markerWidth;
    private final int markerHeight;

    /**
     * Gap in pixels between the marker's projected screen point and the bottom edge of the info
     * window rectangle.
     */
    private int yOffset;
    private GoogleMap map;
    private Marker marker;
    private View infoWindowView;
    private View talkBackView;
    private boolean infoWindowClickable;
    private InfoWindowTouchListener touchListener;


    /**
     * Pointers currently down as counted by dispatchTouchEvent; any value above 1 routes events to
     * the scale detector instead of the map.
     */
    int touchCount = 0;
    /**
     * Time of the first tap in a possible double tap; a later tap more than 300 ms after it starts
     * a new count.
     */
    long firstClickTime = 0;
    long secondClickTime = 0;
    int clickCount = 0;
    private ScaleGestureDetector scaleDetector;
    private long lastZoomTime = 0;
    /**
     * Span of the last applied pinch step, or -1 when the current pinch has no baseline yet.
     */
    private float lastSpan = -1;

    /**
     * Cached measured size of the info window view; a zero in either field forces a fresh measure
     * in getInfoWindowRect.
     */
    private int infoWindowWidth = 0;
    private int infoWindowHeight = 0;
    /**
     * Set once the accessibility overlay has been shown and sized for the current info window, so
     * later updates only move it and change its text.
     */
    private boolean talkBackShown = false;
    private boolean zoomGesturesEnabled = true;
    private boolean clickGesturesEnabled = true;

    public interface InfoWindowTouchListener {
        void onSideTouched(boolean isLeftClicked);
    }

    public MapWrapperLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        markerWidth = getResources().getDimensionPixelOffset(R.dimen.marker_width);
        markerHeight = getResources().getDimensionPixelOffset(R.dimen.marker_height);
    }

    /**
     * Turns the span ratio into zoom levels with log base 1.55. Spreading the fingers from 100 to
     * 155 px gives +1 zoom level, pinching from 155 to 100 px gives -1, and equal spans give 0.
     */
    private float logRatio(float curSpan, float lastSpan) {
        double base = 1.55;
        return (float) (Math.log(curSpan / lastSpan) / Math.log(base));
    }

    private void initScaleDetector() {
        scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first callback of a pinch only records the baseline span. Later callbacks
                // are throttled to one every 50 ms; each one animates the zoom by the ratio of the
                // current span to the baseline, then moves the baseline to the current span.
                // Returning false leaves the detector's own previous-span state unchanged, because
                // the baseline is tracked here in lastSpan.
                if (zoomGesturesEnabled) {
                    if (lastSpan == -1) {
                        lastSpan = detector.getCurrentSpan();
                    } else if (detector.getEventTime() - lastZoomTime >= 50) {
                        lastZoomTime = detector.getEventTime();
                        if (map != null) {
                            map.animateCamera(CameraUpdateFactory.zoomBy(logRatio(detector.getCurrentSpan(), lastSpan)), 50, null);
                        }
                        lastSpan = detector.getCurrentSpan();
                    }
                    return false;
                } else {
                    logger.debug("zoom event not registered");
                    return true;
                }
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Clearing the baseline at the start and at the end of each pinch keeps a new
                // gesture from being compared with the previous gesture's span.
                lastSpan = -1;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                lastSpan = -1;
            }
        });
    }

    /**
     * Turns off every built-in map gesture and then re-enables scrolling alone, so the map itself
     * never zooms; zooming goes only through the detector and the double-tap code in this class.
     */
    private void setScrollOnlyGestures() {
        if (this.map != null) {
            this.map.getUiSettings().setAllGesturesEnabled(false);
            this.map.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    private void setClickGesturesEnabled(boolean status) {
        //activate/deactivate click/double-click gestures
        this.clickGesturesEnabled = status;
    }

    private void setZoomGesturesEnabled(boolean status) {
        this.zoomGesturesEnabled = status;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set when the press landed inside the info window; it makes this method report the event
        // as handled even if no child consumes it.
        boolean didHandleSide = false;
        // The side check runs only on the first finger going down, and only while an info window
        // is actually shown.
        if ((marker != null) && marker.isInfoWindowShown() && (map != null) && (infoWindowView != null)
                && (ev.getAction() == MotionEvent.ACTION_DOWN)) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            Rect hitRect = getInfoWindowRect();

            if (hitRect.contains(x, y)) {
                if (touchListener != null) {
                    // tell the listener which half of the info window was touched
                    int splitX = hitRect.left + (hitRect.right - hitRect.left) / 2;
                    boolean isLeftTouched = x < splitX; // true for left, false for right
                    touchListener.onSideTouched(isLeftTouched);
                }
                didHandleSide = true;
            }
        }

        // A clickable info window hands every event straight to the children, skipping pointer
        // counting, double-tap zoom and pinch routing.
        if (infoWindowClickable) {
            return super.dispatchTouchEvent(ev);
        }

        // count the pointers on the map; two-finger events go to the scale detector instead of the map
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                touchCount++;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // one pointer went up
                touchCount--;
                // When one finger lifts but others remain down, map scrolling is switched off and
                // restored 200 ms later, so the remaining finger does not drag the map right after
                // a pinch. The restore call also re-disables all other built-in gestures.
                if (touchCount > 0) {
                    if (this.map != null) {
                        this.map.getUiSettings().setScrollGesturesEnabled(false);
                        ActivityUtil.scheduleOnMainThread(() -> setScrollOnlyGestures(), 200);
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                //all fingers are up - reset counter
                touchCount = 0;
                break;

            case MotionEvent.ACTION_DOWN:

                //first finger down; single and double clicks are handled here
                if (clickGesturesEnabled) {
                    // A tap more than 300 ms after the first one starts a new count. Taps at 0 ms
                    // and 250 ms give clickCount 2 and a 250 ms gap, which triggers the zoom-in. A
                    // second tap at 350 ms resets the count and is treated as a new first tap.
                    if (firstClickTime != 0 && System.currentTimeMillis() - firstClickTime > 300) {
                        logger.debug(" clickCount=0 ");
                        clickCount = 0;
                    }

                    clickCount++;

                    if (clickCount == 1) {
                        logger.debug(" clickCount=1 ");
                        firstClickTime = System.currentTimeMillis();
                    } else if (clickCount == 2) {
                        logger.debug(" clickCount=2 ");
                        secondClickTime = System.currentTimeMillis();

                        if (secondClickTime - firstClickTime < 300 && this.map != null) {
                            CameraUpdate zoomin = CameraUpdateFactory.zoomIn();
                            this.map.animateCamera(zoomin, 400, null);
                            logger.debug("on double click event ");
                        }
                    }
                    // Every first finger down restarts the pointer count at one, dropping any
                    // stale value left from an earlier gesture.
                    touchCount = 1;
                } else {
                    logger.debug("click event not registered");
                }
                break;

        }

        // With two or more pointers the detector alone consumes the event and the map never
        // receives it. The detector is created here if setMapAndOffset has not run yet.
        if (touchCount > 1) {
            logger.debug("2fingersaction ");
            if (scaleDetector == null) initScaleDetector();
            return scaleDetector.onTouchEvent(ev);
        } else if (touchCount < 1) {
            logger.debug("onefinger ");
        }

        // if event haven't been sent yet, send it.
        if (didHandleSide || super.dispatchTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    /**
     * @return a Rect containing the bounds of the infoWindow
     */
    @Nullable
    public Rect getInfoWindowRect() {
        // Returns null without a marker, and an empty rectangle when no map is set. Measuring
        // reads infoWindowView, so the view must already be set through setInfoWindow.
        if (marker == null) {
            return null;
        }
        Rect infoWindowRect = new Rect();
        if (map != null) {
            // Get the Screen Position of the marker, the position on the screen at which the marker is placed
            Point markerScreenPosition = map.getProjection().toScreenLocation(marker.getPosition()); // LatLng of the marker

            // The view is measured unconstrained only once and the size is cached. The overlay
            // flag is cleared at the same time so that the next update resizes the overlay to the
            // new size.
            if ((infoWindowWidth == 0) || (infoWindowHeight == 0)) {
                talkBackShown = false; // reset to enable showing talkback
                infoWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                infoWindowWidth = infoWindowView.getMeasuredWidth();
                infoWindowHeight = infoWindowView.getMeasuredHeight();
            }
            // The rectangle is centred horizontally on the marker and sits yOffset above it.
            // Example: marker at (500, 800), window 200x100, yOffset 60 gives left 400, top 640,
            // right 600, bottom 740.
            int markerRight = markerScreenPosition.x + infoWindowWidth / 2;
            int markerLeft = markerScreenPosition.x - infoWindowWidth / 2;
            int markerUp = markerScreenPosition.y - yOffset - infoWindowHeight;
            int markerDown = markerScreenPosition.y - yOffset;
            infoWindowRect.set(markerLeft, markerUp, markerRight, markerDown);
        }
        return infoWindowRect;
    }

    @Nullable
    public Rect getMarkerRect(Marker marker) {
        if (marker == null) {
            return null;
        }
        Rect markerRect = new Rect();
        if (map != null) {
            // The marker box is centred on the projected point using the dimension resources.
            // Example: a 40x60 marker at (500, 800) gives (480, 770, 520, 830).
            Point markerPosition = map.getProjection().toScreenLocation(marker.getPosition());
            int markerRight = markerPosition.x + markerWidth / 2;
            int markerLeft = markerPosition.x - markerWidth / 2;
            int markerUp = markerPosition.y - markerHeight / 2;
            int markerDown = markerPosition.y + markerHeight / 2;
            markerRect.set(markerLeft, markerUp, markerRight, markerDown);
        }
        return markerRect;
    }

    public void hideTalkBack() {
        if (talkBackView != null) {
            talkBackView.setVisibility(GONE);
        }
    }

    /**
     * sets the map and the vertical offset of the info window above the marker
     */
    public void setMapAndOffset(GoogleMap map, int offset) {
        this.map = map;
        yOffset = offset;
        // The overlay is looked up among this layout's children when the map is set, so the layout
        // must already be inflated by then.
        talkBackView = findViewById(R.id.infoWindowTalkBack);
        initScaleDetector();
    }

    /**
     * sets the marker and the view of the currently shown info window
     */
    public void setInfoWindow(Marker marker, View view) {
        // A different view clears the cached size and the overlay state. Passing the same view
        // again with another marker keeps the old measured size.
        if (view != infoWindowView) {
            talkBackShown = false;
            infoWindowWidth = 0;
            infoWindowHeight = 0;
        }
        this.marker = marker;
        infoWindowView = view;
        updateTalkBack();
    }

    /**
     * Runs only when AccessibilityUtils reports voice-over enabled and an info window is shown.
     * Each call moves the overlay onto the info window rectangle and refreshes its description,
     * but it sets the overlay size only when the overlay is first shown.
     */
    public void updateTalkBack() {
        if (!AccessibilityUtils.isVoiceOverEnabled()
                || marker == null || !marker.isInfoWindowShown()
                || (map == null) || (infoWindowView == null)) {
            return;
        }
        Rect hitRect = getInfoWindowRect();
        // update talkback content
        TextView tvPrefixText = (TextView) infoWindowView.findViewById(R.id.tvPrefixText);
        TextView tvText = (TextView) infoWindowView.findViewById(R.id.tvText);

        // An info window whose main text view is missing or empty leaves the overlay untouched,
        // including its previous position and text.
        if ((talkBackView != null) && (tvText != null) && !TextUtils.isEmpty(tvText.getText())) {
            if (!talkBackShown) {
                talkBackShown = true;
                talkBackView.setVisibility(VISIBLE); // show talk-back
                talkBackView.setFocusableInTouchMode(true);
                talkBackView.getLayoutParams().width = hitRect.width(); // set talk-back size
                talkBackView.getLayoutParams().height = hitRect.height();
                talkBackView.requestLayout();
            }

            // set the text of the talkback view
            String hintText = tvText.getText().toString();
            if ((tvPrefixText != null) && !TextUtils.isEmpty(tvPrefixText.getText())) {
                String prefix = tvPrefixText.getText().toString();
                // The prefix, when present, is joined with one space. A prefix "A" and a text "B"
                // give the description "A B".
                hintText = prefix + " " + hintText;
            }
            talkBackView.setContentDescription(hintText); // update the description

            // set talk-back position in window
            talkBackView.setX(hitRect.left);
            talkBackView.setY(hitRect.top);
        }
    }

    /**
     * activate or deactivate zoom and click gestures
     *
     */
    public void setGesturesEnabled(boolean status) {
        // Zoom and click handling are always switched together; the pinch callbacks and the
        // double-tap counting each check their own flag.
        setZoomGesturesEnabled(status);
        setClickGesturesEnabled(status);
    }

    /**
     * activate or deactivate click on info window
     */
    public void setInfoWindowClickable(boolean isActivated) {
        // When enabled, dispatchTouchEvent still runs the side check but then passes every event
        // straight to the children.
        this.infoWindowClickable = isActivated;
    }

    public void setInfoWindowTouchistener(InfoWindowTouchListener infoWindowTouchListener) {
        this.touchListener = infoWindowTouchListener;
    }
}
