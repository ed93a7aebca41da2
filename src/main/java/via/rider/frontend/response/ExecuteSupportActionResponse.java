/*
 * Holds the server's immediate reply to a support action: a title, a body, a text, a confirmation
 * text, an icon and a list of buttons. Jackson fills it through the @JsonCreator constructor from
 * snake_case keys, and each getter maps back to the same key. The class is also Serializable, so
 * its fields take part in Java serialization along with whatever BaseResponse holds. Getters
 * return the stored references as they are.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.support.SupportButton;
import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Immediate response to executing a support action
 */
public class ExecuteSupportActionResponse extends BaseResponse implements Serializable {
    private String mTitle;
    private String mBody;
    private String mText;
    private String mConfirmationText;
    /**
     * The constructor stores the list reference it receives without copying it, so changes made by
     * the caller to that list show up through getButtons.
     */
    private List<SupportButton> mButtons;
    /**
     * Parsed from the "icon_id" key into the SupportActionResponseIcon type.
     */
    private SupportActionResponseIcon mSupportActionResponseIcon;

    @JsonCreator
    public ExecuteSupportActionResponse(@JsonProperty("uuid") String uuid,
                                        @JsonProperty("title") String title,
                                        @JsonProperty("body") String body,
                                        @JsonProperty("text") String text,
                                        @JsonProperty("confirmation_text") String confirmationText,
                                        @JsonProperty("icon_id") SupportActionResponseIcon supportActionResponseIcon,
                                        @JsonProperty("buttons") List<SupportButton> buttons) {
        // Any key missing from the JSON leaves its field null, including the button list.
        super(uuid);
        mTitle = title;
        mBody = body;
        mText = text;
        mConfirmationText = confirmationText;
        mSupportActionResponseIcon = supportActionResponseIcon;
        mButtons = buttons;
    }

    @JsonProperty("body")
    public String getBody() {
        return mBody;
    }

    @JsonProperty("buttons")
    public List<SupportButton> getButtons() {
        return mButtons;
    }

    @JsonProperty("confirmation_text")
    public String getConfirmationText() {
        return mConfirmationText;
    }

    /**
     * The key is "icon_id", not "icon", so renaming the annotation would break parsing and
     * serialization of the icon.
     */
    @JsonProperty("icon_id")
    public SupportActionResponseIcon getSupportActionResponseIcon() {
        return mSupportActionResponseIcon;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }
}
