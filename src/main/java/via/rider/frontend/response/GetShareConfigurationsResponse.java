/*
 * Holds the sharing setup from the server: a nested block of text strings, plus lists of
 * referral-sharing, in-ride sharing and follow-us options. Jackson first builds the nested
 * ConfigStrings from config_strings and passes it to the outer constructor. The string getters
 * then read from that single object, while the list getters return the stored lists. Because each
 * string getter dereferences configStrings directly, all of them depend on config_strings being
 * present.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.social.FollowUsOption;
import via.rider.frontend.entity.social.ReferralSharingOption;
import via.rider.infra.frontend.response.BaseResponse;

public class GetShareConfigurationsResponse extends BaseResponse {

    /**
     * A package-private holder whose fields the outer class reads directly. The field annotations
     * give the keys used when writing, and the constructor annotations give the keys used when
     * reading.
     */
    static class ConfigStrings {
        @JsonProperty("disclaimer_text")
        private final String disclaimerText;
        @JsonProperty("share_message")
        private final String shareMessage;
        @JsonProperty("referral_code")
        private final String referralCode;
        @JsonProperty("share_on_native")
        private final String shareOnNativeMessage;

        @JsonCreator
        ConfigStrings(@JsonProperty("disclaimer_text") String disclaimerText,
                      @JsonProperty("share_message") String shareMessage,
                      @JsonProperty("referral_code") String referralCode,
                      @JsonProperty("share_on_native") String shareOnNativeMessage) {
            this.disclaimerText = disclaimerText;
            this.shareMessage = shareMessage;
            this.referralCode = referralCode;
            this.shareOnNativeMessage = shareOnNativeMessage;
        }
    }

    @JsonProperty("config_strings")
    private final ConfigStrings configStrings;

    /**
     * The referral and in-ride lists share the ReferralSharingOption type but are read from
     * different keys.
     */
    @JsonProperty("sharing_referrals_options")
    private List<ReferralSharingOption> referralSharingOptions;

    @JsonProperty("sharing_in_ride_options")
    private List<ReferralSharingOption> inRideSharingOptions;

    @JsonProperty("follow_us_options")
    private List<FollowUsOption> followUsOptions;

    @JsonCreator
    public GetShareConfigurationsResponse(@JsonProperty("uuid") String uuid,
                                          @JsonProperty("config_strings") ConfigStrings configStrings,
                                          @JsonProperty("sharing_referrals_options") List<ReferralSharingOption> referralSharingOptions,
                                          @JsonProperty("sharing_in_ride_options") List<ReferralSharingOption> inRideSharingOptions,
                                          @JsonProperty("follow_us_options") List<FollowUsOption> followUsOptions) {
        super(uuid);
        this.configStrings = configStrings;
        this.referralSharingOptions = referralSharingOptions;
        this.inRideSharingOptions = inRideSharingOptions;
        this.followUsOptions = followUsOptions;
    }

    /**
     * Throws NullPointerException when config_strings was absent, because configStrings is then
     * null. The other three string getters behave the same way.
     */
    public String getDisclaimerText() {
        return configStrings.disclaimerText;
    }

    @JsonProperty("follow_us_options")
    @Nullable
    public List<FollowUsOption> getFollowUsOptions() {
        return followUsOptions;
    }

    @JsonProperty("sharing_in_ride_options")
    @Nullable
    public List<ReferralSharingOption> getInRideSharingOptions() {
        return inRideSharingOptions;
    }

    public String getNativeShareString() {
        return configStrings.shareOnNativeMessage;
    }

    /**
     * Returns referral_code under a promo-code name. For example, config_strings containing
     * "referral_code": "AB12" makes this return "AB12".
     */
    public String getPromoCode() {
        return configStrings.referralCode;
    }
    @JsonProperty("sharing_referrals_options")
    @Nullable
    public List<ReferralSharingOption> getReferralSharingOptions() {
        return referralSharingOptions;
    }
    public String getShareMessage() {
        return configStrings.shareMessage;
    }
}
