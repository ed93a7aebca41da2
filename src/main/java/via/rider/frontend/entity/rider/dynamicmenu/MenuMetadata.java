/*
 * Wraps a city's side-menu items with the city id and a version number, read from and written to
 * JSON under the same snake_case keys. isValid checks that the list is present and non-empty.
 */
package via.rider.frontend.entity.rider.dynamicmenu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The side menu the server sets up for a city, with its version.
 */
public class MenuMetadata implements Serializable {

    private final long cityId;
    private final long version;
    private final List<MenuItem> menuItems;

    @JsonCreator
    public MenuMetadata(@JsonProperty("city_id") long cityId,
                        @JsonProperty("version") long version,
                        @JsonProperty("menu_items") List<MenuItem> menuItems) {
        this.cityId = cityId;
        this.version = version;
        this.menuItems = menuItems;
    }

    @JsonProperty("city_id")
    public long getCityId() {
        return cityId;
    }

    @JsonProperty("version")
    public long getVersion() {
        return version;
    }

    @JsonProperty("menu_items")
    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    /**
     * A menu is usable when it has items.
     */
    @JsonIgnore
    public boolean isValid() {
        // Null and empty both give false, and a list with one item gives true. @JsonIgnore keeps
        // this out of the written JSON, so it never appears as a "valid" key.
        return menuItems != null && !menuItems.isEmpty();
    }
}
