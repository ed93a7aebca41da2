// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.request.j.e: ImageViewTarget; b is the view, p = setResource, g = onResourceReady.
package com.bumptech.glide.request.j;

import android.widget.ImageView;

import com.bumptech.glide.request.k.d;

public abstract class e<Z> implements i_2<Z> {
    protected final ImageView b;

    public e(ImageView view) {
        this.b = view;
    }

    public ImageView getView() {
        return b;
    }

    protected abstract void p(Z resource);

    public void g(Z resource, d<? super Z> transition) {
        p(resource);
    }
}
