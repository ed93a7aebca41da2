/*
 * Wraps one string that Jackson reads from the menu_name key and writes back under the same key;
 * it is null when the key is absent.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How the promo code screen is named in the menu.
 */
public class PromoCodeInfo implements Serializable {

    private final String menuName;

    @JsonCreator
    public PromoCodeInfo(@JsonProperty("menu_name") String menuName) {
        this.menuName = menuName;
    }

    @JsonProperty("menu_name")
    public String getMenuName() {
        return menuName;
    }
}
