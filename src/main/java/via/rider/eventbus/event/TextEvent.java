package via.rider.eventbus.event;

/**
 * broadcasting a text string; the flag is not stored
 */
public class TextEvent {
    private String text;

    /**
     * The flag argument is ignored; only the text is kept.
     */
    public TextEvent(boolean flag, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
