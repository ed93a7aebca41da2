package via.rider.infra.entity.announcement;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.infra.frontend.entity.InfraWebVerificationState;

/**
 * A message from the backend to show the user, with its buttons. With two or more buttons the
 * first is the negative (dismissing) one and the last the positive one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Announcement implements Serializable {

    private final Long mAnnouncementId;
    private final String mBody;
    private final List<AnnouncementButton> mButtons;
    private final String mSubtitle;
    private final String mTitle;
    private final boolean mValid;

    @JsonProperty("web_view_state")
    private InfraWebVerificationState mWebViewState;

    @JsonCreator
    public Announcement(@JsonProperty("announcement_id") Long announcementId,
                        @JsonProperty("body") String body,
                        @JsonProperty("buttons") List<AnnouncementButton> buttons,
                        @JsonProperty("subtitle") String subtitle,
                        @JsonProperty("title") String title,
                        @JsonProperty("is_valid") boolean valid) {
        mAnnouncementId = announcementId;
        mBody = body;
        mButtons = buttons;
        mSubtitle = subtitle;
        mTitle = title;
        mValid = valid;
    }

    @JsonProperty("announcement_id")
    public Long getAnnouncementId() {
        return mAnnouncementId;
    }

    @JsonProperty("body")
    public String getBody() {
        return mBody;
    }

    @JsonProperty("buttons")
    public List<AnnouncementButton> getButtons() {
        return mButtons;
    }

    @JsonProperty("subtitle")
    public String getSubtitle() {
        return mSubtitle;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    /**
     * Valid when the backend marked it so and it has text to show.
     */
    @JsonProperty("is_valid")
    public boolean isValid() {
        return mValid && (!TextUtils.isEmpty(mBody) || !TextUtils.isEmpty(mTitle));
    }

    @JsonProperty("web_view_state")
    public InfraWebVerificationState getWebViewState() {
        return mWebViewState;
    }

    /**
     * The action of the last button, or null without buttons.
     */
    @JsonIgnore
    public AnnouncementButtonAction getPositiveAction() {
        if (mButtons == null || mButtons.isEmpty()) {
            return null;
        }
        return mButtons.get(mButtons.size() - 1).getAction();
    }

    /**
     * The action of the first button when there are at least two, otherwise null.
     */
    @JsonIgnore
    public AnnouncementButtonAction getNegativeAction() {
        if (mButtons == null || mButtons.size() < 2) {
            return null;
        }
        return mButtons.get(0).getAction();
    }
}
