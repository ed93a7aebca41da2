/*
 * Holds mutable trip screen state as plain fields, read and written through getters and setters,
 * with no validation or cross-field checks. Origin and destination each keep an address, a
 * coordinate, a manually selected polygon, a manual flag and a chosen suggestion, and each of
 * these is set independently. Markers and map paddings live in maps created with the instance,
 * which are handed out or merged in place rather than replaced. The bottom-sheet checks derive
 * from one stored BottomSheetBehavior constant and are hidden from Jackson.
 */
package via.rider.statemachine.payload;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;
import java.util.Map;

import app.viewmodel.dialog.AlertDialogPayload;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.model.AddressEntity;
import via.rider.model.MarkerType;
import via.rider.model.SerializableSuggestion;
import via.smvvm.dimensions.DimensionType;

/**
 * Trip data shared by the idle, proposal and legacy payloads: origin and destination, the manually
 * selected polygons, passengers, map markers, paddings and camera, bottom sheet and keyboard state,
 * and the dialogs to show.
 */
public class CorePayload {
    private AddressEntity originAddress;
    private LatLng originLatLng;
    private ServicePolygon originManuallySelectedPolygon;
    /**
     * Two setters, setIsOriginManuallySelected and setOriginManuallySelected, write this same
     * field, so either name works.
     */
    private boolean isOriginManuallySelected;
    private SerializableSuggestion selectedOriginSuggestion;

    private AddressEntity destinationAddress;
    private LatLng destinationLatLng;
    private ServicePolygon destinationManuallySelectedPolygon;
    /**
     * Like the origin flag, this one has two setters that write the same field.
     */
    private boolean isDestinationManuallySelected;
    private SerializableSuggestion selectedDestinationSuggestion;

    private LatLng currentMapLocation;
    /**
     * Reads 0 until a setter stores a zoom level.
     */
    private float cameraZoomLevel;
    /**
     * Starts at 1, so a new payload counts one passenger. The setter stores whatever int it is
     * given.
     */
    private int passengersCount = 1;
    private int plusOneTypesItemsCount;

    /**
     * Keyed by marker type, so each type holds at most one position, and a second setMarker for
     * the same type replaces the first. The values are Google Maps LatLng, not the frontend LatLng
     * used by the origin and destination fields.
     */
    private Map<MarkerType, com.google.android.gms.maps.model.LatLng> markers = new HashMap<>();
    /**
     * Holds padding per dimension. A dimension with no entry reads as 0 through getMapPadding.
     */
    private Map<DimensionType, Integer> mapPaddings = new HashMap<>();

    /**
     * Holds a BottomSheetBehavior state constant. It starts collapsed, so isBottomSheetCollapsed
     * is true on a new payload.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    private boolean isKeyboardOpen;
    private boolean isHelpSupportActionsVisible;

    private AlertDialogPayload alertDialogPayload;
    private PaymentViewPayload paymentViewPayload;

    public AddressEntity getOriginAddress() {
        return originAddress;
    }

    public void setOriginAddress(AddressEntity originAddress) {
        this.originAddress = originAddress;
    }

    public LatLng getOriginLatLng() {
        return originLatLng;
    }

    public void setOriginLatLng(LatLng originLatLng) {
        this.originLatLng = originLatLng;
    }

    public ServicePolygon getOriginManuallySelectedPolygon() {
        return originManuallySelectedPolygon;
    }

    public void setOriginManuallySelectedPolygon(ServicePolygon originManuallySelectedPolygon) {
        this.originManuallySelectedPolygon = originManuallySelectedPolygon;
    }

    public boolean isOriginManuallySelected() {
        return isOriginManuallySelected;
    }

    public void setIsOriginManuallySelected(boolean isOriginManuallySelected) {
        this.isOriginManuallySelected = isOriginManuallySelected;
    }

    public void setOriginManuallySelected(boolean isOriginManuallySelected) {
        this.isOriginManuallySelected = isOriginManuallySelected;
    }

    public SerializableSuggestion getSelectedOriginSuggestion() {
        return selectedOriginSuggestion;
    }

    public void setSelectedOriginSuggestion(SerializableSuggestion selectedOriginSuggestion) {
        this.selectedOriginSuggestion = selectedOriginSuggestion;
    }

    public AddressEntity getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(AddressEntity destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public ServicePolygon getDestinationManuallySelectedPolygon() {
        return destinationManuallySelectedPolygon;
    }

    public void setDestinationManuallySelectedPolygon(ServicePolygon destinationManuallySelectedPolygon) {
        this.destinationManuallySelectedPolygon = destinationManuallySelectedPolygon;
    }

    public boolean isDestinationManuallySelected() {
        return isDestinationManuallySelected;
    }

    public void setIsDestinationManuallySelected(boolean isDestinationManuallySelected) {
        this.isDestinationManuallySelected = isDestinationManuallySelected;
    }

    public void setDestinationManuallySelected(boolean isDestinationManuallySelected) {
        this.isDestinationManuallySelected = isDestinationManuallySelected;
    }

    public SerializableSuggestion getSelectedDestinationSuggestion() {
        return selectedDestinationSuggestion;
    }

    public void setSelectedDestinationSuggestion(SerializableSuggestion selectedDestinationSuggestion) {
        this.selectedDestinationSuggestion = selectedDestinationSuggestion;
    }

    public LatLng getCurrentMapLocation() {
        return currentMapLocation;
    }

    public void setCurrentMapLocation(LatLng currentMapLocation) {
        this.currentMapLocation = currentMapLocation;
    }

    public float getCameraZoomLevel() {
        return cameraZoomLevel;
    }

    public void setCameraZoomLevel(float cameraZoomLevel) {
        this.cameraZoomLevel = cameraZoomLevel;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public void setPassengersCount(int passengersCount) {
        this.passengersCount = passengersCount;
    }

    public int getPlusOneTypesItemsCount() {
        return plusOneTypesItemsCount;
    }

    public void setPlusOneTypesItemsCount(int plusOneTypesItemsCount) {
        this.plusOneTypesItemsCount = plusOneTypesItemsCount;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in this payload.
     */
    public Map<MarkerType, com.google.android.gms.maps.model.LatLng> getMarkers() {
        return markers;
    }

