/*
 * Holds three phone strings that Jackson maps to iso_country_code, e164_format and
 * country_phone_code. They are stored as given, with no format check.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A phone number with its country: ISO country code, E.164 form and country calling code.
 */
public class PhoneDetails implements Serializable {

    private final String iSOCountryCode;
    private final String e164Format;
    private final String countryPhoneCode;

    @JsonCreator
    public PhoneDetails(@JsonProperty("iso_country_code") String iSOCountryCode,
                        @JsonProperty("e164_format") String e164Format,
                        @JsonProperty("country_phone_code") String countryPhoneCode) {
        this.iSOCountryCode = iSOCountryCode;
        this.e164Format = e164Format;
        this.countryPhoneCode = countryPhoneCode;
    }

    /**
     * The annotation fixes the key. Jackson's default naming would derive a different property
     * name from getISOCountryCode, so removing the annotation changes the JSON.
     */
    @JsonProperty("iso_country_code")
    public String getISOCountryCode() {
        return iSOCountryCode;
    }

    @JsonProperty("e164_format")
    public String getE164Format() {
        return e164Format;
    }

    @JsonProperty("country_phone_code")
    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }
}
