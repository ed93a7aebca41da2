package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The drop-off ETA texts of a proposal, one per named variant.
 */
public class DoEtaInfo implements Serializable {

    /**
     * Stored as given, not copied, so the getter hands back the very list Jackson built; null when
     * the key is absent.
     */
    private final List<DoEtaText> doEtaTexts;
    /**
     * Boxed so a missing key stays null, distinct from false.
     */
    private final Boolean isDoEtaPredicatedByAlgo;

    @JsonCreator
    public DoEtaInfo(@JsonProperty("do_eta_texts") List<DoEtaText> doEtaTexts,
                     @JsonProperty("is_do_eta_predicted_by_algo") Boolean isDoEtaPredicatedByAlgo) {
        this.doEtaTexts = doEtaTexts;
        this.isDoEtaPredicatedByAlgo = isDoEtaPredicatedByAlgo;
    }

    @JsonProperty("do_eta_texts")
    public List<DoEtaText> getDoEtaTexts() {
        return doEtaTexts;
    }

    /**
     * @return whether the drop-off ETA was predicted by the algorithm, or null when not sent
     */
    @JsonProperty("is_do_eta_predicted_by_algo")
    public Boolean isDoEtaPredicatedByAlgo() {
        return isDoEtaPredicatedByAlgo;
    }
}
