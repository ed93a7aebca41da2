// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.request.j.e: ImageViewTarget; b is the view, p = setResource, g = onResourceReady.
package com.bumptech.glide.request.j;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.k.d;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class e<Z> implements i_2<Z> {
    protected final ImageView b;

    public e(ImageView view) {
        this.b = view;
    }

    /** The real Glide target that hands its results to this one. */
    public ImageViewTarget<Z> asTarget() {
        return new ImageViewTarget<Z>(b) {
            @Override
            protected void setResource(@Nullable Z resource) {
                p(resource);
            }

            @Override
            public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
                g(resource, null);
            }
        };
    }

    protected abstract void p(Z resource);

    public void g(Z resource, d<? super Z> transition) {
        p(resource);
    }
}
