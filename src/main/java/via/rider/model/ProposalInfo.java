/*
 * Immutable value: the constructor sets each field once and the getters return them as given.
 * Nothing checks for null or a valid passenger count.
 */
package via.rider.model;

import via.rider.frontend.entity.location.EnteredLocation;

/**
 * What a proposals request asks for: origin, destination, passenger count and the two addresses
 * shown to the rider.
 */
public class ProposalInfo {

    private final EnteredLocation origin;
    private final EnteredLocation destination;
    /**
     * Passed through unchecked, so zero or a negative count reaches callers as is.
     */
    private final int passengers;
    /**
     * Display text only. It is kept apart from origin and destination, and nothing here checks
     * that the two agree.
     */
    private final String originAddress;
    private final String destinationAddress;

    public ProposalInfo(EnteredLocation origin, EnteredLocation destination, int passengers,
                        String originAddress, String destinationAddress) {
        this.origin = origin;
        this.destination = destination;
        this.passengers = passengers;
        this.originAddress = originAddress;
        this.destinationAddress = destinationAddress;
    }

    public EnteredLocation getOrigin() {
        return origin;
    }

    public EnteredLocation getDestination() {
        return destination;
    }

    public int getPassengers() {
        return passengers;
    }

    public String getOriginAddress() {
        return originAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }
}
