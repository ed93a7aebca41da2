/*
 * Groups a titled list of SuggestionItem entries, read from the JSON keys title and options.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OptionGroup {

    private String title;
    private List<SuggestionItem> options;

    @JsonCreator
    public OptionGroup(@JsonProperty("title") String title, @JsonProperty("options") List<SuggestionItem> options) {
        this.title = title;
        // The list reference is stored as passed rather than copied, so later changes to that list
        // show through getOptions.
        this.options = options;
    }

    @JsonProperty("options")
    public List<SuggestionItem> getOptions() {
        return options;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

}
