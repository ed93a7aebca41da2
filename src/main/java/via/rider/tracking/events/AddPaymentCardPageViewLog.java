/*
 * Records a view of the add-payment-card details page, with Yes/No values for zip code enforcement
 * and login state, using the base default event type.
 */
package via.rider.tracking.events;

import via.rider.tracking.BaseAnalyticsLog;

public class AddPaymentCardPageViewLog extends BaseAnalyticsLog {

    public AddPaymentCardPageViewLog(boolean isZipCodeEnforced, boolean isUserLoggedIn) {
        getParameters().put("zip_code_enforce", isZipCodeEnforced ? "Yes" : "No");
        getParameters().put("is_logged_in", isUserLoggedIn ? "Yes" : "No");
    }

    @Override
    public String getName() {
        return "addPaymentCardPageView_details";
    }
}
