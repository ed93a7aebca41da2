package lib.shared.radar.sdk.api;

/**
 * The logger handed to the Radar SDK when it is created.
 */
public interface SdkLogger {
}
