/*
 * Holds four link strings from JSON: privacy policy, FAQ, subscription terms of use and terms of
 * use. All are final and set once by the annotated constructor. The class is Serializable, so an
 * instance can go through Java serialization, and its String fields need nothing extra for that.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RiderConfigurationLinks implements Serializable {

    private final String privacyPolicyLink;
    private final String faqLink;
    private final String subscriptionTermsOfUseLink;
    private final String termsOfUseLink;

    /**
     * Any missing key leaves its link null, so callers must check before opening or parsing it.
     */
    @JsonCreator
    public RiderConfigurationLinks(@JsonProperty("privacy_policy_link") String privacyPolicyLink,
                                   @JsonProperty("faq_link") String faqLink,
                                   @JsonProperty("subscription_terms_of_use_link") String subscriptionTermsOfUseLink,
                                   @JsonProperty("terms_of_use_link") String termsOfUseLink) {

        this.privacyPolicyLink = privacyPolicyLink;
        this.faqLink = faqLink;
        this.subscriptionTermsOfUseLink = subscriptionTermsOfUseLink;
        this.termsOfUseLink = termsOfUseLink;
    }

    @JsonProperty("faq_link")
    public String getFaqLink() {
        return faqLink;
    }

    @JsonProperty("privacy_policy_link")
    public String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    @JsonProperty("subscription_terms_of_use_link")
    public String getSubscriptionTermsOfUseLink() {
        return subscriptionTermsOfUseLink;
    }

    @JsonProperty("terms_of_use_link")
    public String getTermsOfUseLink() {
        return termsOfUseLink;
    }
}
