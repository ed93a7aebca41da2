/*
 * Base for every proposal step of the rider trip state machine. Marker, padding and zoom reads
 * delegate to the state's payload, and the marker and padding mutators return the payload's
 * updated result cast to the payload type. validatePayloadContent requires origin and destination
 * coordinates and addresses plus a positive passenger count, and throws
 * IllegalStatePayloadException naming the first value that fails. Subclasses override only timer,
 * geodesic-line and progress visibility defaults to describe their step.
 */
package via.rider.statemachine.states.proposal;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import via.rider.model.MarkerType;
import via.rider.model.ProposalZoomType;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.interfaces.MarkersStateInterface;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.exceptions.IllegalStatePayloadException;

public abstract class ProposalState<ChildOfProposalStatePayload extends ProposalStatePayload>
extends BaseRiderTripState<ChildOfProposalStatePayload>
		implements MarkersStateInterface<ChildOfProposalStatePayload> {

    /**
     * Any count of zero or less fails, negative values included. Subclasses may override this to
     * relax or tighten the rule.
     */
    @JsonIgnore
    protected boolean validatePassengersCount(ChildOfProposalStatePayload payload) {
        return payload.getCorePayload().getPassengersCount() > 0;
    }

    @JsonIgnore
    @Override
    public int getMapPadding(DimensionType type) {
		return getPayload().getMapPadding(type);
	}

	@JsonIgnore
    @Override
	public LatLng getMarker(MarkerType type){
	    // With ORIGIN_DESTINATION zoom the pickup marker is reported as absent, so a stored pickup
	    // position returns null here. Other types, or other zooms, read straight from the payload.
	    if ( ProposalZoomType.ORIGIN_DESTINATION.equals(getZoomType()) && MarkerType.PICKUP_MARKER.equals(type) ){
            return null;
        }

		return getPayload().getMarker(type);
	}

	@Override
	public Map<MarkerType, LatLng> getMarkers(){
		// Unlike getMarker, this returns the payload's full map with no zoom-based filtering.
		return getPayload().getMarkers();
	}

	/**
	 * Defaults are NONE, and subclasses that draw lines override these getters with SHOW or HIDE.
	 */
	@Override
	public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
		return CustomMapView.GeodesicLineAction.NONE;
	}

	@Override
	public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
		return CustomMapView.GeodesicLineAction.NONE;
	}

	@Override
	public Class getPayloadClassType() {
		// Always reports the base ProposalStatePayload class, whatever the type parameter is bound
		// to.
		return ProposalStatePayload.class;
	}

	@Override
	public ChildOfProposalStatePayload getPayload() {
		return super.getPayload();
	}

	@Override
	public ChildOfProposalStatePayload getStatePayload(){
		return super.getStatePayload();
	}

	/**
	 * The default timer action is STOP, and list and detail subclasses switch it to START or NONE.
	 */
	public ProposalViewNew.ProposalTimerAction getProposalTimerAction(){
        return ProposalViewNew.ProposalTimerAction.STOP;
    }

	@JsonIgnore
	public ProposalZoomType getZoomType(){
		return getPayload().getProposalZoomType();
	}


	@Override
	protected void validatePayloadContent(ChildOfProposalStatePayload payload) throws IllegalStatePayloadException {
        // Checks run in a fixed order and stop at the first failure. Passenger count is checked
        // last, so a payload missing its origin coordinates reports only that value.
        final CorePayload core = payload.getCorePayload();

        String failure = null;
        if (null == core.getOriginLatLng()){
            failure = "getOriginLatLng cannot be null";
        }else if (null == core.getDestinationLatLng()){
            failure = "getDestinationLatLng cannot be null";
        }else if (null == core.getOriginAddress()){
            failure = "getOriginAddress cannot be null";
        }else if (null == core.getDestinationAddress()){
            failure = "getDestinationAddress cannot be null";
        }else if (!this.validatePassengersCount(payload)){
            failure = "getPassengersCount cannot be 0";
        }

        // No exception is thrown when every check passes, and the state's class and payload go
        // into the exception.
        if (null != failure) {
            throw new IllegalStatePayloadException(this.getClass(), payload, failure);
        }
	}

	public int getProposalsProgressVisibility(){
	    return View.VISIBLE;
    }

    public int getProposalsProgressContainerVisibility(){
        return View.VISIBLE;
    }
    /**
     * The marker progress animation is hidden by default and shown only by the requesting states.
     */
    public int getMapMarkerProgressAnimationVisibility() {
        return View.GONE;
    }

	public int getVisibility() {
		return View.VISIBLE;
	}

	/**
	 * The marker and padding mutators return whatever the payload returns, cast without a check to
	 * this state's payload type.
	 */
	public ChildOfProposalStatePayload clearMarkers() {
        return (ChildOfProposalStatePayload) getPayload().clearMarkers();
    }

	public ChildOfProposalStatePayload removeMarker(MarkerType type){
		return (ChildOfProposalStatePayload) getPayload().removeMarker(type);
	}

    @JsonIgnore
    @Override
    public ChildOfProposalStatePayload setMapPadding(DimensionType paddingDimen, Integer paddingDimenRes){
        return (ChildOfProposalStatePayload) getPayload().setMapPadding(paddingDimen, paddingDimenRes);
    }

    @JsonIgnore
    @Override
    public ChildOfProposalStatePayload setMapPaddings(Map<DimensionType, Integer> paddingTypes){
        return (ChildOfProposalStatePayload) getPayload().setMapPaddings(paddingTypes);
    }

	@JsonIgnore
	@Override
	public ChildOfProposalStatePayload setMarker(MarkerType type, LatLng latLng){
		return (ChildOfProposalStatePayload) getPayload().setMarker(type, latLng);
	}
}
