/*
 * Carries the data for registering a rider: contact details, an optional password, a name, a city,
 * optional external login details, accepted agreements, a sign-up type and a flag to override a
 * blocked sign-up. Jackson uses the annotated constructor, which fills every field, while the
 * three-argument constructor builds a request with only contact details and a city. The getters
 * name the JSON keys. Inclusion rules drop the password when it is null or empty, and drop the
 * external login details when they are null.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.ExternalLoginDetails;

public class SignUpRequest extends ServiceRequest {

    private ContactDetails contactDetails;
    private Long mCityId;
    private ExternalLoginDetails mExternalLoginDetails;
    private PersonName personName;
    private List<String> acceptedAgreements;

    /**
     * NON_EMPTY drops the key when the password is null or has length zero, so sign-ups without a
     * password send no password field.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty(value = "password")
    private String password;

    @JsonProperty(value = "signup_type")
    private String signUpType;

    /**
     * Primitive boolean, so it is false when built by the short constructor or when the key is
     * absent on read.
     */
    @JsonProperty(value = "override_block_signup")
    private boolean mOverrideBlockSignup;

    @JsonCreator
    public SignUpRequest(@JsonProperty("contact") ContactDetails contactDetails,
                         @JsonProperty("password") String password,
                         @JsonProperty("person_name") PersonName personName,
                         @JsonProperty("client_details") ClientInfo client,
                         @JsonProperty("city_id") Long cityId,
                         @JsonProperty("external_login_details") ExternalLoginDetails externalLoginDetails,
                         @JsonProperty("override_block_signup") boolean overrideBlockSignup,
                         @JsonProperty("accepted_agreements") List<String> acceptedAgreements,
                         @JsonProperty("signup_type") String signUpType) {

        super(client);

        this.contactDetails = contactDetails;
        this.password = password;
        this.personName = personName;
        mCityId = cityId;
        mExternalLoginDetails = externalLoginDetails;
        this.mOverrideBlockSignup = overrideBlockSignup;
        this.signUpType = signUpType;
        this.acceptedAgreements = acceptedAgreements;
    }

    /**
     * Jackson does not use this constructor. It fills only the contact details and the city,
     * leaving the password, name, external login details, agreements and sign-up type null and the
     * override flag false. The inclusion rules then drop password and external_login_details from
     * the JSON.
     */
    public SignUpRequest(@JsonProperty("contact") ContactDetails contactDetails,
                         @JsonProperty("city_id") Long cityId,
                         @JsonProperty("client_details") ClientInfo client) {

        super(client);

        this.contactDetails = contactDetails;
        mCityId = cityId;

    }

    @JsonProperty("accepted_agreements")
    public List<String> getAcceptedAgreements() {
        return acceptedAgreements;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("contact")
    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    /**
     * This NON_NULL rule drops external_login_details when no external login was supplied; the
     * other getters here, apart from the password, have no inclusion rule.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("external_login_details")
    public ExternalLoginDetails getExternalLoginDetails() {
        return mExternalLoginDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    @JsonProperty("person_name")
    public PersonName getPersonName() {
        return personName;
    }

    @JsonProperty("signup_type")
    public String getSignUpType() {
        return signUpType;
    }

    @JsonProperty("override_block_signup")
    public boolean isOverrideBlockSignup() {
        return mOverrideBlockSignup;
    }

}
