/*
 * Wraps a van-info layout in an androidx transition Scene rooted at the given container. Entering
 * the Scene puts that layout in the container in place of its current children. Each subclass
 * inflates its own layout, one for a popup and one for the default display. The getters look up
 * child views by id on every call and keep no cached references.
 */
package via.rider.components.vaninfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.transition.Scene;

import hall.georgia.R;

public abstract class VanInfoHolder {

    private final View rootView;
    private final Scene scene;

    VanInfoHolder(ViewGroup sceneRoot, View rootView) {
        this.rootView = rootView;
        // The Scene holds the inflated view, which joins sceneRoot only when the scene is entered.
        this.scene = new Scene(sceneRoot, rootView);
    }

    // getters

    public Scene getScene() {
        return scene;
    }

    /**
     * The lookup runs on each call, so callers may keep the returned view.
     */
    public TextView getIdentifierText() {
        return rootView.findViewById(R.id.tvVanIdentifier);
    }

    public ImageView getPhotoView() {
        return rootView.findViewById(R.id.ivVanPhoto);
    }

    public TextView getPlateNumberText() {
        return rootView.findViewById(R.id.tvVanPlateNumber);
    }

    public TextView getCleText() {
        return rootView.findViewById(R.id.tvViaCle);
    }

    public static class VanInfoPopupHolder extends VanInfoHolder {
        public VanInfoPopupHolder(ViewGroup container) {
            // Inflating with attachToRoot false takes the container's layout params but leaves
            // adding the view to the Scene.
            super(container, LayoutInflater.from(container.getContext())
                    .inflate(R.layout.van_info_popup_scene, container, false));
        }
    }

    public static class VanInfoDefaultHolder extends VanInfoHolder {
        public VanInfoDefaultHolder(ViewGroup container) {
            super(container, LayoutInflater.from(container.getContext())
                    .inflate(R.layout.van_info_default_scene, container, false));
        }
    }
}
