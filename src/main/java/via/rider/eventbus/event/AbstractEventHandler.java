package via.rider.eventbus.event;

/**
 * Sticky event left on the bus when opening a deeplink failed: the link and the error.
 */
public class AbstractEventHandler {
    private final String link;
    private final String errorMessage;
    private final String errorCode;

    /**
     * Stores all three as given; any may be null, and nothing here checks them.
     */
    public AbstractEventHandler(String link, String errorMessage, String errorCode) {
        this.link = link;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public String getLink() {
        return link;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
