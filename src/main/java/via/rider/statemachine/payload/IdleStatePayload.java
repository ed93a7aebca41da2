/*
 * Holds the map, address and panel data of the idle screen together with fields that only this
 * screen uses. Location, marker, padding, zoom, passenger, bottom sheet, alert and payment
 * accessors each forward to one CorePayload. That CorePayload may be shared by reference with
 * another state's payload, so a write through either object is seen by both. The remaining fields
 * (zone text, manual selection data, POI entities, favorites, suggestions, deeplink and flags)
 * live only here. Setters that return this can be chained, and dispose clears the short-lived
 * parts, including those held in the shared CorePayload.
 */
package via.rider.statemachine.payload;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.viewmodel.dialog.AlertDialogPayload;
import app.viewmodel.state.StatePayload;

import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.PaymentViewPayloadProvider;
import via.rider.model.AddressEntity;
import via.rider.model.MarkerType;
import via.rider.model.ManualSelectionInactiveDialogDetails;
import via.rider.model.ProposalDeeplinkWrapper;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.repository.entities.PoiEntity;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.StateInterface;
import via.statemachine.interfaces.IPayloadWithDisposableProperties;

public class IdleStatePayload implements Cloneable, PaymentViewPayloadProvider, CorePayloadProvider, IPayloadWithDisposableProperties, StatePayload {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(IdleStatePayload.class);

    /**
     * Most accessors forward to this object. A null here makes those accessors throw
     * NullPointerException, though dispose checks for null before touching it.
     */
    private CorePayload mCorePayload;

    private String outOfZoneText;
    /**
     * Starts true, so a fresh payload counts as in zone until setInZone(false) is called.
     */
    private boolean isInZone = true;
    private ManualSelectionInactiveDialogDetails mManualSelectionInactiveDialogDetails;

    /**
     * Neither reset by dispose nor compared in equals or hashCode.
     */
    private boolean isPlusOneTypesLoadingInTheBackground;

    // used in the manual selection feature
    private ManualSelectionWhitelistsResponse mWhitelistResponse;
    /**
     * Reset to false by dispose and compared in equals.
     */
    private boolean isReadyForProposal;

    // Favorites History
    private PoiEntity mOriginPoiEntity;
    private PoiEntity mDestinationPoiEntity;
    private SerializableFavorite mOriginFavorite;
    private SerializableFavorite mDestinationFavorite;

    // Addresses suggestions
    private List<SerializableSuggestion> mDestinationAddressesSuggestions;

    // Proposal Deeplink
    private ProposalDeeplinkWrapper mProposalDeeplink;

    /**
     * The getter shouldRefreshFavorites() does not follow the get/is naming Jackson looks for, so
     * this annotation on the private field is what writes and reads the flag under the name
     * shouldRefreshFavorites.
     */
    @JsonProperty("shouldRefreshFavorites")
    private boolean shouldRefreshFavorites;

    /**
     * Reset to false by dispose. Like shouldRefreshFavorites, it is not part of equals, hashCode
     * or toString.
     */
    private boolean isActivePersonaChanged = false;

    /**
     * Starts with its own new CorePayload, so nothing is shared with another state.
     */
    public IdleStatePayload() {
        mCorePayload = new CorePayload();
    }

    /**
     * Keeps the given reference without copying, so the caller and this payload share one
     * CorePayload. Passing null leaves the forwarding accessors to throw NullPointerException.
     */
    public IdleStatePayload(CorePayload corePayload) {
        mCorePayload = corePayload;
    }

    /**
     * Built from a state's payload of another kind: shares the CorePayload it provides, or starts
     * a fresh one, as the idle-only fields do.
     */
    public IdleStatePayload(Object statePayload) {
        // A payload that implements CorePayloadProvider hands over its own CorePayload object,
        // which is then shared. Null, or any other object, fails the instanceof test and gets a
        // new CorePayload.
        this(statePayload instanceof CorePayloadProvider
                ? ((CorePayloadProvider) statePayload).getCorePayload() : new CorePayload());
    }

    /**
     * Built from the state itself, which is left as it is.
     */
    public IdleStatePayload(StateInterface<?> state) {
        // The cast to Object forces the Object overload, so the instanceof check runs whatever
        // static type getStatePayload returns. A null state throws NullPointerException here.
        this((Object) state.getStatePayload());
    }

    @Override
    public CorePayload getCorePayload() {
        return mCorePayload;
    }

    public void setCorePayload(CorePayload corePayload) {
        mCorePayload = corePayload;
    }

    @Override
    @JsonIgnore
    public AlertDialogPayload getAlertDialogPayload() {
        return getCorePayload().getAlertDialogPayload();
    }

