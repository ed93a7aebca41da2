package via.rider.model;

import java.io.Serializable;

/**
 * The path of the photo a user chose for the profile.
 */
public class SerializableUserPhoto implements Serializable {
    private final long id;
    /**
     * A file path only; the image itself is not held here.
     */
    private final String path;

    public SerializableUserPhoto(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
