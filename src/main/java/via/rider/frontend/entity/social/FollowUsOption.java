package via.rider.frontend.entity.social;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One social network the rider can follow the service on (Twitter, Instagram, Facebook): its page id and URL.
 */
public class FollowUsOption implements Serializable {

    private final String type;
    private final String pageId;
    private final String url;

    /**
     * type is a plain string rather than an enum, so an unknown network still parses. Missing keys
     * leave their fields null.
     */
    @JsonCreator
    public FollowUsOption(@JsonProperty("type") String type,
                          @JsonProperty("page_id") String pageId,
                          @JsonProperty("url") String url) {
        this.type = type;
        this.pageId = pageId;
        this.url = url;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("page_id")
    public String getPageId() {
        return pageId;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
