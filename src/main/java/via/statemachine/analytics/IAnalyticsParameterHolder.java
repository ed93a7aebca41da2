package via.statemachine.analytics;

import java.util.HashMap;

/**
 * An object kept in the {@link AnalyticsContext} that turns itself into log parameters.
 */
public interface IAnalyticsParameterHolder {
    /**
     * Called each time the parameters are read. A null result adds nothing.
     */
    HashMap<String, String> getAnalyticsParameters();
}
