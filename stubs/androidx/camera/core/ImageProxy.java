// Stand-in for CameraX (androidx.camera), which no reachable registry serves. There is no camera here: binding succeeds, but no frame ever reaches an analyzer.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
