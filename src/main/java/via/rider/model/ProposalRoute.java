package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A route line drawn on the proposal map as a list of segments, with the place and direction
 * (degrees) of the arrow at its end.
 */
public class ProposalRoute {

    private final List<List<LatLng>> segments;
    private final LatLng arrowPosition;
    /**
     * Stored as given; no normalization of the angle is done here.
     */
    private final double arrowRotation;

    /**
     * The segment list is kept as given, not copied.
     */
    public ProposalRoute(List<List<LatLng>> segments, LatLng arrowPosition, double arrowRotation) {
        this.segments = segments;
        this.arrowPosition = arrowPosition;
        this.arrowRotation = arrowRotation;
    }

    public List<List<LatLng>> getSegments() {
        return segments;
    }

    /**
     * Same list as getSegments.
     */
    public List<List<LatLng>> getLines() {
        return segments;
    }

    public LatLng getArrowPosition() {
        return arrowPosition;
    }

    public double getArrowRotation() {
        return arrowRotation;
    }
}
