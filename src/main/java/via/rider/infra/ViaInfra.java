package via.rider.infra;

import android.content.Context;

/**
 * Entry point of the infrastructure: keeps the application context and starts modules.
 */
public class ViaInfra {

    /**
     * Static and set only by start. Holding the application context keeps an Activity from being
     * held alive by this field.
     */
    private static Context sContext;

    /**
     * Keeps the application context and starts the module with it.
     */
    public static void start(Context context, InfraModule module) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Runs after sContext is set, so the module can already call getContext.
        module.start(sContext);
    }

    /**
     * The application context; null until start has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
