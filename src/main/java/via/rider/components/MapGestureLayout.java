/*
 * Sits over a map and sees touches before its children do. Each event goes to a gesture detector,
 * a raw TouchListener and, when gestures are enabled, a scale detector, and the results become
 * MapZoomListener calls for pan, pinch, double tap, touch down and touch end. The scaled flag is
 * shared state: it is set when a pinch begins, sends scrolls to the multi-touch callback, and is
 * reported and cleared on ACTION_UP. The layout claims events itself only while it is disabled.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import via.rider.callbacks.TouchListener;
import via.rider.infra.logging.ViaLogger;

/**
 * A smart {@link android.widget.FrameLayout} that exposes more scrolling events from the user
 */
public class MapGestureLayout extends FrameLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(MapGestureLayout.class);

    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private TouchListener mapInteractionListener;

    private MapZoomListener zoomListener;
    /**
     * Set by onScaleBegin and cleared on ACTION_UP while gestures are enabled.
     */
    private boolean scaled = false;
    private boolean gesturesEnabled = false;

    private final GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // onScrollEnd is called after every scroll callback whenever a listener exists, even
            // when gestures are disabled and no pan was reported.
            if (zoomListener != null) {
                if (gesturesEnabled && e1 != null && e2 != null) {
                    // One finger on both events with no pinch yet counts as a plain pan; anything
                    // else counts as a multi-touch pan.
                    if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1 && !scaled) {
                        logger.info("On pan 1");
                        zoomListener.onPan(distanceX, distanceY);
                    } else {
                        logger.info("On pan");
                        zoomListener.onMultiTouchPan();
                    }
                }
                zoomListener.onScrollEnd();
                return true;
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (zoomListener != null) {
                zoomListener.onDoubleTap();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            logger.info("On long");
            super.onLongPress(event);
        }

    };

    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Converts the factor to a base-2 log, so doubling the span gives 1, halving it gives
            // -1 and no change gives 0.
            double scaleLog2 = Math.log(detector.getScaleFactor()) / Math.log(2.0);
            if (zoomListener != null && gesturesEnabled) {
                zoomListener.onPinchScale(scaleLog2);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            detector.getCurrentSpan();
            if (zoomListener != null && gesturesEnabled) {
                scaled = true;
            }
            return true;
        }

    };

    public MapGestureLayout(Context context) {
        this(context, null);
    }

    public MapGestureLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapGestureLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public MapGestureLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        // When the hosting context implements the listener, it is wired up automatically;
        // setZoomListener can replace or clear it later.
        if (context instanceof MapZoomListener) {
            setZoomListener((MapZoomListener) context);
        }

        this.gestureDetector = new GestureDetectorCompat(context, simpleGestureListener);
        // Long-press detection is off, so the long-press callback is not reached from this
        // detector.
        gestureDetector.setIsLongpressEnabled(false);
        this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the layout is disabled, every event is intercepted and only reported through
        // onTouchIntercepted, so children such as the map see no touches.
        if (!this.isEnabled()) {
            if (zoomListener != null) {
                zoomListener.onTouchIntercepted(ev);
            }
            return true;
        }

        // The gesture detector sees each event before the scale detector, so the scaled flag it
        // reads reflects pinches that began on earlier events.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        if (this.mapInteractionListener != null) {
            mapInteractionListener.onMotionEvent(ev);
        }

        if (gesturesEnabled) {
            if (scaleDetector != null) {
                scaleDetector.onTouchEvent(ev);
            }

            // When the finger lifts, reports whether a pinch happened in this touch sequence and
            // clears the flag for the next sequence.
            if (ev.getAction() == MotionEvent.ACTION_UP && zoomListener != null) {
                if (scaled) {
                    logger.debug("Up true");
                    zoomListener.onTouchEnd(true);
                } else {
                    logger.debug("Up false");
                    zoomListener.onTouchEnd(false);
                }
                scaled = false;
            }
        }

        // Touch down is reported whether or not gestures are enabled.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && zoomListener != null) {
            zoomListener.onTouchDown(ev.getX(), ev.getY());
        }

        try {
            // FrameLayout's default does not intercept, so children keep receiving events; an
            // IllegalStateException from it is logged and treated as not intercepting.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalStateException e) {
            logger.error(e.getMessage());
            return false;
        }
    }

    /**
     * Null clears the listener; every callback site checks for null.
     */
    public void setZoomListener(@Nullable MapZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }


    public void setGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
    }

    public interface MapZoomListener {
        void onPan(float distanceX, float distanceY);
        void onMultiTouchPan();
        void onScrollEnd();
        void onDoubleTap();
        void onPinchScale(double scaleFactor);
        void onTouchDown(float x, float y);
        void onTouchEnd(boolean scale);
        void onTouchIntercepted(MotionEvent ev);
    }

    public void setMapInteractionListener(@NonNull  TouchListener mapInteractionListener) {
        this.mapInteractionListener = mapInteractionListener;
    }
}
