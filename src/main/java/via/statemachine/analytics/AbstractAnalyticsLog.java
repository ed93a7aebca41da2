package via.statemachine.analytics;

import java.util.HashMap;

/**
 * An analytics log: a name, a type and string parameters.
 */
public abstract class AbstractAnalyticsLog {

    private final HashMap<String, String> mParameters = new HashMap<>();

    public abstract String getName();

    public abstract String getType();

    /**
     * Returns the live map, so a caller's changes show up in this log.
     */
    public HashMap<String, String> getParameters() {
        return mParameters;
    }

    public void addParameter(String key, String value) {
        mParameters.put(key, value);
    }

    /**
     * @return whether this log should be sent
     */
    public boolean isLogAllowed() {
        return true;
    }

    /**
     * Adds the parameters kept for this log in the {@link AnalyticsContext}.
     */
    protected void addParamsFromAnalyticsContext(HashMap<String, String> analyticsParams) {
        // A null map adds nothing. Keys from the context overwrite parameters with the same key
        // that were added earlier.
        if (analyticsParams != null) {
            mParameters.putAll(analyticsParams);
        }
    }
}
