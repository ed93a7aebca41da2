/*
 * Contract for states that own the map's markers, paddings and geodesic line actions. Getters read
 * current values. Mutators take a marker type or padding dimension and return a Payload, which the
 * implementing states take from their own payload. Most members are marked JsonIgnore so Jackson
 * skips them. The two geodesic getters are instead @Nullable and are not ignored.
 */
package via.rider.statemachine.states.interfaces;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import via.rider.model.MarkerType;
import via.rider.refactoring.components.CustomMapView;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.StateInterface;

public interface MarkersStateInterface<Payload> extends StateInterface<Payload> {

    @JsonIgnore
    Payload clearMarkers();

    @JsonIgnore
    int getMapPadding(DimensionType type);

    @JsonIgnore
    LatLng getMarker(MarkerType type);

    @JsonIgnore
    Map<MarkerType, LatLng> getMarkers();

    /**
     * May return null. The implementations shown return SHOW, HIDE or NONE.
     */
    @Nullable
    CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction();

    @Nullable
    CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction();

    @JsonIgnore
    Payload removeMarker(MarkerType type);

    @JsonIgnore
    Payload setMapPadding(DimensionType paddingDimen, Integer paddingDimenRes);

    @JsonIgnore
    Payload setMapPaddings(Map<DimensionType, Integer> paddingTypes);

    @JsonIgnore
    Payload setMarker(MarkerType type, LatLng latLng);
}
