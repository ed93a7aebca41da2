/*
 * Describes one input field shown for a concession, read from JSON with its title, type, current
 * value, name, placeholder, the key it is sent under and its length limits. When the JSON gives no
 * limits, the length getters fall back to defaults of 1 to 30 characters, and getTitle never
 * returns null.
 */
package via.rider.frontend.entity.rider.concessions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ConcessionInputField {
    private static final int DEFAULT_CONCESSION_FIELD_MAX_LENGTH = 30;
    private static final int DEFAULT_CONCESSION_FIELD_MIN_LENGTH = 1;

    /**
     * Constants for the type string; getType returns the raw value, so compare it against these
     * with equals.
     */
    public static final String NUMERIC_INPUT_TYPE = "numeric";
    public static final String STRING_INPUT_TYPE = "string";

    @JsonProperty("max_length")
    private int maxLength;

    @JsonProperty("min_length")
    private int minLength;

    @JsonProperty("name")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String name;

    @JsonProperty("placeholder")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String placeholder;

    @JsonProperty("server_key")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String serverKey;

    @JsonProperty("title")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String title;

    @JsonProperty("type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String type;

    @JsonProperty("value")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String value;

    @JsonCreator
    public ConcessionInputField(@JsonProperty("title") String title,
                                @JsonProperty("type") String type,
                                @JsonProperty("value") String value,
                                @JsonProperty("name") String name,
                                @JsonProperty("placeholder") String placeholder,
                                @JsonProperty("server_key") String serverKey,
                                @JsonProperty("min_length") int minLength,
                                @JsonProperty("max_length") int maxLength) {
        this.title = title;
        this.type = type;
        this.value = value;
        this.name = name;
        this.placeholder = placeholder;
        this.serverKey = serverKey;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /**
     * Both limits at 0 counts as no limits given, which is what Jackson supplies for missing int
     * keys, and then 30 is returned. If only one of them is 0 the stored value is kept: min 0 with
     * max 10 gives 10, while min 0 with max 0 gives 30.
     */
    public int getMaxLength() {
        if (minLength == 0 && maxLength == 0) {
            return DEFAULT_CONCESSION_FIELD_MAX_LENGTH;
        }
        return maxLength;
    }

    /**
     * Same rule as getMaxLength: min 0 with max 0 gives 1, but min 0 with max 12 returns the
     * stored 0.
     */
    public int getMinLength() {
        if (minLength == 0 && maxLength == 0) {
            return DEFAULT_CONCESSION_FIELD_MIN_LENGTH;
        }
        return minLength;
    }

    public String getName() {
        return name;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getServerKey() {
        return serverKey;
    }

    /**
     * A missing title is returned as an empty string, so this getter never yields null.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
