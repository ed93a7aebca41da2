package via.rider.statemachine.states.idle;

import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Map;

import via.rider.model.MarkerType;
import via.rider.refactoring.components.CustomMapView;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.interfaces.IdleStateInterface;
import via.rider.statemachine.states.interfaces.MarkersStateInterface;
import via.smvvm.dimensions.DimensionType;
import via.rider.infra.utils.ObjectUtils;

/**
 * Implementation of the idle state of the rider.
 */
public class IdleState<Paylod extends IdleStatePayload> extends BaseRiderTripState<Paylod> implements IdleStateInterface<Paylod>, MarkersStateInterface<Paylod> {

    /**
     * Hides the geodesic line between origin and pickup.
     * @return HIDE
     */
    @Override
    @Nullable
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        // Idle has no trip, so both geodesic lines are hidden; the @Nullable is inherited, but
        // this always returns HIDE.
        return CustomMapView.GeodesicLineAction.HIDE;
    }

    /**
     * Hides the geodesic line between origin and destination.
     * @return HIDE
     */
    @Override
    @Nullable
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.HIDE;
    }

    /**
     * Whether the bottom sheet is expanded.
     *
     * @return false if the bottom sheet state can't be resolved
     */
    public boolean isBottomSheetExpanded() {
        // Falls back to false when the payload or its core payload cannot be resolved, so a
        // missing payload never counts as expanded.
        return ObjectUtils.resolveOrElse(() -> isExpandedSheet(), false);
    }

    /**
     * Whether the bottom sheet is collapsed.
     *
     * @return true if the bottom sheet state can't be resolved
     */
    public boolean isBottomSheetCollapsed() {
        // Falls back to true, so an unresolved state is treated as collapsed; both methods can
        // return false together when the sheet is in another state.
        return ObjectUtils.resolveOrElse(() -> isCollapsedSheet(), true);
    }

    /**
     * Destination button visibility
     * @return invisible
     */
    @Override
    public AnimatedVisibility getDestinationButtonVisibility() {
        return AnimatedVisibility.ANIMATE_INVISIBLE;
    }

    /**
     * Dereferences the payload chain without null checks; call only through the resolveOrElse
     * wrappers above.
     */
    private Boolean isCollapsedSheet(){
        return BottomSheetBehavior.STATE_COLLAPSED == this.getPayload().getCorePayload().getBottomSheetState();
    }
    private Boolean isExpandedSheet(){
        return BottomSheetBehavior.STATE_EXPANDED == this.getPayload().getCorePayload().getBottomSheetState();
    }

    /**
     * Returns the base payload class even when Paylod is a subclass.
     */
    @Override
    public Class getPayloadClassType() {
        return IdleStatePayload.class;
    }

    /**
     * Origin button visibility
     *
     * @return invisible
     */
    @Override
    public AnimatedVisibility getOriginButtonVisibility() {
        return AnimatedVisibility.ANIMATE_INVISIBLE;
    }

    /**
     * Default value.
     *
     * @return true
     */
    public boolean getSetOriginButtonEnabled() {
        return true;
    }

    /**
     * Default value.
     *
     * @return true
     */
    public boolean getSetDestinationButtonEnabled() {
        return true;
    }

    /**
     * Shows the addresses view.
     *
     * @return visible
     */
    @Override
    public AnimatedVisibility getAddressesViewVisibility() {
        return AnimatedVisibility.ANIMATE_VISIBLE;
    }

    /**
     * The idle state shows no marker progress animation.
     *
     * @return GONE
     */
    public int getMapMarkerProgressAnimationVisibility() {
        return View.GONE;
    }

    /**
     * Hides the origin address description.
     *
     * @return GONE
     */
    public int getDescribeOriginAddressVisibility() {
        return View.GONE;
    }

    /**
     * Hides the destination address description.
     *
     * @return GONE
     */
    @Override
    public int getDescribeDestinationAddressVisibility() {
        return View.GONE;
    }

    /**
     * Hides the origin address view
     *
     * @return gone
     */
    @Override
    public int getOriginAddressVisibility() {
        return View.GONE;
    }

    /**
     * Triggers addresses view to show the destination address view
     *
     * @return visible
     */
    @Override
    public int getDestinationAddressVisibility() {
        return View.VISIBLE;
    }

    /**
     * Hides origin read-only view
     *
     * @return gone
     */
    @Override
    public int getReadOnlyOriginAddressVisibility() {
        return View.GONE;
    }

    /**
     * Hides destination read-only view
     *
     * @return gone
     */
    @Override
    public int getReadOnlyDestinationAddressVisibility() {
        return View.GONE;
    }

    /**
     * get payload
     * @return get the payload as {@link IdleStatePayload}
     */
    @Override
    public Paylod getPayload() {
        // Unchecked cast: a payload of another type fails only where it is used as Paylod.
        return super.getPayload();
    }

    /**
     * Whether a payload exists and is ready for a proposal.
     */
    public boolean isReadyForProposal() {
        // Null-checked here because getPayload may return null; the marker and padding methods
        // below do not check and throw on a null payload.
        return getPayload() != null && getPayload().isReadyForProposal();
    }
    /**
     * Getter for is view enabled for interactivity.
     *
     * @return true if enabled.
     */
    @Override
    public boolean getSetOriginButtonClickable() {
        // Keeps the interface default explicitly, resolving it over any inherited implementation.
        return IdleStateInterface.super.getSetOriginButtonClickable();
    }

    /**
     * Getter for is view enabled for interactivity.
     *
     * @return true if enabled.
     */
    @Override
    public boolean getSetDestinationButtonClickable() {
        return IdleStateInterface.super.getSetDestinationButtonClickable();
    }
    /**
     * Getter for the visibility of the current location button
     *
     * @return the interface's default visibility.
     */
    @Override
    public AnimatedVisibility getCurrentLocationButtonVisibility() {
        return IdleStateInterface.super.getCurrentLocationButtonVisibility();
    }

    /**
     * Delegates to the interface default under its own spelling of the name, separate from
     * getDescribeOriginAddressVisibility, which returns GONE here.
     */
    @Override
    public int getDescribeOiginAddressVisibility() {
        return IdleStateInterface.super.getDescribeOiginAddressVisibility();
    }

    /**
     * @param markerType Marker type
     * @param value      value
     * @return the updated payload
     */
    @Override
    public Paylod setMarker(MarkerType markerType, LatLng value) {
        // Marker and padding changes go through the payload and return it cast to Paylod, so
        // callers use the returned payload.
        return (Paylod) getPayload().setMarker(markerType, value);
    }

    /**
     * @param markerType Marker type
     */
    @Override
    public Paylod removeMarker(MarkerType markerType) {
        return (Paylod) getPayload().removeMarker(markerType);
    }

    /**
     * Simply clear this class markers.
     */
    @Override
    public Paylod clearMarkers() {
        return (Paylod) getPayload().clearMarkers();
    }

    /**
     * @param markerType type of the marker
     * @return the location of the marker of this type
     */
    @Override
    public LatLng getMarker(MarkerType markerType) {
        return getPayload().getMarker(markerType);
    }

    /**
     * @return the complete map of all markers
     */
    @Override
    public Map<MarkerType, LatLng> getMarkers() {
        // Returns whatever map the payload holds; changes to it are not routed through setMarker.
        return getPayload().getMarkers();
    }

    /**
     * @param dimensionType dimension type
     * @param newValue      new value in pixels
     * @return the updated payload
     */
    @Override
    public Paylod setMapPadding(DimensionType dimensionType, Integer newValue) {
        return (Paylod) getPayload().setMapPadding(dimensionType, newValue);
    }

    /**
     * @param dimensionType dimension type
     * @return the map padding for this dimension
     */
    @Override
    public int getMapPadding(DimensionType dimensionType) {
        // Reads the padding stored in the payload for that dimension, in pixels.
        return getPayload().getMapPadding(dimensionType);
    }

    /**
     * @param paddingsMap map paddings by dimension type
     * @return the updated payload
     */
    @Override
    public Paylod setMapPaddings(Map<DimensionType, Integer> paddingsMap) {
        return (Paylod) getPayload().setMapPaddings(paddingsMap);
    }

    /**
     * Narrows the inherited state payload to Paylod by an unchecked cast.
     */
    @Override
    public Paylod getStatePayload() {
        return super.getStatePayload();
    }
}
