package via.rider.infra;

import android.content.Context;

/**
 * A part of the infrastructure that ViaInfra starts with the application context.
 */
public interface InfraModule {
    /**
     * Receives the context ViaInfra stored, which is the application context when one exists.
     */
    void start(Context context);
}
