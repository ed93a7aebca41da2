/*
 * Holds the in-ride support settings read from JSON, one string and two primitive flags, written
 * back under the same keys.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How in-ride support is offered: the help button's text, and whether live chat and the help center are on.
 */
public class TripSupport implements Serializable {

    private final String getHelpText;
    /**
     * Both flags are primitives, so a missing key makes the feature read as off rather than null.
     */
    private final boolean showChatSupportIcon;
    private final boolean showHelpCenter;

    @JsonCreator
    public TripSupport(@JsonProperty("get_help_text") String getHelpText,
                       @JsonProperty("show_chat_support_icon") boolean showChatSupportIcon,
                       @JsonProperty("show_help_center") boolean showHelpCenter) {
        this.getHelpText = getHelpText;
        this.showChatSupportIcon = showChatSupportIcon;
        this.showHelpCenter = showHelpCenter;
    }

    /**
     * The getter name repeats "get" because the field is named after the "get_help_text" key.
     */
    @JsonProperty("get_help_text")
    public String getGetHelpText() {
        return getHelpText;
    }

    @JsonProperty("show_chat_support_icon")
    public boolean isShowChatSupportIcon() {
        return showChatSupportIcon;
    }

    @JsonProperty("show_help_center")
    public boolean isShowHelpCenter() {
        return showHelpCenter;
    }
}
