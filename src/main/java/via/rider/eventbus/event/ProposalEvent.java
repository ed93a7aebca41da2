/*
 * A snapshot of one ride proposal with its trip, vehicle, pricing and identification details, all
 * set once in the constructor. There are no setters, so an instance does not change after it is
 * built, and readers get each value through a getter.
 */
package via.rider.eventbus.event;

import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideSupplier;

public class ProposalEvent {
    /**
     * proposalId is a boxed Long, so it may be null, and a caller that unboxes it would then
     * throw.
     */
    private Long proposalId;
    private ProposalType proposalType;

    private RideSupplier supplier;
    private String pickupAddress;
    private String dropoffAddress;
    private String pickupTime;
    private boolean express;
    private String vehicleName;
    private String vehicleType;
    private String currency;
    private boolean shared;
    private final String token;
    private final String reference;

    /**
     * The argument order differs from the field order: supplier comes before proposalType. Several
     * parameters in a row share a type (pickupAddress, dropoffAddress and pickupTime; vehicleName,
     * vehicleType and currency; token and reference), so a swapped argument still compiles and
     * quietly lands in the wrong field.
     */
    public ProposalEvent(Long proposalId, RideSupplier supplier, ProposalType proposalType, String pickupAddress, String dropoffAddress, String pickupTime, boolean express, String vehicleName,
                         String vehicleType, String currency, boolean shared, String token, String reference) {
        this.proposalId = proposalId;
        this.proposalType = proposalType;
        this.supplier = supplier;
        this.pickupAddress = pickupAddress;
        this.dropoffAddress = dropoffAddress;
        this.pickupTime = pickupTime;
        this.express = express;
        this.vehicleName = vehicleName;
        this.vehicleType = vehicleType;
        this.currency = currency;
        this.shared = shared;
        this.token = token;
        this.reference = reference;

    }

    public String getCurrency() {
        return currency;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public boolean isShared() {
        return shared;
    }

    public String getToken() {
        return token;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public Long getProposalId() {
        return proposalId;
    }

    public ProposalType getProposalType() {
        return proposalType;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public RideSupplier getSupplier() {
        return supplier;
    }

    public boolean isExpress() {
        return express;
    }

    public String getReference() {
        return reference;
    }
}
