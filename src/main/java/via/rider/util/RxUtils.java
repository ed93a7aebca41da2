package via.rider.util;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import via.rider.infra.logging.ViaLogger;

public class RxUtils {

    public static <T> void logResult(ViaLogger logger, String log, String type, T t, Throwable error) {
        if (error != null) {
            // %1$S prints the log tag in upper case on errors; the debug line keeps its case.
            logger.error(String.format("%1$S: Getting %2$s resulted in an error", log, type), error);
        } else {
            logger.debug(String.format("%1$s: Getting %2$s was successful. element is %3$s", log, type, t));
        }
    }

    /**
     * Wraps the given single with a timeout and a default value.
     * @param single the single to wrap
     * @param defaultValue the default value
     * @param timeout the timeout
     * @param unit unit for timeout
     * @param <T> the single's return type
     */
    public static <T> Single<T> withTimeoutAndDefault(Single<T> single, @NonNull T defaultValue, long timeout, TimeUnit unit) {
        // On timeout or any error the single emits defaultValue instead of failing.
        return single
                .timeout(timeout, unit)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Single.just(defaultValue));
    }
}
