/*
 * Holds a name read from or written to JSON under first_name, last_name and middle_name, and joins
 * the first and last names for display.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A person's first and last name, and the middle name.
 */
public class PersonName implements Serializable {

    private final String firstName;
    private final String lastName;
    private final String middleName;

    @JsonCreator
    public PersonName(@JsonProperty("first_name") String firstName,
                      @JsonProperty("last_name") String lastName,
                      @JsonProperty("middle_name") String middleName) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return lastName;
    }

    @JsonProperty("middle_name")
    public String getMiddleName() {
        return middleName;
    }

    /**
     * First and last name joined by a space, leaving out a missing part.
     */
    @JsonIgnore
    public String getFullName() {
        // The middle name is never used here, and @JsonIgnore keeps this derived value out of the
        // JSON. For example, ("Ada", "Lovelace") gives "Ada Lovelace", (null, "Lovelace") gives
        // "Lovelace", and two nulls give an empty string, never null.
        StringBuilder fullName = new StringBuilder();
        if (firstName != null) {
            fullName.append(firstName);
        }
        if (lastName != null) {
            // Whether a space is added depends on the builder's length, not on firstName being
            // non-null. So an empty first name adds no leading space, and ("", "Lovelace") gives
            // "Lovelace".
            if (fullName.length() > 0) {
                fullName.append(' ');
            }
            fullName.append(lastName);
        }
        return fullName.toString();
    }
}
