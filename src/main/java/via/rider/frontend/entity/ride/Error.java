package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An error returned inside a successful response, with the announcement to show for it.
 */
public class Error implements Serializable {

    /**
     * This class shares its simple name with java.lang.Error; in this package, plain Error means
     * this class.
     */
    private final Announcement announcement;

    @JsonCreator
    public Error(@JsonProperty("announcement") Announcement announcement) {
        this.announcement = announcement;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
