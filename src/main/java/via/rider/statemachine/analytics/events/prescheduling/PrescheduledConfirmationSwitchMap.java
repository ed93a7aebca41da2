/*
 * Holds two tables indexed by PrescheduledConfirmationType ordinal, each sized to the enum's
 * constant count and filled when the class loads. In both, RESERVED maps to 1 and every other
 * constant reads as the default 0.
 */
package via.rider.statemachine.analytics.events.prescheduling;

import via.rider.frontend.entity.ride.PrescheduledConfirmationType;

public final class PrescheduledConfirmationSwitchMap {
    public static final int[] $SwitchMap$via$rider$frontend$entity$ride$PrescheduledConfirmationType = new int[PrescheduledConfirmationType.values().length];
    /**
     * Final but assigned in the static block, after the first table has been filled.
     */
    public static final int[] $SwitchMap$via$rider$frontend$entity$ride$PrescheduledConfirmationType$;

    static {
        PrescheduledConfirmationType type = PrescheduledConfirmationType.RESERVED;
        $SwitchMap$via$rider$frontend$entity$ride$PrescheduledConfirmationType[type.ordinal()] = 1;
        $SwitchMap$via$rider$frontend$entity$ride$PrescheduledConfirmationType$ = new int[PrescheduledConfirmationType.values().length];
        $SwitchMap$via$rider$frontend$entity$ride$PrescheduledConfirmationType$[type.ordinal()] = 1;
    }
}
