/*
 * Parameterless analytics event for a click on the scan-credit-card action, using the base default
 * type Other.
 */
package via.rider.tracking.events;

import via.rider.tracking.BaseAnalyticsLog;

public class ScanCreditCardClickLog extends BaseAnalyticsLog {

    @Override
    public String getName() {
        return "scan_credit_card_click";
    }
}
