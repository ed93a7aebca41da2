/*
 * Carries what the server returns once a new account is made: the caller identity under
 * whos_asking, the rider account, several texts and links, and an email verification announcement.
 * Jackson builds it in one step through the annotated constructor. The fields are final, and each
 * getter repeats its key, so serialization produces the same names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to creating an account: the new rider's identity and account, and the messages and
 * links to show on the map.
 */
public class CreateAccountResponse extends BaseResponse {

    /**
     * Read from the whos_asking key, which is the same key and WhoAmI type that
     * TripSupportActionsBody takes as whosAsking.
     */
    private final WhoAmI whoAmI;
    private final RiderAccount riderAccount;
    private final String message;
    /**
     * messageForWav and wavMessage come from two separate keys, message_for_wav and wav_message,
     * and each is bound on its own. Keep the two apart when editing: both are plain strings, so a
     * mix-up would not fail at compile time.
     */
    private final String messageForWav;
    private final String wavMessage;
    /**
     * webLink and appLink are plain strings from web_link and app_link, and each is null when its
     * key is absent.
     */
    private final String webLink;
    private final String appLink;
    private final Announcement emailVerificationAnnouncement;

    @JsonCreator
    public CreateAccountResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("whos_asking") WhoAmI whoAmI,
                                 @JsonProperty("rider_account") RiderAccount riderAccount,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("message_for_wav") String messageForWav,
                                 @JsonProperty("wav_message") String wavMessage,
                                 @JsonProperty("web_link") String webLink,
                                 @JsonProperty("app_link") String appLink,
                                 @JsonProperty("email_verification_announcement") Announcement emailVerificationAnnouncement) {
        super(uuid);
        this.whoAmI = whoAmI;
        this.riderAccount = riderAccount;
        this.message = message;
        this.messageForWav = messageForWav;
        this.wavMessage = wavMessage;
        this.webLink = webLink;
        this.appLink = appLink;
        this.emailVerificationAnnouncement = emailVerificationAnnouncement;
    }

    @JsonProperty("whos_asking")
    public WhoAmI getWhoAmI() {
        return whoAmI;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("message_for_wav")
    public String getMessageForWav() {
        return messageForWav;
    }

    @JsonProperty("wav_message")
    public String getWavMessage() {
        return wavMessage;
    }

    @JsonProperty("web_link")
    public String getWebLink() {
        return webLink;
    }

    @JsonProperty("app_link")
    public String getAppLink() {
        return appLink;
    }

    @JsonProperty("email_verification_announcement")
    public Announcement getEmailVerificationAnnouncement() {
        return emailVerificationAnnouncement;
    }
}
