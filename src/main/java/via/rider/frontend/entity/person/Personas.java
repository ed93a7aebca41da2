/*
 * Holds the rider's persona list, the active persona id and a flag. Jackson reads them through the
 * constructor and the getters write them back under the same keys.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The rider's personas (profiles), which one is active and whether another may be added.
 */
public class Personas implements Serializable {

    private final List<PersonaInfo> personas;
    /**
     * This is boxed, so it is null when no active id is sent. Compare it to another Long with
     * equals, because == compares references outside the small cached range.
     */
    private final Long activePersonaId;
    private final boolean canAddNewPersona;

    @JsonCreator
    public Personas(@JsonProperty("personas") List<PersonaInfo> personas,
                    @JsonProperty("active_persona_id") Long activePersonaId,
                    @JsonProperty("can_add_new_persona") boolean canAddNewPersona) {
        this.personas = personas;
        this.activePersonaId = activePersonaId;
        this.canAddNewPersona = canAddNewPersona;
    }

    @JsonProperty("personas")
    public List<PersonaInfo> getPersonas() {
        return personas;
    }

    @JsonProperty("active_persona_id")
    public Long getActivePersonaId() {
        return activePersonaId;
    }

    /**
     * This is not a bean-style name, so only the annotation makes Jackson write this flag. It is
     * false when the key was absent.
     */
    @JsonProperty("can_add_new_persona")
    public boolean canAddNewPersona() {
        return canAddNewPersona;
    }
}
