/*
 * Immutable Jackson model for a popup: title, subtitle, body text and an ordered list of
 * PopupActionButton entries, each built from one nested object in the buttons array. The getters
 * write the values back under the same keys they were read from.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PopupMessage {
    private String mBody;
    private String mSubTitle;
    private String mTitle;
    private List<PopupActionButton> mButtons;

    @JsonCreator
    public PopupMessage(@JsonProperty("body") String body,
                        @JsonProperty("subtitle") String subtitle,
                        @JsonProperty("title") String title,
                        @JsonProperty("buttons") List<PopupActionButton> buttons) {
        mBody = body;
        mSubTitle = subtitle;
        mTitle = title;
        // The list is stored as given, so a missing buttons key leaves null here rather than an
        // empty list.
        mButtons = buttons;
    }

    @JsonProperty("body")
    public String getBody() {
        return mBody;
    }

    @JsonProperty("buttons")
    public List<PopupActionButton> getButtons() {
        return mButtons;
    }

    @JsonProperty("subtitle")
    public String getSubTitle() {
        return mSubTitle;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }
}
