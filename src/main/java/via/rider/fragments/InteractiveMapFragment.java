/*
 * Map fragment that wraps the Google map view in a MapGestureLayout with gestures switched off and
 * hides the map from accessibility services. Once the view exists, it notifies a hosting activity
 * that implements MapLifecycleListener. The setter methods act on that wrapper and do nothing
 * until onCreateView has created it.
 */
package via.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

import via.rider.callbacks.TouchListener;
import via.rider.components.MapGestureLayout;

public class InteractiveMapFragment extends SupportMapFragment {

    public interface MapLifecycleListener {
        void onMapViewCreated();
    }

    /**
     * Created in onCreateView and null before that.
     */
    MapGestureLayout mapContainer;

    public static InteractiveMapFragment createInstance() {
        InteractiveMapFragment fragment = new InteractiveMapFragment();
        return fragment;
    }

    public void setContainerEnabled(boolean enable) {
        if (mapContainer != null) {
            mapContainer.setEnabled(enable);
        }
    }

    public void disableMapGestures(boolean enable) {
        if (mapContainer != null) {
            mapContainer.setGesturesEnabled(false);
        }
    }

    public void setInteractionListener(TouchListener listener) {
        if (mapContainer != null) {
            mapContainer.setMapInteractionListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        result.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // The host is notified before mapContainer is created, so setter calls made inside
        // onMapViewCreated still find null, or the previous view's wrapper.
        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof MapLifecycleListener) {
            ((MapLifecycleListener) getLifecycleActivity()).onMapViewCreated();
        }
        mapContainer = new MapGestureLayout(getLifecycleActivity());
        mapContainer.addView(result);
        // Gestures start off for every newly created view.
        mapContainer.setGesturesEnabled(false);
        return mapContainer;
    }
}
