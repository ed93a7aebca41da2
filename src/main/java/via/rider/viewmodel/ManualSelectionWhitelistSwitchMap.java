/*
 * Maps each ManualSelectionWhitelistType ordinal to a case number: PICKUP gives 1 and DROPOFF
 * gives 2. Any other constant reads 0 and so falls through every case.
 */
package via.rider.viewmodel;

import via.rider.frontend.entity.location.ManualSelectionWhitelistType;

/**
 * auto generated.
 */
public final class ManualSelectionWhitelistSwitchMap {
    public static final int[] $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType = new int[ManualSelectionWhitelistType.values().length];

    static {
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType[ManualSelectionWhitelistType.PICKUP.ordinal()] = 1;
        $SwitchMap$via$rider$frontend$entity$location$ManualSelectionWhitelistType[ManualSelectionWhitelistType.DROPOFF.ordinal()] = 2;
    }
}
