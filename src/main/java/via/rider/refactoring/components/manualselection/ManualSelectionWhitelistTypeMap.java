/*
 * Builds four lookup tables that turn the ordinal of a ManualSelectionWhitelistType constant into
 * a small case number for switch statements. Each array has values().length entries, so indexing
 * by any constant's ordinal stays in bounds. Entries the static block does not set read as 0.
 */
package via.rider.refactoring.components.manualselection;

import via.rider.frontend.entity.location.ManualSelectionWhitelistType;

/**
 * Ordinal lookup tables used by switches over {@link ManualSelectionWhitelistType}.
 */
public final class ManualSelectionWhitelistTypeMap {
    /**
     * In this table PICKUP maps to 1 and DROPOFF to 2. Any other constant reads 0, so a switch
     * over this table falls through to its default branch for it.
     */
    public static final int[] $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType = new int[ManualSelectionWhitelistType.values().length];
    public static final int[] $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$;
    public static final int[] $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$$;
    public static final int[] $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$$$;

    static {
        ManualSelectionWhitelistType pickup = ManualSelectionWhitelistType.PICKUP;
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType[pickup.ordinal()] = 1;
        ManualSelectionWhitelistType dropoff = ManualSelectionWhitelistType.DROPOFF;
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType[dropoff.ordinal()] = 2;
        // The three later tables are final but assigned inside the static block, so each must be
        // given exactly once there. The second and third repeat the first table's numbering.
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$ = new int[ManualSelectionWhitelistType.values().length];
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$[pickup.ordinal()] = 1;
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$[dropoff.ordinal()] = 2;
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$$ = new int[ManualSelectionWhitelistType.values().length];
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$$[pickup.ordinal()] = 1;
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$$[dropoff.ordinal()] = 2;
        // This table maps the types in reverse order.
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$$$ = new int[ManualSelectionWhitelistType.values().length];
        // For example, this table reads 1 for DROPOFF and 2 for PICKUP, the opposite of the other
        // three tables.
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$$$[dropoff.ordinal()] = 1;
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType$$$[pickup.ordinal()] = 2;
    }
}
