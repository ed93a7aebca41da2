package via.rider.infra.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger of one class. Writes to logcat; the logger class chosen by ViaLoggingModule may also keep
 * the lines elsewhere (FileLogger writes them to the logs folder).
 */
public class ViaLogger {

    /**
     * getLogger reads these statics; loggers made before configure keep the plain class and an
     * empty prefix.
     */
    private static Class<? extends ViaLogger> sLoggerClass = ViaLogger.class;
    private static String sTagPrefix = "";
    private static Context sContext;

    private String mTag;

    public ViaLogger() {
    }

    static void configure(Context context, Class<? extends ViaLogger> loggerClass, String tagPrefix) {
        sContext = context;
        sLoggerClass = loggerClass != null ? loggerClass : ViaLogger.class;
        sTagPrefix = tagPrefix != null ? tagPrefix : "";
    }

    /**
     * A logger of the configured class, tagged with the prefix and the class's simple name.
     */
    public static ViaLogger getLogger(Class<?> cls) {
        ViaLogger logger;
        try {
            // The class needs a public no-argument constructor; if it can't be built, a plain
            // ViaLogger is used so logging still works.
            logger = sLoggerClass.newInstance();
        } catch (Exception e) {
            logger = new ViaLogger();
        }
        // The tag is fixed here, e.g. prefix "R_" and class BaseRepository give
        // "R_BaseRepository".
        logger.mTag = sTagPrefix + cls.getSimpleName();
        return logger;
    }

    protected String getTag() {
        return mTag;
    }

    protected static Context getContext() {
        return sContext;
    }

    /**
     * Called with every line; the base logger keeps nothing beyond logcat.
     */
    protected void write(String level, String message, Throwable throwable) {
    }

    public void verbose(String message) {
        // String.valueOf turns a null message into "null", so logcat always gets a string.
        Log.v(mTag, String.valueOf(message));
        write("V", message, null);
    }

    public void debug(String message) {
        Log.d(mTag, String.valueOf(message));
        write("D", message, null);
    }

    public void info(String message) {
        Log.i(mTag, String.valueOf(message));
        write("I", message, null);
    }

    public void warning(String message) {
        Log.w(mTag, String.valueOf(message));
        write("W", message, null);
    }

    public void warning(String message, Throwable throwable) {
        Log.w(mTag, String.valueOf(message), throwable);
        write("W", message, throwable);
    }

    public void error(String message) {
        Log.e(mTag, String.valueOf(message));
        write("E", message, null);
    }

    public void error(String message, Throwable throwable) {
        Log.e(mTag, String.valueOf(message), throwable);
        write("E", message, throwable);
    }

    /**
     * Also appends every line to a daily file in the "logs" folder of the app's files dir, the
     * folder LogCompressor packs for support.
     */
    public static class FileLogger extends ViaLogger {

        private static final Object LOCK = new Object();

        @Override
        protected void write(String level, String message, Throwable throwable) {
            Context context = getContext();
            // Before configure there is no context, so lines then go to logcat only.
            if (context == null) {
                return;
            }
            Date now = new Date();
            File dir = new File(context.getFilesDir(), "logs");
            // One lock shared by all file loggers, so lines written from different threads don't
            // interleave in the file.
            synchronized (LOCK) {
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                // One file per local day, named yyyy-MM-dd.log; Locale.US keeps the digits Western
                // whatever the device language.
                File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
                // Opened in append mode and closed after each line, so each written line is
                // flushed before the next.
                try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
                    writer.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
                            + " " + level + "/" + getTag() + ": " + message);
                    if (throwable != null) {
                        throwable.printStackTrace(writer);
                    }
                } catch (IOException e) {
                    // Goes to logcat only; calling error() here would call write again.
                    Log.e(getTag(), "Can't write log file", e);
                }
            }
        }
    }
}
