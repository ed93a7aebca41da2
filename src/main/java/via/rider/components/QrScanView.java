/*
 * Runs the QR camera scanner. It checks camera permission and shows progress while CameraX feeds
 * the back camera into a preview and a BarcodeAnalyzer. It forwards the first decoded text to the
 * listener set through setQrScanResultListener. Becoming visible calls refreshState and, when
 * permission is granted, startCamera. The scanHandled flag lets one barcode through per
 * refreshState, and the camera is unbound once a barcode is accepted. The owner answers with
 * showScanResult, which plays a success or failure animation or restarts the permission flow.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.util.concurrent.ListenableFuture;

import hall.georgia.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import via.rider.frontend.entity.rider.QRManualInput;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.walking.VoidCallback;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.PermissionUtils;

public class QrScanView extends ConstraintLayout implements BarcodeAnalyzer.BarcodeListener {
	private static final ViaLogger logger = ViaLogger.getLogger(QrScanView.class);

	private View scanResultBackground; // used for fade out the camera
	private LottieAnimationView scanResultAnimation;
	private LottieAnimationView progressAnimation;
	private TextView scanResultText, titleText;
	private Button tryAgainButton, enterManuallyButton, contactSupportButton;
	/**
	 * A single worker thread created once in init and shared by every ImageAnalysis that
	 * bindCamera builds.
	 */
	private ExecutorService analysisExecutor;
	private PreviewView cameraPreview;
	private BarcodeAnalyzer.BarcodeListener listener;
	private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
	/**
	 * Stays null until the first provider future completes, which is why unbindCamera accepts
	 * null.
	 */
	private ProcessCameraProvider cameraProvider = null;
	private ImageView closeButton;
	private View resultIndicator;
	/**
	 * The last permission state seen by the poller; when it changes, refreshState runs.
	 */
	private boolean cameraPermissionGranted;
	/**
	 * Replaced on every polling run and disposed when a child is removed from this layout.
	 */
	private Disposable scanDisposable; // permissions polling

	@SuppressWarnings("unused")
    public QrScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// public API

	public void setOnCloseClickListener(OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	public void setOnTryAgainClickListener(OnClickListener listener) {
		tryAgainButton.setOnClickListener(listener);
	}

	public void setEnterQRCodeManuallyClickListener(OnClickListener listener) {
		enterManuallyButton.setOnClickListener(listener);
	}

	public void setQRScanContactSupportClickListener(OnClickListener listener) {
    	contactSupportButton.setOnClickListener(listener);
	}

	public void setQrScanResultListener(BarcodeAnalyzer.BarcodeListener listener) {
		this.listener = listener;
	}

	public void setTitle(String text) { titleText.setText(text); }

	/*
	When disabled, shows the result background over the camera preview and unbinds the camera provider.
	 */
	public void setCameraEnabled(boolean enabled) {
		if (!enabled) {
			scanResultBackground.setVisibility(VISIBLE);
			// cameraProvider may still be null before the first bind, and unbindCamera allows
			// that.
			unbindCamera(cameraProvider);
		}
	}

// internals

	private boolean isCameraPermissionGranted() {
    	return PermissionUtils.hasPermissions(getContext(), PermissionUtils.CAMERA_PERMISSIONS);
	}

	private QRManualInput getQRManualInput(){
		return ObjectUtils.resolveOrElse(() -> loadQrManualInput(), QRManualInput.FIXED);
	}

    private QRManualInput loadQrManualInput() {
	    return RiderConfigurationRepository.getInstance(getContext())
                .getAppConfigurationMap()
                .getQRManualInput();
	}

	private void init() {
		inflate(getContext(), R.layout.view_qr_scan, this);
		logger.debug("init was called");
		setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.qr_view_bottom_padding));
		setBackgroundResource(R.color.primaryPickupColor);

        titleText = findViewById(R.id.tvDialogTitle);
        scanResultText = findViewById(R.id.tvScanResult);
        scanResultAnimation = findViewById(R.id.lottieScanResult);
        scanResultBackground = findViewById(R.id.qrScanResultBg);
        tryAgainButton = findViewById(R.id.btnScanTryAgain);
		contactSupportButton = findViewById(R.id.btnContactSupport);
        enterManuallyButton = findViewById(R.id.btnEnterManually);
        progressAnimation = findViewById(R.id.lottieProgressBar);
		cameraPreview = findViewById(R.id.cameraPreview);
		resultIndicator = findViewById(R.id.qrResultIndicator);
        closeButton = findViewById(R.id.ivClose);
		analysisExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Runs on the main thread because of observeOn, so it may update views; refreshState runs only
	 * when the live state differs from the cached one.
	 */
	private void onPermissionPoll(Long x) throws Exception {
		if (cameraPermissionGranted != isCameraPermissionGranted()) {
			cameraPermissionGranted = isCameraPermissionGranted();
			refreshState(false); // this is called after the user is returning from app settings with a confirmed or denied CAMERA permission
		}
	}

	private void startPermissionPolling() {
		if (scanDisposable != null) {
			scanDisposable.dispose();
		}
		cameraPermissionGranted = isCameraPermissionGranted();
		// intervalRange(0, 30, 0, 1, SECONDS) emits 30 ticks one second apart, starting at once.
		// The permission is therefore checked for about 30 seconds, after which polling stops on
		// its own.
		scanDisposable = Observable.intervalRange(0L, 30L, 0L, 1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(x -> onPermissionPoll(x));

	}

	/**
	 * Puts the view in its idle state and reopens scanning by clearing scanHandled. With
	 * initialRequest true and no permission, it also asks for the permission, and callers start
	 * the camera themselves.
	 */
	public void refreshState(boolean initialRequest) {
		// reset the result indicator and animation
		resultIndicator.setVisibility(GONE);
		scanResultAnimation.cancelAnimation();
		scanResultAnimation.setImageBitmap(null);
		scanResultText.setText(null);

		// Without this reset, onBarcodeScanned would ignore every barcode after the first accepted
		// one.
		scanHandled.set(false);

		if (isCameraPermissionGranted()) {
			progressAnimation.setVisibility(VISIBLE);
			progressAnimation.setAnimation("lottie_scan_process.json");
			progressAnimation.playAnimation();

			scanResultBackground.setVisibility(GONE);
			// hide the try again button on progress (when someone is trying to scan something)
			tryAgainButton.setVisibility(GONE);
			setEnterManuallyButtonVisibility(VISIBLE);
			contactSupportButton.setVisibility(GONE);
		}
		else {
			// A permanently denied permission can only be changed in app settings, so the state is
			// polled; otherwise the system request is used, which needs the context to be an
			// Activity and reports back to onPermissionResult.
			if (initialRequest) {
				PermissionUtils permissionUtils = new PermissionUtils();
				if (permissionUtils.areAllPermissionsPermanentlyDenied(PermissionUtils.CAMERA_PERMISSIONS)) {
					startPermissionPolling(); // this will poll the permission state every second while the app settings are open
					PermissionUtils.openAppSettings(this.getContext());
				}
				else {
					// this invocation will trigger the listener for the final confirmation of the camera permission
					new PermissionUtils().requestPermissionsWithCallback((Activity)getContext(), 8, this::onPermissionResult, PermissionUtils.CAMERA_PERMISSIONS);
				}
			}
			// Without permission the preview is covered, any bound camera is released, and the
			// try-again button is relabelled for granting permission.
			setCameraEnabled(false);
			progressAnimation.setVisibility(GONE);
			tryAgainButton.setVisibility(VISIBLE);
			tryAgainButton.setText(R.string.qr_scan_permission_button);
			setEnterManuallyButtonVisibility(VISIBLE);
			scanResultText.setText(R.string.qr_scan_permission_required);
			resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_failure));
		}
	}

	// invoked with the result of the camera permission request
	private void onPermissionResult(Boolean result) {
		// refreshState(false) never asks again, so a denial here shows the permission message
		// without starting another request.
		refreshState(false);
		if (isCameraPermissionGranted()) {
			startCamera();
		}
	}

	private void setEnterManuallyButtonVisibility(int visibility) {
		// DISABLED overrides any requested visibility, so in that mode the button never shows.
		if(QRManualInput.DISABLED.equals(getQRManualInput()))
			visibility = GONE;

		enterManuallyButton.setVisibility(visibility);
	}

	/**
	 * compareAndSet lets exactly one caller switch it from false to true; it stays true until
	 * refreshState clears it.
	 */
	private final AtomicBoolean scanHandled = new AtomicBoolean(false);

	@Override
	public void onBarcodeScanned(String text) {
		logger.debug("onQrScanned result: " + text);
		// Only the first barcode after a refreshState gets past this check. If no listener is set,
		// the flag still stays true, so later barcodes are dropped as well until the next
		// refreshState.
		if(scanHandled.compareAndSet(false, true)) {
			if(listener == null) {
				return;
			}

			// The camera is unbound before the listener is told, so frames stop arriving.
			unbindCamera(cameraProvider);

			progressAnimation.setVisibility(GONE);
			listener.onBarcodeScanned(text);
		}
	}

	/**
	 * With requestPermission true, a failure restarts the permission flow instead of showing the
	 * failure screen. In every case the callback is tied to the result animation and runs when it
	 * ends or is cancelled.
	 */
	public void showScanResult(boolean result, VoidCallback callback, boolean requestPermission) {
		progressAnimation.setVisibility(GONE);
		scanResultBackground.setVisibility(VISIBLE);
		resultIndicator.setVisibility(VISIBLE);

		if(result) {
			scanResultAnimation.setAnimation("lottie_scan_success.json");
			scanResultText.setText(R.string.qr_scan_success);

			tryAgainButton.setVisibility(GONE);
			setEnterManuallyButtonVisibility(GONE);
			contactSupportButton.setVisibility(GONE);
			resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_success));
		} else {
			if (requestPermission) {
				refreshState(true);

				// The camera is started straight after refreshState(true), without waiting for the
				// permission answer.
				startCamera();
			} else {
				scanResultAnimation.setAnimation("lottie_scan_fail.json");
				scanResultText.setText(R.string.qr_scan_fail);

				tryAgainButton.setVisibility(VISIBLE);
				tryAgainButton.setText(R.string.try_again);
				contactSupportButton.setVisibility(VISIBLE);
				setEnterManuallyButtonVisibility(GONE);
				resultIndicator.setBackgroundColor(getResources().getColor(R.color.qr_result_failure));
				// Releasing the camera on failure stops the analyzer from delivering barcodes
				// behind the failure screen.
				unbindCamera(cameraProvider);
			}
		}

		// Listeners left from a previous result are cleared, so only this call's callback can
		// fire.
		scanResultAnimation.removeAllAnimatorListeners();
		scanResultAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				if (callback != null) callback.run();
				scanResultAnimation.removeAllAnimatorListeners();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (callback != null) callback.run();
				scanResultAnimation.removeAllAnimatorListeners();
			}
		});
		scanResultAnimation.playAnimation();
	}

