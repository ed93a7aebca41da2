// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.request.f: RequestListener; b = onLoadFailed, c = onResourceReady.
package com.bumptech.glide.request;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.j.i_2;

public interface f<R> {
    boolean b(GlideException e, Object model, i_2<R> target, boolean isFirstResource);

    boolean c(R resource, Object model, i_2<R> target, DataSource dataSource, boolean isFirstResource);
}
