/*
 * Records a wall-clock start time per event name in a process-wide singleton and reports the
 * seconds elapsed since then, capping the reported text at 150 seconds. A name needs a prior
 * saveStartTime call to get a real duration, and saving the same name again overwrites the earlier
 * start.
 */
package via.rider.managers;

import java.util.ArrayList;
import java.util.HashMap;

import via.rider.infra.logging.ViaLogger;

public class DurationTracker {

    private static final ViaLogger logger =  ViaLogger.getLogger(DurationTracker.class);
    private static DurationTracker instance = null;

    // The maximum duration for APP feature usage in seconds
    private static final Double maxDurationSeconds = 150.0;

    // Dictionary of start times for each event name
    private HashMap<String, Long> startTimes = new HashMap<>();

    private DurationTracker() {
        new ArrayList<>();
    }

    public static DurationTracker getInstance() {
        if (instance == null) {
            instance = new DurationTracker();
        }
        return instance;
    }

    /**
     * Returns null when no start was saved for the name; otherwise the milliseconds since the
     * start divided by 1000, so 12,500 ms gives 12.5.
     */
    public Double getDurationSeconds(String eventName) {
        Long startTime = startTimes.get(eventName);
        Long now = System.currentTimeMillis();
        if (startTime != null && now != null) {
            Double diff = ((double)(now - startTime))/1000.0;
            return diff;
        }
        return null;
    }

    /**
     * Example: 12.5 s elapsed gives "12.5", while 200 s elapsed, or no saved start at all, gives
     * "150.0".
     */
    public String getDurationText(String eventName) {
        Double duration = getDurationSeconds(eventName);
        if (duration != null && (maxDurationSeconds == null || (maxDurationSeconds != null && duration < maxDurationSeconds))) {
            return duration.toString();
        } else if (maxDurationSeconds != null) {
            return maxDurationSeconds.toString();
        } else {
            return null;
        }
    }

    public void saveStartTime(String eventName) {
        logger.debug("saveDurationStartTime(): eventName=" + eventName + " System.currentTimeMillis()=" + System.currentTimeMillis());
        startTimes.put(eventName, System.currentTimeMillis());
    }

}
