/*
 * Models one input field of a generic payment response as read from JSON: its key, title, input
 * type, placeholder and length bounds. Jackson builds each instance through the annotated
 * constructor, and the getters hand the values back. The length getters share one rule: when both
 * stored bounds are zero, they return defaults instead. The string fields are left out of JSON
 * output when null.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class to represent a field in a generic payment response.
 */
public class GenericPaymentField {

    /**
     * Fallback bounds, used only when minLength and maxLength are both zero.
     */
    private static final int DEFAULT_WALLET_FIELD_MAX_LENGTH = 30;
    private static final int DEFAULT_WALLET_FIELD_MIN_LENGTH = 1;

    public static final String STRING_INPUT_TYPE = "string";
    public static final String NUMERIC_INPUT_TYPE = "numeric";

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("key")
    private final String key;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("title")
    private final String title;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("type")
    private final String type;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("placeholder")
    private final String placeholder;

    /**
     * No NON_NULL rule here: these are primitives and can't be null, so a zero is all the getters
     * can test for.
     */
    @JsonProperty("min_length")
    private int minLength;
    @JsonProperty("max_length")
    private int maxLength;

    @JsonCreator
    public GenericPaymentField(@JsonProperty("key") String key,
                               @JsonProperty("title") String title,
                               @JsonProperty("type") String type,
                               @JsonProperty("placeholder") String placeholder,
                               @JsonProperty("min_length") int minLength,
                               @JsonProperty("max_length") int maxLength) {
        this.key = key;
        this.title = title;
        this.type = type;
        this.placeholder = placeholder;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public String getGenericFieldPlaceholder() {
        return this.placeholder;
    }

    public String getGenericFieldTitle() {
        return this.title;
    }

    public String getGenericFieldType() {
        return this.type;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Both bounds zero is read as "no bounds given", so min 0 and max 0 yield 30. Min 0 with max
     * 12 yields 12 unchanged, since only both being zero triggers the default.
     */
    public int getMaxLength() {
        return (minLength == 0 && maxLength == 0) ? DEFAULT_WALLET_FIELD_MAX_LENGTH : maxLength;
    }

    /**
     * Follows the same both-zero test as getMaxLength, so the two defaults always apply together:
     * min 0 and max 0 yield 1, while min 2 and max 0 yield 2.
     */
    public int getMinLength() {
        return (minLength == 0 && maxLength == 0) ? DEFAULT_WALLET_FIELD_MIN_LENGTH : minLength;
    }

}