    @Override
    public void setAlertDialogPayload(AlertDialogPayload alertDialogPayload)
    {
        getCorePayload().setAlertDialogPayload(alertDialogPayload);
    }

    @JsonIgnore
    public AddressEntity getOriginAddress() {
        return mCorePayload.getOriginAddress();
    }

    public IdleStatePayload setOriginAddress(AddressEntity originAddress) {
        mCorePayload.setOriginAddress(originAddress);
        return this;
    }

    @JsonIgnore
    public LatLng getOriginLatLng() {
        return mCorePayload.getOriginLatLng();
    }

    public IdleStatePayload setOriginLatLng(LatLng originLatLng) {
        mCorePayload.setOriginLatLng(originLatLng);
        return this;
    }

    @JsonIgnore
    public ServicePolygon getOriginManuallySelectedPolygon() {
        return mCorePayload.getOriginManuallySelectedPolygon();
    }

    /**
     * Writes the origin's manually selected polygon, the value that
     * getOriginManuallySelectedPolygon reads back.
     */
    public void setOriginSelectedPolygon(ServicePolygon originSelectedPolygon) {
        mCorePayload.setOriginManuallySelectedPolygon(originSelectedPolygon);
    }

    /**
     * Reads the value written by setDestinationManuallySelectedPolygon.
     */
    @JsonIgnore
    public ServicePolygon getDestinationSelectedPolygon() {
        return mCorePayload.getDestinationManuallySelectedPolygon();
    }

    public void setDestinationManuallySelectedPolygon(ServicePolygon manuallySelectedArea) {
        mCorePayload.setDestinationManuallySelectedPolygon(manuallySelectedArea);
    }

    @JsonIgnore
    public AddressEntity getDestinationAddress() {
        return mCorePayload.getDestinationAddress();
    }


    public IdleStatePayload setDestinationAddress(AddressEntity destinationAddress) {
        mCorePayload.setDestinationAddress(destinationAddress);
        return this;
    }

    @JsonIgnore
    public LatLng getDestinationLatLng() {
        return mCorePayload.getDestinationLatLng();
    }

    public IdleStatePayload setDestinationLatLng(LatLng destinationLatLng) {
        mCorePayload.setDestinationLatLng(destinationLatLng);
        return this;
    }



    /**
     * Returns the map from CorePayload, keyed by marker type. These marker points use the Google
     * Maps LatLng type, while addresses and the current map location use the app's own LatLng.
     */
    @JsonIgnore
    public Map<MarkerType, com.google.android.gms.maps.model.LatLng> getMarkers() {
        return mCorePayload.getMarkers();
    }

    @JsonIgnore
    public com.google.android.gms.maps.model.LatLng getMarker(MarkerType markerType) {
        return mCorePayload.getMarker(markerType);
    }

    public IdleStatePayload setCurrentMapLocation(LatLng currentMapLocation) {
        mCorePayload.setCurrentMapLocation(currentMapLocation);
        return this;
    }

    @JsonIgnore
    public LatLng getCurrentMapLocation() {
        return mCorePayload.getCurrentMapLocation();
    }

    @JsonIgnore
    public float getCameraZoomLevel() {
        return mCorePayload.getCameraZoomLevel();
    }

    public void setCameraZoomLevel(float cameraZoomLevel) {
        mCorePayload.setCameraZoomLevel(cameraZoomLevel);
    }



    @JsonIgnore
    public int getPassengersCount() {
        return mCorePayload.getPassengersCount();
    }

    /**
     * Returns this so calls can chain, as with every setter here that returns IdleStatePayload.
     * The void setters cannot be chained.
     */
    public IdleStatePayload setPassengersCount(int passengersCount) {
        mCorePayload.setPassengersCount(passengersCount);
        return this;
    }

    public void setKeyboardOpen(boolean isKeyboardOpen) {
        mCorePayload.setKeyboardOpen(isKeyboardOpen);
    }

    /**
     * The manual selection flags live in CorePayload, unlike the whitelist response and
     * inactive-dialog details, which are stored in this class.
     */
    public void setIsOriginManuallySelected(boolean isOriginManuallySelected) {
        mCorePayload.setIsOriginManuallySelected(isOriginManuallySelected);
    }

    public boolean isOriginManuallySelected() {
        return mCorePayload.isOriginManuallySelected();
    }

    public void setIsDestinationManuallySelected(boolean destinationManuallySelected) {
        mCorePayload.setIsDestinationManuallySelected(destinationManuallySelected);
    }

    public boolean isDestinationManuallySelected() {
        return mCorePayload.isDestinationManuallySelected();
    }


