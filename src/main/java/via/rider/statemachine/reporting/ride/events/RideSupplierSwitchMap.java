/*
 * Holds a table indexed by RideSupplier ordinal: VIA maps to 1, SHARED_TAXI to 2, FLEX to 3,
 * VIA_EXPRESS to 4, and every other supplier reads as the default 0.
 */
package via.rider.statemachine.reporting.ride.events;

import via.rider.frontend.entity.ride.RideSupplier;

public final class RideSupplierSwitchMap {
    /**
     * Sized from values() at class load, so every RideSupplier ordinal is a valid index.
     */
    public static final int[] $SwitchMap$via$rider$frontend$entity$ride$RideSupplier = new int[RideSupplier.values().length];

    static {
        $SwitchMap$via$rider$frontend$entity$ride$RideSupplier[RideSupplier.VIA.ordinal()] = 1;
        $SwitchMap$via$rider$frontend$entity$ride$RideSupplier[RideSupplier.SHARED_TAXI.ordinal()] = 2;
        $SwitchMap$via$rider$frontend$entity$ride$RideSupplier[RideSupplier.FLEX.ordinal()] = 3;
        $SwitchMap$via$rider$frontend$entity$ride$RideSupplier[RideSupplier.VIA_EXPRESS.ordinal()] = 4;
    }
}
