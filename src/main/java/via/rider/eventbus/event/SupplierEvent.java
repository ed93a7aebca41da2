/*
 * Wraps one RideSupplier, which getSupplier returns exactly as it was passed, including null.
 */
package via.rider.eventbus.event;

import via.rider.frontend.entity.ride.RideSupplier;

public class SupplierEvent {
    private RideSupplier supplier;

    public SupplierEvent(RideSupplier supplier) {
        this.supplier = supplier;
    }

    public RideSupplier getSupplier() {
        return supplier;
    }
}