// camera lifecycle management

	private void unbindCamera(@Nullable ProcessCameraProvider provider) {
		// Accepts null because cameraProvider is set only after the provider future completes.
		if ( provider != null ) {
			provider.unbindAll();
		}
	}


	@Override
	public void onVisibilityAggregated(boolean isVisible) {
		super.onVisibilityAggregated(isVisible);
		logger.debug("onVisibilityAggregated is called");
		// Each time the view becomes visible, the cached permission is refreshed and the camera
		// restarted; becoming hidden does not unbind here.
		if (isVisible) {
			cameraPermissionGranted = isCameraPermissionGranted();
			refreshState(false);

			if (cameraPermissionGranted) {
				logger.debug("onVisibilityAggregated: isVisible and isCameraPermissionGranted are true");
				startCamera();
			}
		}
	}

	private void startCamera() {
		// Each call requests a new future, and its listener runs on the main executor, so binding
		// happens on the UI thread.
		cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());
		cameraProviderFuture.addListener( () -> onCameraProviderReady(), ContextCompat.getMainExecutor(getContext()));
	}

	private void onCameraProviderReady() {
		try {
			// get() returns without waiting because the listener runs only after the future has
			// completed; failures are logged and leave the camera unbound.
			cameraProvider = cameraProviderFuture.get();
			bindCamera(cameraProvider);
		} catch (ExecutionException | InterruptedException e) {
			logger.error("Unable to get camera provider", e);
		}
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		// Android calls onViewRemoved whenever a child leaves this layout, and that is where the
		// polling subscription is disposed.
		if (scanDisposable != null) {
			scanDisposable.dispose();
		}
	}

	/**
	 * Builds fresh preview and analysis use cases on every call.
	 */
	void bindCamera(@NonNull ProcessCameraProvider cameraProvider) {
		CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
		Preview preview = new Preview.Builder().build();
		preview.setSurfaceProvider( cameraPreview.getSurfaceProvider() );

		ImageAnalysis imageAnalysis =
				new ImageAnalysis.Builder()
								 .build();

		// Frames are analysed on analysisExecutor rather than the main thread, and the analyzer is
		// given this view as its listener.
		imageAnalysis.setAnalyzer(analysisExecutor,  new BarcodeAnalyzer(this));

		try {
			// reset the binding if there is a pending camera lifecycle
			unbindCamera(cameraProvider);

			// The context must be a LifecycleOwner; a failed cast or binding is caught and only
			// logged.
			cameraProvider.bindToLifecycle(
					((LifecycleOwner)getContext()), cameraSelector,
					preview,
					imageAnalysis);
		} catch (Exception e) {
			logger.error("Binding failed", e);
		}
	}
}