    /**
     * Null when no marker of that type is stored.
     */
    public com.google.android.gms.maps.model.LatLng getMarker(MarkerType markerType) {
        return markers.get(markerType);
    }

    public void setMarker(MarkerType markerType, com.google.android.gms.maps.model.LatLng latLng) {
        markers.put(markerType, latLng);
    }

    /**
     * Removing a type that is absent leaves the map unchanged.
     */
    public void removeMarker(MarkerType markerType) {
        markers.remove(markerType);
    }

    public void clearMarkers() {
        markers.clear();
    }

    /**
     * @return the padding stored for this dimension in pixels, 0 when none is stored
     */
    public int getMapPadding(DimensionType dimensionType) {
        // Unboxing a missing entry would throw NullPointerException, so the null check is needed.
        // It also covers a stored null: after setMapPadding(type, null), this reads 0.
        Integer padding = mapPaddings.get(dimensionType);
        return padding == null ? 0 : padding;
    }

    /**
     * Accepts null, which getMapPadding then reads back as 0.
     */
    public void setMapPadding(DimensionType dimensionType, Integer padding) {
        mapPaddings.put(dimensionType, padding);
    }

    /** A zoom click's event comes without paddings (its payload is optional): the stored ones stay. */
    public void setMapPaddings(Map<DimensionType, Integer> paddings) {
        // Merges rather than replaces: keys in the argument overwrite, and the others stay. For
        // example, stored A=10, B=20 plus an argument of A=5 gives A=5, B=20.
        if (paddings != null) {
            mapPaddings.putAll(paddings);
        }
    }

    public int getBottomSheetState() {
        return bottomSheetState;
    }

    public void setBottomSheetState(int bottomSheetState) {
        this.bottomSheetState = bottomSheetState;
    }

    @JsonIgnore
    public boolean isBottomSheetCollapsed() {
        return BottomSheetBehavior.STATE_COLLAPSED == bottomSheetState;
    }

    @JsonIgnore
    public boolean isBottomSheetDragging() {
        // True only while the stored state is the dragging constant. Settling, hidden or
        // half-expanded states make all three checks false.
        return BottomSheetBehavior.STATE_DRAGGING == bottomSheetState;
    }

    @JsonIgnore
    public boolean isBottomSheetExpanded() {
        return BottomSheetBehavior.STATE_EXPANDED == bottomSheetState;
    }

    public boolean isKeyboardOpen() {
        return isKeyboardOpen;
    }

    public void setKeyboardOpen(boolean keyboardOpen) {
        isKeyboardOpen = keyboardOpen;
    }

    public boolean isHelpSupportActionsVisible() {
        return isHelpSupportActionsVisible;
    }

    public void setIsHelpSupportActionsVisible(boolean helpSupportActionsVisible) {
        isHelpSupportActionsVisible = helpSupportActionsVisible;
    }

    public AlertDialogPayload getAlertDialogPayload() {
        return alertDialogPayload;
    }

    public void setAlertDialogPayload(AlertDialogPayload alertDialogPayload) {
        this.alertDialogPayload = alertDialogPayload;
    }

    public PaymentViewPayload getPaymentViewPayload() {
        return paymentViewPayload;
    }

    public void setPaymentViewPayload(PaymentViewPayload paymentViewPayload) {
        this.paymentViewPayload = paymentViewPayload;
    }
}
