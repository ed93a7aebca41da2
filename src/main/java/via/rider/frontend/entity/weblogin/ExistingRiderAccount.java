package via.rider.frontend.entity.weblogin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.auth.WhoAmI;

/**
 * An existing account found for an outside login or a verified phone: the rider's identity.
 */
public class ExistingRiderAccount implements Serializable {

    private final WhoAmI whosAsking;

    /**
     * Jackson builds the object through this constructor, so the field can stay final.
     */
    @JsonCreator
    public ExistingRiderAccount(@JsonProperty("whos_asking") WhoAmI whosAsking) {
        this.whosAsking = whosAsking;
    }

    /**
     * Serialized under the same "whos_asking" key the constructor reads, so a round trip keeps it.
     */
    @JsonProperty("whos_asking")
    public WhoAmI getWhosAsking() {
        return whosAsking;
    }
}
