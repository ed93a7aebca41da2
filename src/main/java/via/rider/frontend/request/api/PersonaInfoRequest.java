/*
 * Names a persona by id for a persona information request, with the shared identity, city and
 * client details held by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class PersonaInfoRequest extends BaseRequest2{

    private Long personaId;

    @JsonCreator
    public PersonaInfoRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("client_details") ClientInfo clintInfo,
                              @JsonProperty("persona_id")Long personaId) {
        // Only the persona id is kept here; the other three values go to the base constructor.
        super(whosAsking, cityId, clintInfo);
        this.personaId = personaId;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }
}
