/*
 * Shared base for legal-document click events: subclasses pass an item string and inherit the
 * Navigation type and the terms_of_use_policy_click name, with the entry point's value reported as
 * source.
 */
package via.rider.analytics.logs.agreements;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public abstract class BaseLegalAgreementsAnalyticsLog extends BaseAnalyticsLog {

    public enum EntryPoint {
        SignUp("sign_up"),
        SupportCenter("support_center");

        private final String value;

        EntryPoint(String value) {
            this.value = value;
        }
    }

    /**
     * Package-private, so only classes in this package can extend it.
     */
    BaseLegalAgreementsAnalyticsLog(String item, EntryPoint entryPoint) {
        getParameters().put("item", item);
        getParameters().put("source", entryPoint.value);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "terms_of_use_policy_click";
    }
}
