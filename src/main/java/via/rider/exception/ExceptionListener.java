package via.rider.exception;

import android.util.Log;

import via.rider.infra.exception.ExceptionHandlerWrapper;

/**
 * The app's listener on ExceptionHandlerWrapper: writes every reported message and exception to
 * the device log.
 */
public class ExceptionListener implements ExceptionHandlerWrapper.ExceptionHandlerListener {

    private static final String TAG = "ExceptionListener";

    @Override
    public void onLogMessage(String message) {
        // Plain messages go at info level, and exceptions below go at error level.
        Log.i(TAG, message);
    }

    @Override
    public void onLogException(Throwable throwable) {
        // The stack trace is attached; nothing is rethrown.
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
