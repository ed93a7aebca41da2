// Stand-in for CameraX (androidx.camera), which no reachable registry serves. There is no camera here: binding succeeds, but no frame ever reaches an analyzer.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
