package via.rider.infra.logging;

import android.content.Context;

import via.rider.infra.InfraModule;

/**
 * Starts logging: every logger got after start is an instance of the given logger class, with
 * the tag prefix in front of the class name.
 */
public class ViaLoggingModule implements InfraModule {

    private final Class<? extends ViaLogger> mLoggerClass;
    private final String mTagPrefix;

    public ViaLoggingModule(Class<? extends ViaLogger> loggerClass, String tagPrefix) {
        mLoggerClass = loggerClass;
        mTagPrefix = tagPrefix;
    }

    @Override
    public void start(Context context) {
        // Only loggers created after this call get the class and prefix; static loggers created
        // earlier keep the defaults.
        ViaLogger.configure(context, mLoggerClass, mTagPrefix);
    }
}
