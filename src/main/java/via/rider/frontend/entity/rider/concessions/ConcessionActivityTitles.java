package via.rider.frontend.entity.rider.concessions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Texts of the concessions screen; the subtitle shows in the toolbar.
 */
public class ConcessionActivityTitles implements Serializable {

    /**
     * The field and the creator parameter share one key, so reading and writing use the same name.
     */
    @JsonProperty("page_sub_title")
    public final String pageSubTitle;

    @JsonCreator
    public ConcessionActivityTitles(@JsonProperty("page_sub_title") String pageSubTitle) {
        this.pageSubTitle = pageSubTitle;
    }
}
