/*
 * Holds the server's answer after a persona is added. Jackson reads it through the annotated
 * constructor, and the annotated getters write it back under the same keys. All three fields are
 * final object types, so any key missing from the JSON leaves its field null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.person.Personas;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to adding a persona: the personas, the new persona's id and an announcement.
 */
public class AddPersonaResponse extends BaseResponse {

    private final Personas personas;
    /**
     * Boxed Long, so an absent new_persona_id stays null rather than becoming 0.
     */
    private final Long newPersonaId;
    private final Announcement announcement;

    @JsonCreator
    public AddPersonaResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("personas") Personas personas,
                              @JsonProperty("new_persona_id") Long newPersonaId,
                              @JsonProperty("announcement") Announcement announcement) {
        super(uuid);
        this.personas = personas;
        this.newPersonaId = newPersonaId;
        this.announcement = announcement;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return personas;
    }

    @JsonProperty("new_persona_id")
    public Long getNewPersonaId() {
        return newPersonaId;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
