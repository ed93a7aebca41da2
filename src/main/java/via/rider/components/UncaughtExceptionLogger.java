/*
 * Logs each uncaught exception with its thread name, then passes it on to the handler that was the
 * default when this object was created.
 */
package via.rider.components;

import via.rider.infra.logging.ViaLogger;

public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(UncaughtExceptionLogger.class);
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    public UncaughtExceptionLogger() {
         // Captured at construction, so creating this before installing it as the default keeps
         // the previous handler in the chain.
         defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // With a null thread or throwable, nothing is logged or forwarded.
        if (thread != null && throwable != null) {
            logger.error("UncaughtException in thread  " + thread.getName(), throwable);

            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
