package via.rider.exception;

import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;

/**
 * The app's listener on the exception handler: keeps the reported messages as breadcrumbs and
 * the reported exceptions as non-fatal errors in the app log.
 */
public class ExceptionListener implements ExceptionHandlerWrapper.ExceptionHandlerListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ExceptionListener.class);

    @Override
    public void onLogMessage(String message) {
        LOGGER.debug("breadcrumb: " + message);
    }

    @Override
    public void onLogException(Throwable throwable) {
        LOGGER.error("non-fatal", throwable);
    }
}
