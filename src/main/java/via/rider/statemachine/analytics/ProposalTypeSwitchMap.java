/*
 * Holds a table indexed by ProposalType ordinal: IMMEDIATE maps to 1, PENDING to 2, and any other
 * constant reads as the default 0.
 */
package via.rider.statemachine.analytics;

import via.rider.frontend.entity.ride.ProposalType;

public final class ProposalTypeSwitchMap {
    public static final int[] $SwitchMap$via$rider$frontend$entity$ride$ProposalType = new int[ProposalType.values().length];

    static {
        $SwitchMap$via$rider$frontend$entity$ride$ProposalType[ProposalType.IMMEDIATE.ordinal()] = 1;
        $SwitchMap$via$rider$frontend$entity$ride$ProposalType[ProposalType.PENDING.ordinal()] = 2;
    }
}
