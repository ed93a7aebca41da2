// Stand-in for CameraX (androidx.camera), which no reachable registry serves. There is no camera here: binding succeeds, and a frame reaches the bound analyzers only when ProcessCameraProvider.showFrame is called.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new Done<>(INSTANCE);
    }

    public synchronized Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                               UseCase... useCases) {
        // Owner and selector are ignored; unlike CameraX, the use cases stay bound until
        // unbindAll, whatever the lifecycle.
        bound.addAll(Arrays.asList(useCases));
        return new Camera() {
            @Override
            public CameraInfo getCameraInfo() {
                // Always no flash unit, and the torch call does nothing.
                return () -> false;
            }

            @Override
            public CameraControl getCameraControl() {
                return torch -> new Done<>(null);
            }
        };
    }

    /**
     * Stand-in only: the camera takes {@code frame}; every image analysis bound now gets it, as
     * with a real camera pointed at something. Nothing happens while nothing is bound.
     */
    public static void showFrame(ImageProxy frame) {
        List<UseCase> now;
        synchronized (INSTANCE) {
            now = new ArrayList<>(INSTANCE.bound);
        }
        for (UseCase useCase : now) {
            if (useCase instanceof ImageAnalysis) {
                ((ImageAnalysis) useCase).analyzeFrame(frame);
            }
        }
    }

    public synchronized void unbindAll() {
        bound.clear();
    }

    /** A future that is already done. */
    static final class Done<V> implements ListenableFuture<V> {
        private final V value;

        Done(V value) {
            this.value = value;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() {
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
