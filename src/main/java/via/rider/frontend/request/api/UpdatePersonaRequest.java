/*
 * Sends an updated persona for the rider and, when given, payment nonce details. The asker, city
 * and client details are held by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.person.PersonaInfo;

public class UpdatePersonaRequest extends BaseRequest2 {

    /**
     * Has no field annotation. It is written through getPersona under updated_persona.
     */
    private PersonaInfo updatedPersona;
    /**
     * With NON_NULL, nonce_details is left out of the output when no nonce is given, so a persona
     * update without payment data sends no nonce key at all.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    private PaymentMethodNonce2 mNonceDetails;

    @JsonCreator
    public UpdatePersonaRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("client_details") ClientInfo clientDetails,
                                @JsonProperty("updated_persona") PersonaInfo updatedPersona,
                                @JsonProperty("nonce_details") PaymentMethodNonce2 nonce) {
        super(whosAsking, cityId, clientDetails);

        this.updatedPersona = updatedPersona;
        mNonceDetails = nonce;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    public PaymentMethodNonce2 getNonceDetails() {
        return mNonceDetails;
    }

    @JsonProperty("updated_persona")
    public PersonaInfo getPersona() {
        return updatedPersona;
    }
}
