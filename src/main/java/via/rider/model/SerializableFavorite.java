package via.rider.model;

/**
 * A favorite address of the rider. The type tells home (2), work (1), a custom favorite (0) or a
 * point of interest (3); the name is the one the rider gave it.
 */
public class SerializableFavorite extends SerializableAddress {

    /**
     * Zero unless the six-argument constructor sets it.
     */
    private int id;
    private int type;
    private final String name;

    public SerializableFavorite(double latitude, double longitude, String desc, int type, String name) {
        // The name is passed on as the short name, so getShortName() and getName() agree.
        super(latitude, longitude, desc, name);
        this.type = type;
        this.name = name;
    }

    /** For the copies the state machine makes of a saved state (Jackson). */
    private SerializableFavorite() {
        this(0);
    }

    /**
     * An empty slot of the given type, with no address or name yet.
     */
    public SerializableFavorite(int type) {
        // Coordinates 0, 0 make getLatLng() return null for an empty slot.
        this(0, 0, null, type, null);
    }

    public SerializableFavorite(int id, double latitude, double longitude, String desc, int type,
                                String name) {
        this(latitude, longitude, desc, type, name);
        // Set after delegating, because the delegate leaves id at 0.
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }
}
