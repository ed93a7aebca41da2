/*
 * Holds the personas that remain after one is deleted. The Jackson creator constructor binds it
 * from the personas key, and the getter writes it back under that key; the field is null if the
 * server omits it.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.person.Personas;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The personas left after deleting one.
 */
public class DeletePersonaResponse extends BaseResponse {

    private final Personas personas;

    @JsonCreator
    public DeletePersonaResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("personas") Personas personas) {
        super(uuid);
        this.personas = personas;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return personas;
    }
}
