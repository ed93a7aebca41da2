package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table of the seasonal theme's icons: icon name and the file it was saved to.
 */
@Entity
public class CustomIconEntity {

    /**
     * The name is the key, so each icon name maps to one file. Deleting a row leaves the file on
     * disk.
     */
    @NonNull
    @PrimaryKey
    private String name;
    private String filePath;

    public CustomIconEntity(@NonNull String name, String filePath) {
        this.name = name;
        this.filePath = filePath;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
