/*
 * Listener for map camera events: a move starting, a MapZoomChange, and each new non-null
 * CameraPosition.
 */
package via.rider.callbacks.walking;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;

import via.rider.model.MapZoomChange;

public interface MapCameraListener {
    void onCameraMoveStarted();

    void onZoomChange(MapZoomChange zoomChange);

    void onCameraPositionChanged(@NonNull CameraPosition cameraPosition);
}
