/*
 * Legal-agreements click event fixed to the policy item, with the caller's entry point as source.
 */
package via.rider.analytics.logs.agreements;

public class PolicyTermsAnalyticsLog extends BaseLegalAgreementsAnalyticsLog {
    public PolicyTermsAnalyticsLog(EntryPoint entryPoint) {
        super("policy", entryPoint);
    }
}
