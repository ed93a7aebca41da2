/*
 * A custom view that shows a back-camera preview, runs BarcodeAnalyzer over the frames and passes
 * the first scanned value to a registered listener. When the view becomes visible with camera
 * permission, it asks for the camera provider asynchronously and then, on the main thread, binds a
 * preview and an analysis use case to the hosting lifecycle. Analysis runs on a private
 * single-thread executor. Results reach onBarcodeScanned, which uses an atomic flag to deliver
 * once and then unbinds the camera. restartScanning resets the flag and the frame image and binds
 * again.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.ImageView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import hall.georgia.R
import io.reactivex.disposables.Disposable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import via.rider.infra.logging.ViaLogger
import via.rider.util.PermissionUtils

class QrBasicScanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BarcodeAnalyzer.BarcodeListener {

    /**
     * Receives the decoded value; while null, results are dropped without setting the flag, so a
     * later result can still be delivered.
     */
    private var scanListener: BarcodeAnalyzer.BarcodeListener? = null
    private var previewView: PreviewView? = null
    private var analysisExecutor: ExecutorService? = null
    private var torchView: View? = null
    private var camera: Camera? = null
    private var scanDisposable: Disposable? = null
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    /**
     * Set once the provider future resolves; unbinding before then does nothing.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    // Ensures only the first scanned result is delivered until scanning restarts
    private val resultDelivered = AtomicBoolean(false)

    init {
        View.inflate(context, R.layout.view_qr_basic_scan, this)
        logger.debug("init was called")
        previewView = findViewById(R.id.cameraPreview)
        val qrFrame = findViewById<ImageView>(R.id.qrFrame)
        // A single thread decodes frames one at a time, off the main thread.
        analysisExecutor = Executors.newSingleThreadExecutor()
        torchView = findViewById(R.id.torch)
        if (torchView != null) {
            setTorchEnabled(false)
            torchView?.bringToFront()
            // The tag holds the current icon resource, so a click turns the torch on unless it
            // already shows the enabled icon.
            torchView?.setOnClickListener { v -> setTorchEnabled(v.tag != R.drawable.ic_flash_enabled) }
        }
    }

    /**
     * Several results can arrive, from one frame or from frames still in flight; compareAndSet
     * lets only the first through until restartScanning clears the flag.
     */
    override fun onBarcodeScanned(result: String) {
        logger.debug("onQrScanned result: $result")
        scanListener?.let {
            if (resultDelivered.compareAndSet(false, true)) {
                logger.debug("onQrScanned result: $result")
                // The camera is unbound before the listener is notified, so no further frames are
                // analyzed while it reacts.
                unbindCamera(cameraProvider)
                it.onBarcodeScanned(result)
                setCameraEnabled(false)
            }
        }
    }

    private var cameraPermissionGranted = false
    private fun requestCameraProvider() {
        // The provider comes back as a future; its listener runs on the main executor because
        // binding to the lifecycle is done from the main thread.
        cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture?.let { future ->
            future.addListener({
                try {
                    cameraProvider = future.get()
                    // A failure to obtain the provider is only logged, leaving the camera unbound.
                    bindPreviewAndAnalysis(cameraProvider)
                } catch (e: ExecutionException) {
                    logger.error("Unable to get camera provider", e)
                } catch (e: InterruptedException) {
                    logger.error("Unable to get camera provider", e)
                }
            }, ContextCompat.getMainExecutor(context))
        }
    }

    private fun isCameraPermissionGranted(): Boolean {
        return PermissionUtils.hasPermissions(
            context,
            *PermissionUtils.CAMERA_PERMISSIONS
        )
    }

    private fun unbindCamera(cameraProvider: ProcessCameraProvider?) {
        cameraProvider?.unbindAll()
    }

    fun bindPreviewAndAnalysis(cameraProvider: ProcessCameraProvider?) {
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        // The same square size, taken from the scan container height, is requested for preview and
        // analysis; for example, a 300px height asks for 300×300, which CameraX treats as a target
        // it may adjust.
        val scanContainerHeight =
            resources.getDimension(R.dimen.scan_container_height).toInt()
        val preview = Preview.Builder()
            .setTargetResolution(
                Size(
                    scanContainerHeight,
                    scanContainerHeight
                )
            )
            .build()
        // Without the preview view, nothing is bound.
        val previewView = this.previewView ?: return
        preview.setSurfaceProvider(previewView.surfaceProvider)

        val analysis: ImageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(
                Size(
                    scanContainerHeight,
                    scanContainerHeight
                )
            )
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysisExecutor?.let {
            analysis.setAnalyzer(
                it,
                BarcodeAnalyzer(this)
            )
        }

        try {
            // Unbinding first clears use cases from an earlier bind, for example after
            // restartScanning, so the new pair can bind.
            unbindCamera(cameraProvider)
            // The context must be a LifecycleOwner such as an activity; otherwise the cast throws
            // and is caught below as a binding failure.
            camera = cameraProvider?.bindToLifecycle(
                context as LifecycleOwner,
                cameraSelector,
                preview,
                analysis
            )
            // The torch button is shown only when the bound camera has a flash unit.
            camera?.let {
                if (it.cameraInfo.hasFlashUnit()) {
                    findViewById<ImageView>(R.id.torch).visibility = VISIBLE
                } else {
                    findViewById<ImageView>(R.id.torch).visibility = GONE
                }
            }
        } catch (exc: Exception) {
            logger.error("Binding failed", exc)
        }
    }

    /**
     * Does nothing while no camera is bound; otherwise it switches the torch and keeps the icon,
     * tag and accessibility text in step.
     */
    fun setTorchEnabled(enabled: Boolean) {
        camera?.let {
            it.cameraControl.enableTorch(enabled)
            if (enabled) {
                findViewById<ImageView>(R.id.torch).setImageResource(R.drawable.ic_flash_enabled)
                findViewById<ImageView>(R.id.torch).contentDescription = resources.getString(R.string.add_ticket_flash_disable)
                findViewById<ImageView>(R.id.torch).tag = R.drawable.ic_flash_enabled
            } else {
                findViewById<ImageView>(R.id.torch).setImageResource(R.drawable.ic_flash_disabled)
                findViewById<ImageView>(R.id.torch).tag = R.drawable.ic_flash_disabled
                findViewById<ImageView>(R.id.torch).contentDescription = resources.getString(R.string.add_ticket_flash_enable)
            }
        }
    }

    /**
     * The detected frame and the delivery flag are cleared before the provider is requested again,
     * so the next scan is delivered.
     */
    fun restartScanning() {
        setDetectedFrame(false)
        resultDelivered.set(false)
        requestCameraProvider()
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        if (scanDisposable != null) {
            scanDisposable?.dispose()
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        logger.debug("onVisibilityAggregated is called")
        // The permission check is stored in cameraPermissionGranted as a side effect; becoming
        // hidden does not unbind here.
        if (isVisible && isCameraPermissionGranted().also { cameraPermissionGranted = it }) {
            logger.debug("onVisibilityAggregated: isVisible and isCameraPermissionGranted are true")
            requestCameraProvider()
        }
    }

    /**
     * Only disabling acts; passing true leaves binding to restartScanning or to visibility
     * changes.
     */
    fun setCameraEnabled(cameraEnabled: Boolean) {
        if (!cameraEnabled) {
            unbindCamera(cameraProvider)
        }
    }

    /**
     * Swaps the scan frame image between its detected and idle drawables.
     */
    fun setDetectedFrame(isCodeDetected: Boolean) {
        if (isCodeDetected) {
            findViewById<ImageView>(R.id.qrFrame).setImageResource(R.drawable.scan_frame_detected)
        } else {
            findViewById<ImageView>(R.id.qrFrame).setImageResource(R.drawable.scan_frame_disabled)
        }
    }

    fun setQrScanResultListener(qrScanResultListener: BarcodeAnalyzer.BarcodeListener?) {
        scanListener = qrScanResultListener
    }

    companion object {
        private val logger = ViaLogger.getLogger(QrScanView::class.java)
    }
}
