/*
 * Adapts the state machine's ILogger interface to ViaLogger, ignoring each tag so every message is
 * logged under this adapter's logger.
 */
package via.rider.util;

import via.rider.infra.logging.ViaLogger;
import via.statemachine.logging.ILogger;

public class LoggerAdapter implements ILogger {

    /**
     * All levels share this one logger, so log output names LoggerAdapter instead of the caller's
     * tag.
     */
    private final ViaLogger logger = ViaLogger.getLogger(LoggerAdapter.class);

    @Override
    public void d(String tag, String message) {
        logger.debug(message);
    }

    @Override
    public void e(String tag, String message) {
        logger.error(message);
    }

    @Override
    public void i(String tag, String message) {
        logger.info(message);
    }

    @Override
    public void w(String tag, String message) {
        logger.warning(message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        logger.warning(message);
    }
}
