/*
 * Describes how an address was chosen: the favorite and its id, separate flags for favorite,
 * suggestion, manual, airport and general selection, and the text the user typed. All values are
 * fixed in the constructor, and toString renders all of them into one string.
 */
package via.rider.eventbus.event;

import via.rider.model.SerializableFavorite;

public class SuggestedAddressEvent {
    private SerializableFavorite favorite;
    /**
     * selectedFavId has no getter; it appears only in the toString output.
     */
    private int selectedFavId;
    private boolean favSelected;
    private boolean selected;
    private boolean suggestionSelected;
    private String userInputAddress;
    private boolean manuallySelected;
    private final boolean airportSelected;

    /**
     * The parameter order puts suggestionSelected before selected, the reverse of the field order;
     * each is assigned by name, so callers must follow the parameter order. Nothing checks that
     * the flags agree, so favSelected true with a null favorite is accepted.
     */
    public SuggestedAddressEvent(SerializableFavorite favorite, int selectedFavId, boolean favSelected, boolean suggestionSelected, boolean selected, String userInputAddress, boolean manuallySelected,
                                 boolean airportSelected) {
        this.favorite = favorite;
        this.selectedFavId = selectedFavId;
        this.favSelected = favSelected;
        this.selected = selected;
        this.suggestionSelected = suggestionSelected;
        this.userInputAddress = userInputAddress;
        this.manuallySelected = manuallySelected;
        this.airportSelected = airportSelected;
    }

    public SerializableFavorite getFavorite() {
        return favorite;
    }

    public String getUserInputAddress() {
        return userInputAddress;
    }

    public boolean isAirportSelected() {
        return airportSelected;
    }

    public boolean isManuallySelected() {
        return manuallySelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFavSelected() {
        return favSelected;
    }

    public boolean isSuggestionSelected() {
        return suggestionSelected;
    }

    @Override
    public String toString() {
        // Labels differ from field names: favorite prints as address, favSelected as isSelectedFav
        // and suggestionSelected as isSelectedSuggestion. userInputAddress is wrapped in quotes,
        // so a null prints as 'null'.
        return "SuggestedAddressEvent{" +
                "address=" + favorite +
                ", selectedFavId=" + selectedFavId +
                ", isSelectedFav=" + favSelected +
                ", selected=" + selected +
                ", isSelectedSuggestion=" + suggestionSelected +
                ", userInputAddress='" + userInputAddress + '\'' +
                ", isManuallySelected=" + manuallySelected +
                ", isAirportSelected=" + airportSelected +
                '}';
    }
}
