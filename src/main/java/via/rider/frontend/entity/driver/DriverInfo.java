/*
 * Immutable JSON value for a ride's driver, with a structured PersonName under name and a photo
 * address under image_link. Jackson builds it through the constructor and writes it through the
 * getters.
 */
package via.rider.frontend.entity.driver;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.person.PersonName;

/**
 * The driver of a ride: name and photo.
 */
public class DriverInfo implements Serializable {

    private final PersonName name;
    /**
     * Stored as a plain string; nothing here loads or checks the link.
     */
    private final String imageLink;

    @JsonCreator
    public DriverInfo(@JsonProperty("name") PersonName name,
                      @JsonProperty("image_link") String imageLink) {
        this.name = name;
        this.imageLink = imageLink;
    }

    @JsonProperty("name")
    public PersonName getName() {
        return name;
    }

    @JsonProperty("image_link")
    public String getImageLink() {
        return imageLink;
    }
}
