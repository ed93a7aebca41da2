/*
 * Wraps a single Announcement under the JSON key announcement, so it is read from and written to
 * that nested object.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

public class AnnouncementWrapper {
    /**
     * Both the field and the getter carry NON_NULL, so a wrapper with no announcement serializes
     * as an empty object.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("announcement")
    Announcement announcement;

    @JsonCreator
    public AnnouncementWrapper(@JsonProperty("announcement") Announcement announcement) {
        this.announcement = announcement;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
