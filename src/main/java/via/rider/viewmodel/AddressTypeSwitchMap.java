/*
 * Holds five lookup tables that turn an AddressType into a small case number for an int switch,
 * built once when the class loads. Each table is sized to the number of AddressType constants and
 * indexed by ordinal. In every table PICKUP reads 1 and DROPOFF reads 2. Any other constant keeps
 * the int default of 0, which matches no case.
 */
package via.rider.viewmodel;

import via.rider.model.AddressType;

/**
 * auto generated.
 */
public final class AddressTypeSwitchMap {
    /**
     * Created in its declaration, so it exists before the static block fills it. Its length
     * follows AddressType.values(), so it grows if constants are added.
     */
    public static final int[] $SwitchMap$via$rider$model$AddressType = new int[AddressType.values().length];
    public static final int[] $SwitchMap$via$rider$model$AddressType$;
    public static final int[] $SwitchMap$via$rider$model$AddressType$$;
    public static final int[] $SwitchMap$via$rider$model$AddressType$$$;
    public static final int[] $SwitchMap$via$rider$model$AddressType$$$$;

    static {
        // The two constants are kept in locals so all five tables below use the same ordinals.
        AddressType pickup = AddressType.PICKUP;
        $SwitchMap$via$rider$model$AddressType[pickup.ordinal()] = 1;
        AddressType dropoff = AddressType.DROPOFF;
        $SwitchMap$via$rider$model$AddressType[dropoff.ordinal()] = 2;
        // The remaining tables are created inside the static block, and each gets the same 1 and 2
        // entries as the first.
        $SwitchMap$via$rider$model$AddressType$ = new int[AddressType.values().length];
        $SwitchMap$via$rider$model$AddressType$[pickup.ordinal()] = 1;
        $SwitchMap$via$rider$model$AddressType$[dropoff.ordinal()] = 2;
        $SwitchMap$via$rider$model$AddressType$$ = new int[AddressType.values().length];
        $SwitchMap$via$rider$model$AddressType$$[pickup.ordinal()] = 1;
        $SwitchMap$via$rider$model$AddressType$$[dropoff.ordinal()] = 2;
        $SwitchMap$via$rider$model$AddressType$$$ = new int[AddressType.values().length];
        $SwitchMap$via$rider$model$AddressType$$$[pickup.ordinal()] = 1;
        $SwitchMap$via$rider$model$AddressType$$$[dropoff.ordinal()] = 2;
        $SwitchMap$via$rider$model$AddressType$$$$ = new int[AddressType.values().length];
        $SwitchMap$via$rider$model$AddressType$$$$[pickup.ordinal()] = 1;
        $SwitchMap$via$rider$model$AddressType$$$$[dropoff.ordinal()] = 2;
    }
}
