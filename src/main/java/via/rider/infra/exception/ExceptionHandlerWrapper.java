package via.rider.infra.exception;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import via.rider.infra.logging.ViaLogger;

/**
 * One place for the app to report non-fatal exceptions and breadcrumb messages; passes them to
 * the log and to every registered listener (the app's crash reporting).
 */
public class ExceptionHandlerWrapper {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ExceptionHandlerWrapper.class);
    private static ExceptionHandlerWrapper sInstance;

    /**
     * Hears every reported message and exception.
     */
    public interface ExceptionHandlerListener {
        void onLogMessage(String message);

        void onLogException(Throwable throwable);
    }

    private final List<ExceptionHandlerListener> mListeners = new CopyOnWriteArrayList<>();

    private ExceptionHandlerWrapper() {
    }

    public static synchronized ExceptionHandlerWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new ExceptionHandlerWrapper();
        }
        return sInstance;
    }

    public void addListener(ExceptionHandlerListener listener) {
        mListeners.add(listener);
    }

    /**
     * Called once at application start; reports made before it still reach the log and the
     * listeners.
     */
    public void initHandler(Context context) {
        LOGGER.debug("exception handler initialized for " + context.getPackageName());
    }

    public void logMessage(String message) {
        LOGGER.info(message);
        for (ExceptionHandlerListener listener : mListeners) {
            listener.onLogMessage(message);
        }
    }

    /**
     * A message with a priority and a tag, reported as "tag: message".
     */
    public void logMessage(int priority, String tag, String message) {
        logMessage(tag + ": " + message);
    }

    /**
     * Tags later reports with the signed-in user; only logged here.
     */
    public void setUserId(String userId) {
        LOGGER.debug("user id: " + userId);
    }

    public void setUserData(String key, Object value) {
        LOGGER.debug("user data: " + key + " = " + value);
    }

    public void logException(Throwable throwable) {
        LOGGER.error("logException", throwable);
        for (ExceptionHandlerListener listener : mListeners) {
            listener.onLogException(throwable);
        }
    }
}
