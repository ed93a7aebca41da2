/*
 * Room row mapping a seasonal color name to its value string.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table of the seasonal theme's colors: color name and value.
 */
@Entity
public class CustomColorEntity {

    /**
     * The name is the key, so each color name has one value. An insertColor call with the same
     * name, which uses REPLACE, overwrites the old value.
     */
    @NonNull
    @PrimaryKey
    private String name;
    private String value;

    public CustomColorEntity(@NonNull String name, String value) {
        this.name = name;
        this.value = value;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
