/*
 * Holds contact values sent to and read from the server through Jackson. Each field uses the
 * snake_case key named on both its constructor parameter and its getter.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The rider's email, phone and mailing-list choice.
 */
public class ContactDetails implements Serializable {

    private final String email;
    private final String phone;
    /**
     * This is stored next to the plain phone string, and nothing here checks that the two describe
     * the same number.
     */
    private final PhoneDetails phoneDetails;
    /**
     * Both flags are primitives, so a missing key reads as false under Jackson's defaults.
     */
    private final boolean subscribedToMailingList;
    private final boolean skipEmailCheck;

    @JsonCreator
    public ContactDetails(@JsonProperty("email") String email,
                          @JsonProperty("phone") String phone,
                          @JsonProperty("phone_details") PhoneDetails phoneDetails,
                          @JsonProperty("subscribed_to_mailing_list") boolean subscribedToMailingList,
                          @JsonProperty("skip_email_check") boolean skipEmailCheck) {
        this.email = email;
        this.phone = phone;
        this.phoneDetails = phoneDetails;
        this.subscribedToMailingList = subscribedToMailingList;
        this.skipEmailCheck = skipEmailCheck;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    @JsonProperty("phone_details")
    public PhoneDetails getPhoneDetails() {
        return phoneDetails;
    }

    @JsonProperty("subscribed_to_mailing_list")
    public boolean isSubscribedToMailingList() {
        return subscribedToMailingList;
    }

    /**
     * This is not a bean-style name, so only the annotation makes Jackson write this flag as
     * skip_email_check.
     */
    @JsonProperty("skip_email_check")
    public boolean shouldSkipEmailCheck() {
        return skipEmailCheck;
    }
}