    @JsonIgnore
    public int getPlusOneTypesItemsCount() {
        return mCorePayload.getPlusOneTypesItemsCount();
    }

    public IdleStatePayload setPlusOneTypesItemsCount(int typesItemCount) {
        mCorePayload.setPlusOneTypesItemsCount(typesItemCount);
        return this;
    }

    /**
     * Clears the alert dialog and payment view in the CorePayload, so any other payload holding
     * the same CorePayload loses them too. Also resets the manual selection data and three flags.
     * Addresses, markers, POI entities, favorites, suggestions, deeplink, zone text, isInZone and
     * the plus-one loading flag are kept.
     */
    @Override
    public void dispose() {
        // Checked because setCorePayload or the CorePayload constructor may have stored null.
        if (getCorePayload() != null) {
            getCorePayload().setAlertDialogPayload(null);
            getCorePayload().setPaymentViewPayload(null);
        }
        mManualSelectionInactiveDialogDetails = null;
        mWhitelistResponse = null;
        isReadyForProposal = false;
        isActivePersonaChanged = false;
        shouldRefreshFavorites = false;
    }

    @JsonIgnore
    public int getBottomSheetState() {
        return getCorePayload().getBottomSheetState();
    }

    public void setBottomSheetState(int bottomSheetState) {
        getCorePayload().setBottomSheetState(bottomSheetState);
    }

    @JsonIgnore
    public boolean isBottomSheetCollapsed() {
        return getCorePayload().isBottomSheetCollapsed();
    }

    @JsonIgnore
    public boolean isBottomSheetDragging() {
        return getCorePayload().isBottomSheetDragging();
    }

    @JsonIgnore
    public boolean isBottomSheetExpanded() {
        return getCorePayload().isBottomSheetExpanded();
    }

    @JsonIgnore
    public int getMapPadding(DimensionType paddingOffset) {
        return mCorePayload.getMapPadding(paddingOffset);
    }

    public IdleStatePayload setMapPadding(DimensionType paddingOffset, Integer padding) {
        mCorePayload.setMapPadding(paddingOffset, padding);
        return this;
    }

    /**
     * Hands the whole map to CorePayload in one call instead of calling setMapPadding once per
     * dimension.
     */
    public IdleStatePayload setMapPaddings(Map<DimensionType, Integer> mapPaddings) {
        mCorePayload.setMapPaddings(mapPaddings);
        return this;
    }

    public IdleStatePayload removeMarker(MarkerType marker) {
        mCorePayload.removeMarker(marker);
        return this;
    }

    public IdleStatePayload setMarker(MarkerType markerType, com.google.android.gms.maps.model.LatLng marker) {
        mCorePayload.setMarker(markerType, marker);
        return this;
    }

    public IdleStatePayload clearMarkers() {
        mCorePayload.clearMarkers();
        return this;
    }

    /**
     * Stored locally rather than in CorePayload, and kept by dispose.
     */
    public String getOutOfZoneText() {
        return outOfZoneText;
    }

    public IdleStatePayload setOutOfZoneText(String outOfZoneText) {
        this.outOfZoneText = outOfZoneText;
        return this;
    }

    @Override
    @JsonIgnore
    public PaymentViewPayload getPaymentViewPayload() {
        return getCorePayload().getPaymentViewPayload();
    }

    public boolean isInZone() {
        return isInZone;
    }

    public IdleStatePayload setInZone(boolean inZone) {
        this.isInZone = inZone;
        return this;
    }

    public ManualSelectionInactiveDialogDetails getManualSelectionInactiveDialogDetails() {
        return mManualSelectionInactiveDialogDetails;
    }

