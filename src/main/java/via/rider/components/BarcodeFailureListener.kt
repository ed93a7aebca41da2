/*
 * Logs barcode processing failures through BarcodeAnalyzer's logger, using one shared object.
 */
package via.rider.components

import com.google.android.gms.tasks.OnFailureListener

internal object BarcodeFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        BarcodeAnalyzer.logger.error("Unable to process QR code", e)
    }
}
