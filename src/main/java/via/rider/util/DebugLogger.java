/*
 * Writes breadcrumb messages about the proposal spinner, proposal requests, drop-off selection,
 * passenger count updates, pickup resets and the proposal origin. Each message goes to the
 * application's exception handler through logMessage. Each message has a fixed prefix followed by
 * the given details.
 */
package via.rider.util;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.io.StringWriter;

import via.rider.ViaRiderApplication;

public class DebugLogger {

    public static void logShowProposalSpinner(String reason) {
        ViaRiderApplication.getInstance2().getExceptionHandler().logMessage(String.format("showProposalSpinner: %s", reason));
    }

    public static void logRequestProposal(String reason) {
        ViaRiderApplication.getInstance2().getExceptionHandler().logMessage(String.format("requestProposal: %s", reason));
    }

    public static void logSetDropoff(String poiName, boolean isAirport) {
        ViaRiderApplication.getInstance2().getExceptionHandler().logMessage(String.format("setDropoff: %s (isAirport: %s)", poiName, isAirport));
    }

    public static void logOnUpdatePassengersCount() {
        ViaRiderApplication.getInstance2().getExceptionHandler().logMessage("onUpdatePassengersCountPostBooking:");
    }

    /**
     * Each frame is written on its own line as class.method(file:line). The first frames are
     * getStackTrace and this method itself, followed by the callers that led to the pickup reset.
     * Any Throwable raised while building the trace is reported through logException instead.
     */
    public static void logResetPickupStackTrace() {
        try {
            StringWriter sb = new StringWriter();
            for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
                sb.append("\n").append(ste.getClassName()).append(".").append(ste.getMethodName()).append("(").append(ste.getFileName()).append(":").append(String.valueOf(ste.getLineNumber())).append(")");
            }
            ViaRiderApplication.getInstance2().getExceptionHandler().logMessage("resetPickup stacktrace:\n" + sb.toString());
        } catch (Throwable e) {
            ViaRiderApplication.getInstance2().getExceptionHandler().logException(e);
        }
    }

    /**
     * A null origin is accepted and is formatted by String.format as the text null.
     */
    public static void logRequestProposalOrigin(@Nullable LatLng origin) {
        ViaRiderApplication.getInstance2().getExceptionHandler().logMessage(String.format("requestProposalOriginState: %s", origin));
    }
}
