package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The drop-off ETA texts of a proposal, one per named variant.
 */
public class DoEtaInfo implements Serializable {

    private final List<DoEtaText> doEtaTexts;

    @JsonCreator
    public DoEtaInfo(@JsonProperty("do_eta_texts") List<DoEtaText> doEtaTexts) {
        this.doEtaTexts = doEtaTexts;
    }

    @JsonProperty("do_eta_texts")
    public List<DoEtaText> getDoEtaTexts() {
        return doEtaTexts;
    }
}
