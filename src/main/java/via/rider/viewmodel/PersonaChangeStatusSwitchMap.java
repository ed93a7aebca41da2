/*
 * Maps PaymentViewPayload.PersonaChangeStatus ordinals to switch case numbers: PENDING gives 1 and
 * SUCCESS gives 2. Every other status stays at the default of 0.
 */
package via.rider.viewmodel;

import via.rider.statemachine.payload.PaymentViewPayload;

/**
 * auto generated.
 */
public final class PersonaChangeStatusSwitchMap {
    public static final int[] $SwitchMap$via$rider$statemachine$payload$PaymentViewPayload$PersonaChangeStatus = new int[PaymentViewPayload.PersonaChangeStatus.values().length];

    static {
        $SwitchMap$via$rider$statemachine$payload$PaymentViewPayload$PersonaChangeStatus[PaymentViewPayload.PersonaChangeStatus.PENDING.ordinal()] = 1;
        $SwitchMap$via$rider$statemachine$payload$PaymentViewPayload$PersonaChangeStatus[PaymentViewPayload.PersonaChangeStatus.SUCCESS.ordinal()] = 2;
    }
}
