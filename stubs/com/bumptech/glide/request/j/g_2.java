// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.request.j.g_2: CustomTarget; i = onLoadFailed, g = onResourceReady.
package com.bumptech.glide.request.j;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.k.d;

public abstract class g_2<Z> implements i_2<Z> {
    public void i(Drawable errorDrawable) {
    }

    public abstract void g(Z resource, d<? super Z> transition);
}
