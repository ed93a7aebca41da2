/*
 * Glide target that puts a loaded drawable into an ImageView and, when applyTint is set, colors it
 * with tintColor using SRC_ATOP, which keeps the drawable's transparency and replaces its colors.
 */
package via.rider.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class DrawableTintTarget extends ImageViewTarget<Drawable> {
    private final int tintColor;
    private final boolean applyTint;

    public DrawableTintTarget(ImageView view, int tintColor, boolean applyTint) {
        super(view);
        this.tintColor = tintColor;
        this.applyTint = applyTint;
    }

    /**
     * Left empty because onResourceReady is overridden without calling super, and that method sets
     * the loaded drawable directly.
     */
    @Override
    protected void setResource(@Nullable Drawable placeholder) {

    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> glideAnimation) {
        view.setImageDrawable(resource);
        // The color filter stays on the view after this load; when applyTint is false, a filter
        // applied earlier is not cleared.
        if (applyTint) {
            view.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
