/*
 * Immutable Jackson model of a promo-code answer: the account, a message, two link strings and a
 * flag. The creator sets every field once, and each getter carries the matching snake_case key for
 * serialization.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to redeeming a promo code: the account, a message, links to open and whether the code turned on WAV.
 */
public class UsePromoCodeResponse extends BaseResponse {

    /**
     * Read from "rider_account" and null when that key is absent.
     */
    private final RiderAccount riderAccount;
    private final String message;
    /**
     * A plain string, null when "app_link" is absent; nothing here checks its format.
     */
    private final String appLink;
    /**
     * Read from "web_link" independently of appLink, so either one, both or neither may be
     * present.
     */
    private final String webLink;
    /**
     * Primitive, so with Jackson's default settings a missing "wav_code" key reads as false,
     * exactly like an explicit false.
     */
    private final boolean wavCode;

    @JsonCreator
    public UsePromoCodeResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("rider_account") RiderAccount riderAccount,
                                @JsonProperty("message") String message,
                                @JsonProperty("app_link") String appLink,
                                @JsonProperty("web_link") String webLink,
                                @JsonProperty("wav_code") boolean wavCode) {
        super(uuid);
        this.riderAccount = riderAccount;
        this.message = message;
        this.appLink = appLink;
        this.webLink = webLink;
        this.wavCode = wavCode;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("app_link")
    public String getAppLink() {
        return appLink;
    }

    @JsonProperty("web_link")
    public String getWebLink() {
        return webLink;
    }

    @JsonProperty("wav_code")
    public boolean isWavCode() {
        return wavCode;
    }
}