    public void setManualSelectionInactiveDialogDetails(ManualSelectionInactiveDialogDetails manualSelectionInactiveDialogDetails) {
        this.mManualSelectionInactiveDialogDetails = manualSelectionInactiveDialogDetails;
    }

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals an
     * IdleStatePayload. CorePayload is compared with Objects.equals, so two payloads sharing one
     * CorePayload, with the same compared local fields, are equal. POI entities, favorites,
     * suggestions and the plus-one, refresh and persona flags are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IdleStatePayload that = (IdleStatePayload) o;
        return isInZone == that.isInZone &&
                isReadyForProposal == that.isReadyForProposal &&
                Objects.equals(mCorePayload, that.mCorePayload) &&
                Objects.equals(outOfZoneText, that.outOfZoneText) &&
                Objects.equals(mManualSelectionInactiveDialogDetails, that.mManualSelectionInactiveDialogDetails) &&
                Objects.equals(mWhitelistResponse, that.mWhitelistResponse) &&
                Objects.equals(mProposalDeeplink, that.mProposalDeeplink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCorePayload, outOfZoneText, isInZone, mManualSelectionInactiveDialogDetails, mWhitelistResponse, isReadyForProposal,
                mOriginPoiEntity, mDestinationPoiEntity, mOriginFavorite, mDestinationFavorite, mProposalDeeplink);
    }

    public boolean isPlusOneTypesLoadingInTheBackground() {
        return isPlusOneTypesLoadingInTheBackground;
    }

    public void setPlusOneTypesLoadingInTheBackground(boolean plusOneTypesLoadingInTheBackground) {
        isPlusOneTypesLoadingInTheBackground = plusOneTypesLoadingInTheBackground;
    }

    public ManualSelectionWhitelistsResponse getWhitelistResponsePayload(){
        return mWhitelistResponse;
    }

    /**
     * dispose sets this back to null.
     */
    public void setWhitelistResponse(ManualSelectionWhitelistsResponse whitelistResponse) {
        mWhitelistResponse = whitelistResponse;
    }

    public boolean isReadyForProposal() {
        return isReadyForProposal;
    }

    public void setReadyForProposal(boolean readyForProposal) {
        isReadyForProposal = readyForProposal;
    }

    public PoiEntity getOriginPoiEntity() {
        return mOriginPoiEntity;
    }

    /**
     * POI entities and favorites are stored as given, one per side, and survive dispose.
     */
    public IdleStatePayload setOriginPoiEntity(PoiEntity originPoiEntity) {
        mOriginPoiEntity = originPoiEntity;
        return this;
    }

    public PoiEntity getDestinationPoiEntity() {
        return mDestinationPoiEntity;
    }

    public IdleStatePayload setDestinationPoiEntity(PoiEntity destinationPoiEntity) {
        mDestinationPoiEntity = destinationPoiEntity;
        return this;
    }

    public SerializableFavorite getOriginFavorite() {
        return mOriginFavorite;
    }

    public IdleStatePayload setOriginFavorite(SerializableFavorite originFavorite) {
        mOriginFavorite = originFavorite;
        return this;
    }

    public SerializableFavorite getDestinationFavorite() {
        return mDestinationFavorite;
    }

    public IdleStatePayload setDestinationFavorite(SerializableFavorite destinationFavorite) {
        mDestinationFavorite = destinationFavorite;
        return this;
    }

    public List<SerializableSuggestion> getDestinationAddressesSuggestions() {
        return mDestinationAddressesSuggestions;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show through here.
     */
    public IdleStatePayload setDestinationAddressesSuggestions(List<SerializableSuggestion> destinationAddressesSuggestions) {
        mDestinationAddressesSuggestions = destinationAddressesSuggestions;
        return this;
    }

    public ProposalDeeplinkWrapper getProposalDeeplink() {
        return mProposalDeeplink;
    }

    /**
     * The deeplink survives dispose and is compared in equals.
     */
    public IdleStatePayload setProposalDeeplink(ProposalDeeplinkWrapper proposalDeeplink) {
        mProposalDeeplink = proposalDeeplink;
        return this;
    }

    public boolean shouldRefreshFavorites() { return shouldRefreshFavorites; }

    public void setShouldRefreshFavorites(boolean shouldRefresh) { shouldRefreshFavorites = shouldRefresh; }

    public boolean isActivePersonaChanged() {
        return isActivePersonaChanged;
    }

    public IdleStatePayload setActivePersonaChanged(boolean activePersonaChanged) {
        isActivePersonaChanged = activePersonaChanged;
        return this;
    }

    /**
     * Prints each field directly, using CorePayload's own toString. Suggestions and the refresh
     * and persona flags are not printed.
     */
    @Override
    public String toString() {
        return "IdleStatePayload{" +
                "mCorePayload=" + mCorePayload +
                ", outOfZoneText='" + outOfZoneText + '\'' +
                ", isInZone=" + isInZone +
                ", mManualSelectionInactiveDialogDetails=" + mManualSelectionInactiveDialogDetails +
                ", isPlusOneTypesLoadingInTheBackground=" + isPlusOneTypesLoadingInTheBackground +
                ", mWhitelistResponse=" + mWhitelistResponse +
                ", isReadyForProposal=" + isReadyForProposal +
                ", mOriginPoiEntity=" + mOriginPoiEntity +
                ", mDestinationPoiEntity=" + mDestinationPoiEntity +
                ", mOriginFavorite=" + mOriginFavorite +
                ", mDestinationFavorite=" + mDestinationFavorite +
                ", mProposalDeeplink=" + mProposalDeeplink +
                '}';
    }
}
