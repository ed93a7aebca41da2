/*
 * Immutable Jackson model that wraps one Personas value, read from and written to "personas".
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.person.Personas;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The personas after updating one.
 */
public class UpdatePersonaResponse extends BaseResponse {

    /**
     * Null when "personas" is absent; otherwise it is the parsed value handed to the creator.
     */
    private final Personas personas;

    @JsonCreator
    public UpdatePersonaResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("personas") Personas personas) {
        super(uuid);
        this.personas = personas;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return personas;
    }
}
