package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A button of an announcement: its label, the action it triggers and the data that action needs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnouncementButton implements Serializable {

    private final String mLabel;
    private final AnnouncementButtonAction mAction;
    private final ActionData mActionData;

    @JsonCreator
    public AnnouncementButton(@JsonProperty("label") String label,
                              @JsonProperty("action") AnnouncementButtonAction action,
                              @JsonProperty("action_data") ActionData actionData) {
        mLabel = label;
        mAction = action;
        mActionData = actionData;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("action")
    public AnnouncementButtonAction getAction() {
        return mAction;
    }

    @JsonProperty("action_data")
    public ActionData getActionData() {
        return mActionData;
    }

    /**
     * What an action works on: the url to open, or the id of the item it acts on.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActionData implements Serializable {

        private final String mUrl;
        private final String mId;

        @JsonCreator
        public ActionData(@JsonProperty("url") String url, @JsonProperty("id") String id) {
            mUrl = url;
            mId = id;
        }

        @JsonProperty("url")
        public String getUrl() {
            return mUrl;
        }

        @JsonProperty("id")
        public String getId() {
            return mId;
        }
    }
}
