/*
 * Supplies fixed settings for the state machine's error analytics: the package name given at
 * construction, mParticle's Other event type as a string, a stack trace length limit of 1500 and
 * the event name android_statemachine_error.
 */
package via.rider.statemachine.analytics;

import com.mparticle.MParticle;

import via.statemachine.analytics.IStateMachineErrorAnalyticsLogConfig;

public class ErrorAnalyticsLogConfig implements IStateMachineErrorAnalyticsLogConfig {

    String appPackageName;

    public ErrorAnalyticsLogConfig(String packageName) {
        appPackageName = packageName;
    }


    @Override public String getAppPackageName() {
        return appPackageName;
    }

    @Override public String getType() {

        return MParticle.EventType.Other.toString();
    }

    @Override public int getMaxStackTraceLength() {
        return 1500;
    }

    @Override public String getName() {
        return "android_statemachine_error";
    }
}
