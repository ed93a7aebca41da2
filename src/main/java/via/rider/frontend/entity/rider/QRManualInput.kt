/*
 * Enumerates three manual QR input settings; no values or behavior are attached to them.
 */
package via.rider.frontend.entity.rider

enum class QRManualInput {
    FIXED,
    CUSTOM,
    DISABLED
}
