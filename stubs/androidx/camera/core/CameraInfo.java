// Stand-in for CameraX (androidx.camera), which no reachable registry serves. There is no camera here: binding succeeds, but no frame ever reaches an analyzer.
package androidx.camera.core;

public interface CameraInfo {
    boolean hasFlashUnit();
}
