// Stand-in for Glide 4 under its shrunken (R8) names as the code imports them; the work is handed to the real Glide 4.12 on the classpath.
// com.bumptech.glide.f: RequestBuilder.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.j.e;
import com.bumptech.glide.request.j.g_2;
import com.bumptech.glide.request.j.i_2;

import java.io.File;

public final class f<T> {
    private final RequestManager manager;
    private final Object model;
    private RequestBuilder<T> builder;

    f(RequestManager manager, Object model, RequestBuilder<T> builder) {
        this.manager = manager;
        this.model = model;
        this.builder = builder;
    }

    /** signature */
    public f<T> h0(Key signature) {
        builder = builder.signature(signature);
        return this;
    }

    /** diskCacheStrategy */
    public f<T> h(DiskCacheStrategy strategy) {
        builder = builder.diskCacheStrategy(strategy);
        return this;
    }

    /** placeholder */
    public f<T> Z(int resourceId) {
        builder = builder.placeholder(resourceId);
        return this;
    }

    /** placeholder drawable */
    public f<T> a0(Drawable drawable) {
        builder = builder.placeholder(drawable);
        return this;
    }

    /** error drawable */
    public f<T> m(int resourceId) {
        builder = builder.error(resourceId);
        return this;
    }

    /** error drawable, given as a Drawable */
    public f<T> n(Drawable drawable) {
        builder = builder.error(drawable);
        return this;
    }

    /** centerCrop */
    public f<T> j() {
        builder = builder.centerCrop();
        return this;
    }

    /** dontAnimate */
    public f<T> i() {
        builder = builder.dontAnimate();
        return this;
    }

    /** error(request): the given request runs when this one fails. */
    public f<T> x0(f<T> errorRequest) {
        builder = builder.error(errorRequest.builder);
        return this;
    }

    /** listener */
    public f<T> G0(com.bumptech.glide.request.f<T> listener) {
        i_2<T> target = new i_2<T>() {
        };
        builder = builder.listener(new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException ex, Object model, Target<T> t, boolean isFirstResource) {
                return listener.b(ex, model, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> t, DataSource dataSource, boolean isFirstResource) {
                return listener.c(resource, model, target, dataSource, isFirstResource);
            }
        });
        return this;
    }

    /** into(ImageView) */
    public void E0(ImageView view) {
        builder.into(view);
    }

    /** into an image-view target */
    public <Y extends e<T>> Y B0(Y target) {
        builder.into(target.asTarget());
        return target;
    }

    /** into a custom target, which takes the downloaded File (download-only request). */
    public <Y extends g_2<File>> Y w0(Y target) {
        manager.downloadOnly().load(model).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                target.g(resource, null);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                target.i(errorDrawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return target;
    }
}
