package via.rider.model;

import android.location.Address;

import java.io.Serializable;

/**
 * One row of the address suggestion lists: a header, a favorite, an address from the history, or
 * a place found by the places search (with its place id).
 */
public class SerializableSuggestion implements Serializable {

    private SuggestionType suggestionType;
    private SerializableFavorite serializableFavorite;
    private String placeId;
    /**
     * False until setAddedToFavorite(true).
     */
    private boolean addedToFavorite;

    /** For the copies the state machine makes of a saved state (Jackson). */
    private SerializableSuggestion() {
    }

    /**
     * Header rows carry no favorite; getSerializableFavorite() returns null for them.
     */
    public SerializableSuggestion(SuggestionType suggestionType) {
        this.suggestionType = suggestionType;
    }

    public SerializableSuggestion(SerializableFavorite serializableFavorite) {
        this.suggestionType = SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT;
        this.serializableFavorite = serializableFavorite;
    }

    /**
     * An address from the history or from the service area; it is kept as a favorite of type 0
     * named by its short name.
     */
    public SerializableSuggestion(SerializableAddress address) {
        this.suggestionType = SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT;
        // A favorite is kept as it is, so its id, type and name survive. Any other address becomes
        // a type 0 favorite named by its short name.
        this.serializableFavorite = address instanceof SerializableFavorite
                ? (SerializableFavorite) address
                : new SerializableFavorite(address.getLatitude(), address.getLongitude(),
                        address.getDesc(), 0, address.getShortName());
    }

    /**
     * A place found by the places search. Its first address line is the name, the whole address
     * the description. A prediction of the places search has no address lines and no coordinates
     * yet: its feature name is name and description, and its coordinates stay 0 until the place
     * details are fetched.
     */
    public SerializableSuggestion(Address address, String placeId) {
        // Only this constructor sets a place id; the others leave it null.
        this.suggestionType = SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
        this.placeId = placeId;
        StringBuilder desc = new StringBuilder();
        // The max index is inclusive, hence <=. It is -1 when there are no lines, and then the
        // loop does not run. Lines "1 Main St" and "Springfield" give the desc "1 Main St,
        // Springfield".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                desc.append(", ");
            }
            desc.append(address.getAddressLine(i));
        }
        // With no address lines the feature name becomes the name.
        String name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
        // Missing coordinates become 0, which getLatLng() then reads as no location. An empty desc
        // falls back to the name.
        this.serializableFavorite = new SerializableFavorite(address.hasLatitude() ? address.getLatitude() : 0,
                address.hasLongitude() ? address.getLongitude() : 0, desc.length() > 0 ? desc.toString() : name, 0, name);
    }

    public SuggestionType getSuggestionType() {
        return suggestionType;
    }

    /**
     * Changes only the kind; the favorite stays as it was.
     */
    public void setSuggestionType(SuggestionType suggestionType) {
        this.suggestionType = suggestionType;
    }

    public SerializableFavorite getSerializableFavorite() {
        return serializableFavorite;
    }

    public String getPlaceId() {
        return placeId;
    }

    public boolean isAddedToFavorite() {
        return addedToFavorite;
    }

    public void setAddedToFavorite(boolean addedToFavorite) {
        this.addedToFavorite = addedToFavorite;
    }
}
