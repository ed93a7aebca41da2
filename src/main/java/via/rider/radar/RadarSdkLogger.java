/*
 * Implements the SDK's SdkLogger interface, and its constructor takes the app's ViaLogger.
 */
package via.rider.radar;

import lib.shared.radar.sdk.api.SdkLogger;

import via.rider.infra.logging.ViaLogger;

public class RadarSdkLogger implements SdkLogger {

    public RadarSdkLogger(final ViaLogger logger) {
    }
}
