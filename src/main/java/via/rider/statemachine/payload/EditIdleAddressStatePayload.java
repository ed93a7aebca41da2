/*
 * Holds what the address-editing screens need while they move between states. Its own fields keep
 * the typed texts, the origin suggestion list and the favorite candidate. The selected-suggestion
 * accessors read and write through getCorePayload(). A payload is built empty, around a core
 * payload, or from the previous state's idle payload through the copying constructor, and is then
 * updated through its setters; the two setters that return this allow calls to be chained.
 */
package via.rider.statemachine.payload;

import java.util.List;

import via.rider.model.SerializableSuggestion;

/**
 * Idle payload of the address-editing states: the text typed in the origin and destination inputs,
 * the origin suggestions listed for it, the suggestion picked on each side and the suggestion being
 * added to the favorites. The picked suggestions are kept in the core payload, so they stay
 * readable after the flow leaves the editing states.
 */
public class EditIdleAddressStatePayload extends IdleStatePayload {
    private String originAddressInputText;
    private String destinationAddressInputText;
    /**
     * Only the origin list is kept here; the destination list is an inherited idle field that the
     * copying constructor carries over.
     */
    private List<SerializableSuggestion> originAddressesSuggestions;
    private SerializableSuggestion addToFavoriteSuggestion;

    public EditIdleAddressStatePayload() {
        super();
    }

    public EditIdleAddressStatePayload(CorePayload corePayload) {
        super(corePayload);
    }

    /**
     * Shares the core payload of the given idle payload and copies its idle fields, and its editing
     * fields when it is an editing payload itself.
     */
    public EditIdleAddressStatePayload(IdleStatePayload payload) {
        super(payload.getCorePayload());
        // Each inherited idle field is copied one by one through its setter, so an idle field not
        // listed here is not carried into the new payload.
        setOutOfZoneText(payload.getOutOfZoneText());
        setInZone(payload.isInZone());
        setManualSelectionInactiveDialogDetails(payload.getManualSelectionInactiveDialogDetails());
        setPlusOneTypesLoadingInTheBackground(payload.isPlusOneTypesLoadingInTheBackground());
        setWhitelistResponse(payload.getWhitelistResponsePayload());
        setReadyForProposal(payload.isReadyForProposal());
        setOriginPoiEntity(payload.getOriginPoiEntity());
        setDestinationPoiEntity(payload.getDestinationPoiEntity());
        setOriginFavorite(payload.getOriginFavorite());
        setDestinationFavorite(payload.getDestinationFavorite());
        setDestinationAddressesSuggestions(payload.getDestinationAddressesSuggestions());
        setProposalDeeplink(payload.getProposalDeeplink());
        setShouldRefreshFavorites(payload.shouldRefreshFavorites());
        setActivePersonaChanged(payload.isActivePersonaChanged());
        // From a plain idle payload the four editing fields stay null. From an editing payload
        // they are copied by reference, so both payloads then point to the same suggestion list.
        if (payload instanceof EditIdleAddressStatePayload) {
            EditIdleAddressStatePayload editPayload = (EditIdleAddressStatePayload) payload;
            originAddressInputText = editPayload.originAddressInputText;
            destinationAddressInputText = editPayload.destinationAddressInputText;
            originAddressesSuggestions = editPayload.originAddressesSuggestions;
            addToFavoriteSuggestion = editPayload.addToFavoriteSuggestion;
        }
    }

    public String getOriginAddressInputText() {
        return originAddressInputText;
    }

    public void setOriginAddressInputText(String originAddressInputText) {
        this.originAddressInputText = originAddressInputText;
    }

    public String getDestinationAddressInputText() {
        return destinationAddressInputText;
    }

    public void setDestinationAddressInputText(String destinationAddressInputText) {
        this.destinationAddressInputText = destinationAddressInputText;
    }

    public List<SerializableSuggestion> getOriginAddressesSuggestions() {
        return originAddressesSuggestions;
    }

    public void setOriginAddressesSuggestions(List<SerializableSuggestion> originAddressesSuggestions) {
        this.originAddressesSuggestions = originAddressesSuggestions;
    }

    public SerializableSuggestion getSelectedOriginSuggestion() {
        // Reads from the core payload rather than a field, so a value set through any payload
        // sharing that core is seen here.
        return getCorePayload().getSelectedOriginSuggestion();
    }

    public void setSelectedOriginSuggestion(SerializableSuggestion selectedOriginSuggestion) {
        getCorePayload().setSelectedOriginSuggestion(selectedOriginSuggestion);
    }

    public SerializableSuggestion getSelectedDestinationSuggestion() {
        return getCorePayload().getSelectedDestinationSuggestion();
    }

    /**
     * Returns this for chaining, unlike the void origin setter.
     */
    public EditIdleAddressStatePayload setSelectedDestinationSuggestion(SerializableSuggestion selectedDestinationSuggestion) {
        getCorePayload().setSelectedDestinationSuggestion(selectedDestinationSuggestion);
        return this;
    }

    public SerializableSuggestion getAddToFavoriteSuggestion() {
        return addToFavoriteSuggestion;
    }

    /**
     * Also returns this, so it can be chained after setSelectedDestinationSuggestion.
     */
    public EditIdleAddressStatePayload setAddToFavoriteSuggestion(SerializableSuggestion addToFavoriteSuggestion) {
        this.addToFavoriteSuggestion = addToFavoriteSuggestion;
        return this;
    }
}
