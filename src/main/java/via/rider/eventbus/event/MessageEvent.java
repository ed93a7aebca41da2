/*
 * Carries one message string, stored and returned as given, including null.
 */
package via.rider.eventbus.event;

public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
