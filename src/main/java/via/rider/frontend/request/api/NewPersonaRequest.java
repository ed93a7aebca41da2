/*
 * Adds a persona description under the new_persona key to the shared asker, city and client
 * fields. The creator and getPersona use the same key, so the object round-trips through JSON.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.PersonaInfo;

public class NewPersonaRequest extends BaseRequest2 {

    private PersonaInfo newPersona;

    @JsonCreator
    public NewPersonaRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                             @JsonProperty("new_persona") PersonaInfo personaInfo,
                             @JsonProperty("city_id") Long city_id,
                             @JsonProperty("client_details") ClientInfo clientInfo) {
        super(whoAmI, city_id, clientInfo);
        this.newPersona = personaInfo;
    }

    @JsonProperty("new_persona")
    public PersonaInfo getPersona(){
        return newPersona;
    }

}
