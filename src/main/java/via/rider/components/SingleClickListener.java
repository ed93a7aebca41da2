package via.rider.components;

import android.view.View;

import androidx.annotation.Nullable;

import via.rider.infra.logging.ViaLogger;

/**
 * A click listener that ignores consecutive clicks
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(SingleClickListener.class);
    /**
     * Static, so the interval is shared across every instance: a click on one button blocks clicks
     * on any other within the interval.
     */
    private static long lastClickTime = 0;
    private final long minIntervalMillis;

    public SingleClickListener() {
        // Default interval is 500 ms.
        this(500);
    }

    /**
     * A click listener that ignores consecutive clicks
     *
     * @param minIntervalMillis the minimum interval which considered as consecutive clicks
     */
    public SingleClickListener(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    @Override
    public final void onClick(@Nullable View v) {
        long now = System.currentTimeMillis();
        // Uses wall-clock time, so a system clock change can block or allow clicks.
        if (now - lastClickTime < minIntervalMillis) {
            logger.info("SingleClickListener: onClick Clicked too quickly, ignored");
            return;
        }
        // Only accepted clicks update the time; ignored clicks do not extend the block.
        lastClickTime = now;
        logger.info("SingleClickListener: onSingleClick");
        onSingleClick(v);
    }

    public abstract void onSingleClick(@Nullable View v);
}
