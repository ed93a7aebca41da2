/*
 * Serializable JSON model of a rider persona: its id, email, type, default payment method id and
 * two optional auto-renew and auto-refill flags. Jackson creates it through the annotated
 * constructor, and the fields are read-only afterward because no setters exist. The flag getters
 * turn a null flag into false, so callers get a primitive boolean.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PersonaInfo implements Serializable {

    private final Long personaId;
    private final String email;
    private final PersonaType personaType;
    /**
     * Boxed so that an absent flag is kept as null at construction rather than forced to false.
     */
    private Boolean autorenew;
    private Boolean autorefill;

    /**
     * Annotated here and on its getter with the same name, so Jackson treats both as the one
     * default_payment_method_id property.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("default_payment_method_id")
    private Long mDefaultPaymentMethodId;

    @JsonCreator
    public PersonaInfo(@JsonProperty("id") Long personaId,
                       @JsonProperty("email") String email,
                       @JsonProperty("default_payment_method_id") Long defaultPaymentMethodId,
                       @JsonProperty("persona_type") PersonaType personaType,
                       @JsonProperty("autorenew") Boolean autorenew,
                       @JsonProperty("autorefill") Boolean autorefill) {
        this.personaId = personaId;
        this.email = email;
        this.personaType = personaType;
        this.autorenew = autorenew;
        this.autorefill = autorefill;
        this.mDefaultPaymentMethodId = defaultPaymentMethodId;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("default_payment_method_id")
    public Long getDefaultPaymentMethodId() {
        return this.mDefaultPaymentMethodId;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("email")
    public String getEmail() {
        return this.email;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    public Long getPersonaId() {
        return this.personaId;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return personaType;
    }

    /**
     * Returns a primitive, so NON_NULL never drops this value, and a stored null is written as
     * false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("autorefill")
    public boolean isAutorefill() {
        // Unboxes without risk of a NullPointerException: null gives false, FALSE gives false, and
        // TRUE gives true.
        return autorefill != null && autorefill;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("autorenew")
    public boolean isAutorenew() {
        // Follows the same null-to-false rule as isAutorefill.
        return autorenew != null && autorenew;
    }
}
