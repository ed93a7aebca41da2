/*
 * Holds four display strings for one subscription the rider holds. Jackson reads them through the
 * constructor and the getters write them back under the same keys.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A subscription (pass) the rider holds, as shown on the subscription screen.
 */
public class Subscription implements Serializable {

    private final String title;
    private final String info;
    /**
     * The expiration term is kept as the server's string and is not parsed into a date or duration
     * here.
     */
    private final String expirationTerm;
    /**
     * The image URL is stored as sent; nothing here loads or validates it.
     */
    private final String headerImageUrl;

    @JsonCreator
    public Subscription(@JsonProperty("title") String title,
                        @JsonProperty("info") String info,
                        @JsonProperty("expiration_term") String expirationTerm,
                        @JsonProperty("header_image_url") String headerImageUrl) {
        this.title = title;
        this.info = info;
        this.expirationTerm = expirationTerm;
        this.headerImageUrl = headerImageUrl;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("info")
    public String getInfo() {
        return info;
    }

    @JsonProperty("expiration_term")
    public String getExpirationTerm() {
        return expirationTerm;
    }

    @JsonProperty("header_image_url")
    public String getHeaderImageUrl() {
        return headerImageUrl;
    }
}
