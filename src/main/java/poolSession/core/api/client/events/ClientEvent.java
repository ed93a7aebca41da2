package poolSession.core.api.client.events;

import org.json.JSONObject;

/**
 * An event the fraud-protection client reports: its type, its data and, for error reports, the
 * error details.
 */
public interface ClientEvent {
    String getEventType();

    JSONObject getData();

    /** When the event happened, in milliseconds since the epoch. */
    long getTimestamp();

    String getErrorData();
}
