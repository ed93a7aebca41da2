/*
 * Holds a rider's profile as received in JSON: name, contact, marketing toggle text, an
 * is_wav_required flag, and lists of disabled and hidden account fields. Every value is set in the
 * JSON creator and read back through getters bound to the same keys. After construction only the
 * is_wav_required flag can change, through setWavRequired.
 */
package via.rider.frontend.entity.rider;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;

public class RiderProfile implements Serializable {
    private final PersonName name;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("contact")
    private final ContactDetails contact;
    @JsonProperty("marketing_toggle_text")
    private final String marketingToggleText;
    /**
     * Boxed so that three states exist, true, false or null, and NON_NULL drops null from output.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_wav_required")
    private Boolean isWavRequired;
    @JsonProperty("disabled_account_fields")
    private List<DisabledAccountFields> mDisabledAccountFields;
    /**
     * Final, with no annotation on the field; the key hidden_account_fields is bound through the
     * constructor and the getter.
     */
    private final List<HiddenAccountFields> mHiddenAccountFields;


    @JsonCreator
    public RiderProfile(@JsonProperty("name") PersonName name,
                        @JsonProperty("contact") ContactDetails contact,
                        @JsonProperty("marketing_toggle_text") String marketingToggleText,
                        @JsonProperty("is_wav_required") Boolean isWavRequired,
                        @JsonProperty("disabled_account_fields") List<DisabledAccountFields> disabledAccountFields,
                        @JsonProperty("hidden_account_fields") List<HiddenAccountFields> hiddenAccountFields) {
        this.name = name;
        this.contact = contact;
        this.marketingToggleText = marketingToggleText;
        this.isWavRequired = isWavRequired;
        this.mDisabledAccountFields = disabledAccountFields;
        this.mHiddenAccountFields = hiddenAccountFields;
    }

    @JsonProperty("contact")
    public ContactDetails getContact() {
        return contact;
    }

    /**
     * Each list is passed through as given and may be null when its key is absent, as the Nullable
     * marks say.
     */
    @JsonProperty("disabled_account_fields")
    @Nullable
    public List<DisabledAccountFields> getDisabledAccountFields() {
        return mDisabledAccountFields;
    }

    @JsonProperty("hidden_account_fields")
    @Nullable
    public List<HiddenAccountFields> getHiddenAccountFields() {
        return mHiddenAccountFields;
    }

    @JsonProperty("marketing_toggle_text")
    public String getMarketingToggleText() {
        // Null becomes an empty string, so callers can show the text without a null check. Output
        // then holds an empty value rather than null.
        return marketingToggleText == null ? "" : marketingToggleText;
    }

    @JsonProperty("name")
    public PersonName getName() {
        return name;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_wav_required")
    public Boolean isWavRequired() {
        return isWavRequired;
    }

    /**
     * Replaces the flag after construction. Setting null removes is_wav_required from later
     * output.
     */
    public void setWavRequired(Boolean wavRequired) {
        this.isWavRequired = wavRequired;
    }
}
