/*
 * Scans camera frames for QR and Aztec codes and reports each decoded value to a listener. CameraX
 * hands each frame to analyze, which wraps it with its rotation as an ML Kit input image and runs
 * the shared scanner asynchronously. Results arrive through the task's success listener, failures
 * go to BarcodeFailureListener, and the frame is closed once the task completes.
 */
package via.rider.components

import android.annotation.SuppressLint
import android.util.Base64
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import via.rider.infra.logging.ViaLogger

class BarcodeAnalyzer(private val listener: BarcodeListener) : ImageAnalysis.Analyzer {
    interface BarcodeListener {
        /**
         * Called when a barcode is scanned.
         *
         * @param result The raw value of the barcode, or its raw bytes
         *               encoded as Base64 when there is no raw value.
         */
        fun onBarcodeScanned(result: String)
    }

    /**
     * Only these two formats are decoded; other symbologies in view are ignored.
     */
    private var options: BarcodeScannerOptions = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(
            Barcode.FORMAT_QR_CODE,
            Barcode.FORMAT_AZTEC
        )
        .build()
    private val scanner: BarcodeScanner = BarcodeScanning.getClient(options)

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage != null) {
            // Passing the rotation lets ML Kit decode codes held sideways relative to the sensor.
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            scanner.process(image)
                .addOnSuccessListener { scanResults: List<Barcode> ->
                    for (scanResult in scanResults) {
                        // Every barcode found in one frame is reported, so one frame can call the
                        // listener several times.
                        val result = scanResult.rawValue ?: Base64.encodeToString(scanResult.rawBytes, Base64.DEFAULT)
                        listener.onBarcodeScanned(result ?: "")
                    }
                }
                .addOnFailureListener(BarcodeFailureListener)
                .addOnCompleteListener { imageProxy.close() }
        }
    }

    companion object {
        internal val logger = ViaLogger.getLogger(BarcodeAnalyzer::class.java)
    }
}
