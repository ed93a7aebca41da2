/*
 * Holds a table indexed by AnnouncementButtonAction ordinal, sized from values() when the class
 * loads: OPEN_SUBSCRIPTION_FORM maps to 1, OPEN_PURCHASE_CREDIT to 2, and any other action reads
 * as 0.
 */
package via.rider.statemachine.analytics.proposal;

import via.rider.infra.entity.announcement.AnnouncementButtonAction;

public final class AnnouncementButtonActionSwitchMap {
    public static final int[] $SwitchMap$via$rider$infra$entity$announcement$AnnouncementButtonAction = new int[AnnouncementButtonAction.values().length];

    static {
        $SwitchMap$via$rider$infra$entity$announcement$AnnouncementButtonAction[AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM.ordinal()] = 1;
        $SwitchMap$via$rider$infra$entity$announcement$AnnouncementButtonAction[AnnouncementButtonAction.OPEN_PURCHASE_CREDIT.ordinal()] = 2;
    }
}
