/*
 * Describes a successful signup rider-info step, recording the possibly null flow type and the
 * entry point's value as the access screen.
 */
package via.rider.analytics.logs.authentication

import via.rider.tracking.BaseAnalyticsLog

class SignupRiderInfoSuccessAnalyticsLog(flowType: String?, entryPoint: LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint): BaseAnalyticsLog() {
    override fun getName(): String = "signup_rider_info_success"

    init {
        parameters.put("flow_type", flowType)
        parameters.put("access_from_screen", entryPoint.value)
    }
}
