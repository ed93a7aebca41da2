/*
 * Holds one referral sharing channel as six strings. The annotated constructor reads them from
 * JSON, and they are written back under the same keys. None of the fields is checked here, so any
 * may be null when its key is missing from the JSON.
 */
package via.rider.frontend.entity.social;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One way to share the rider's referral (SMS, Email, Native, Twitter, Whatsapp, Facebook), with the texts to share.
 */
public class ReferralSharingOption implements Serializable {

    /**
     * A plain string, not an enum, so a channel name the app has no constant for still
     * deserializes without error.
     */
    private final String type;
    private final String shareMessage;
    private final String shareUrl;
    private final String emailSubject;
    private final String emailBody;
    /**
     * Read from "facebook_with_promo_code" and stored as given; this class does not fall back to
     * shareMessage when it is null.
     */
    private final String facebookWithPromoCode;

    @JsonCreator
    public ReferralSharingOption(@JsonProperty("type") String type,
                                 @JsonProperty("share_message") String shareMessage,
                                 @JsonProperty("share_url") String shareUrl,
                                 @JsonProperty("email_subject") String emailSubject,
                                 @JsonProperty("email_body") String emailBody,
                                 @JsonProperty("facebook_with_promo_code") String facebookWithPromoCode) {
        this.type = type;
        this.shareMessage = shareMessage;
        this.shareUrl = shareUrl;
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
        this.facebookWithPromoCode = facebookWithPromoCode;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("share_message")
    public String getShareMessage() {
        return shareMessage;
    }

    @JsonProperty("share_url")
    public String getShareUrl() {
        return shareUrl;
    }

    @JsonProperty("email_subject")
    public String getEmailSubject() {
        return emailSubject;
    }

    @JsonProperty("email_body")
    public String getEmailBody() {
        return emailBody;
    }

    @JsonProperty("facebook_with_promo_code")
    public String getFacebookWithPromoCode() {
        return facebookWithPromoCode;
    }
}
