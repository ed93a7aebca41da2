package via.rider.eventbus.event;

/**
 * The install attribution could not be read: where it failed, an error code and the message.
 */
public class AttributionErrorEvent {
    private final String source;
    private final String code;
    private final String message;

    /**
     * All three are kept as given, null included; nothing here validates the code or message.
     */
    public AttributionErrorEvent(String source, String code, String message) {
        this.source = source;
        this.code = code;
        this.message = message;
    }

    public String getSource() {
        return source;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
