/*
 * Bundles what one star level of the rating screen needs: a title, the labels the rider can tick,
 * and three texts for the free-text field. The labels list is stored by reference, so selecting a
 * RateLabel changes the label objects this instance holds. No other field can change after
 * construction.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * What the rating screen shows for one star rating: title, labels and the free-text texts.
 */
public class StarDetails implements Serializable {

    private final String title;
    /**
     * Null when the key is absent, and the constructor does not copy it, so callers must
     * null-check it and later changes to the passed list show up here.
     */
    private final List<RateLabel> labels;
    private final String freeTextTitle;
    private final String freeTextPrompt;
    private final String freeTextPlaceholder;

    @JsonCreator
    public StarDetails(@JsonProperty("title") String title,
                       @JsonProperty("labels") List<RateLabel> labels,
                       @JsonProperty("free_text_title") String freeTextTitle,
                       @JsonProperty("free_text_prompt") String freeTextPrompt,
                       @JsonProperty("free_text_placeholder") String freeTextPlaceholder) {
        this.title = title;
        this.labels = labels;
        this.freeTextTitle = freeTextTitle;
        this.freeTextPrompt = freeTextPrompt;
        this.freeTextPlaceholder = freeTextPlaceholder;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("labels")
    public List<RateLabel> getLabels() {
        return labels;
    }

    @JsonProperty("free_text_title")
    public String getFreeTextTitle() {
        return freeTextTitle;
    }

    @JsonProperty("free_text_prompt")
    public String getFreeTextPrompt() {
        return freeTextPrompt;
    }

    @JsonProperty("free_text_placeholder")
    public String getFreeTextPlaceholder() {
        return freeTextPlaceholder;
    }
}
