/*
 * Holds the lookup tables that turn ProposalZoomType, MarkerType and RideSupplier constants into
 * int case numbers by ordinal. All five are filled once in the static block. For ProposalZoomType,
 * ORIGIN_PICKUP gives 1 and ORIGIN_DESTINATION gives 2. Constants that are not listed read 0 in
 * every table.
 */
package via.rider.viewmodel;

import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.model.MarkerType;
import via.rider.model.ProposalZoomType;

/**
 * auto generated.
 */
public final class ProposalZoomMarkerSwitchMap {
    /**
     * This is the only table created in its declaration. The rest are created in the static block
     * before they are filled.
     */
    public static final int[] $SwitchMap$via$rider$model$ProposalZoomType = new int[ProposalZoomType.values().length];
    public static final int[] $SwitchMap$via$rider$model$MarkerType;
    public static final int[] $SwitchMap$via$rider$model$MarkerType$;
    public static final int[] $SwitchMap$via$rider$model$MarkerType$$;
    public static final int[] $SwitchMap$via$rider$frontend$entity$ride$RideSupplier;

    static {
        $SwitchMap$via$rider$model$ProposalZoomType[ProposalZoomType.ORIGIN_PICKUP.ordinal()] = 1;
        $SwitchMap$via$rider$model$ProposalZoomType[ProposalZoomType.ORIGIN_DESTINATION.ordinal()] = 2;
        $SwitchMap$via$rider$model$MarkerType = new int[MarkerType.values().length];
        MarkerType origin = MarkerType.ORIGIN_MARKER;
        // The first two MarkerType tables number origin, destination, pickup and dropoff as 1 to
        // 4.
        $SwitchMap$via$rider$model$MarkerType[origin.ordinal()] = 1;
        MarkerType destination = MarkerType.DESTINATION_MARKER;
        $SwitchMap$via$rider$model$MarkerType[destination.ordinal()] = 2;
        MarkerType pickup = MarkerType.PICKUP_MARKER;
        $SwitchMap$via$rider$model$MarkerType[pickup.ordinal()] = 3;
        MarkerType dropoff = MarkerType.DROPOFF_MARKER;
        $SwitchMap$via$rider$model$MarkerType[dropoff.ordinal()] = 4;
        $SwitchMap$via$rider$model$MarkerType$ = new int[MarkerType.values().length];
        $SwitchMap$via$rider$model$MarkerType$[origin.ordinal()] = 1;
        $SwitchMap$via$rider$model$MarkerType$[destination.ordinal()] = 2;
        $SwitchMap$via$rider$model$MarkerType$[pickup.ordinal()] = 3;
        $SwitchMap$via$rider$model$MarkerType$[dropoff.ordinal()] = 4;
        $SwitchMap$via$rider$model$MarkerType$$ = new int[MarkerType.values().length];
        // This table uses a different order, pickup, dropoff, origin, destination. PICKUP_MARKER
        // therefore reads 3 in the first two MarkerType tables but 1 here, so each table matches
        // only the switch built on it.
        $SwitchMap$via$rider$model$MarkerType$$[pickup.ordinal()] = 1;
        $SwitchMap$via$rider$model$MarkerType$$[dropoff.ordinal()] = 2;
        $SwitchMap$via$rider$model$MarkerType$$[origin.ordinal()] = 3;
        $SwitchMap$via$rider$model$MarkerType$$[destination.ordinal()] = 4;
        $SwitchMap$via$rider$frontend$entity$ride$RideSupplier = new int[RideSupplier.values().length];
        // SHARED_TAXI gives 1 and PUBLIC_TRANSPORT gives 2. Other suppliers, such as VIA, read 0.
        $SwitchMap$via$rider$frontend$entity$ride$RideSupplier[RideSupplier.SHARED_TAXI.ordinal()] = 1;
        $SwitchMap$via$rider$frontend$entity$ride$RideSupplier[RideSupplier.PUBLIC_TRANSPORT.ordinal()] = 2;
    }
}
