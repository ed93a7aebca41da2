/*
 * Loads remote images with Glide using the application context and full disk caching. load hands
 * the result to an ImageCallback instead of setting the view itself. loadWithPlaceholder sets the
 * image directly, and shows a placeholder drawable when the URL is empty or the download fails.
 */
package via.rider.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

public class ImageLoader {

    private static final ViaLogger logger = ViaLogger.getLogger(ImageLoader.class);

    public static void load(String imageUrl, final ImageView targetView, final ImageCallback callback) {
		// Glide is bound to the application, so the request isn't tied to an activity's lifecycle;
		// ALL caches both source and decoded data on disk.
		RequestBuilder<Drawable> builder = Glide.with(ViaRiderApplication.getInstance()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
        builder.transition(GenericTransitionOptions.with(R.anim.viapass_logo_slide_anim));
        // This target overrides both result hooks and never puts the drawable into targetView
        // itself; onLoaded receives it and must display it.
        builder.into(new ViewTarget<ImageView, Drawable>( targetView) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> animation) {
                if (callback != null) {
                    callback.onLoaded(resource);
                }
            }
        });
    }

    public static void loadWithPlaceholder(String imageUrl, @DrawableRes int placeholderRes, final ImageView target) {
        if (TextUtils.isEmpty(imageUrl)) {
            // An empty or null URL shows the placeholder at once without starting a request.
            target.setImageResource(placeholderRes);
        } else {
			RequestBuilder<Drawable> builder = Glide.with(ViaRiderApplication.getInstance()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
			builder.fitCenter().listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> requestTarget, boolean isFirstResource) {
                    logger.error("Loading image: " + imageUrl + " failed");
                    target.setImageResource(placeholderRes);
                    // Returning true tells Glide the failure is handled, so only the placeholder
                    // set here is shown.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> requestTarget, DataSource dataSource, boolean isFirstResource) {
                    logger.debug("image: " + imageUrl + " loaded");
                    // Returning false lets Glide put the loaded drawable into the view as usual.
                    return false;
                }
            }).into(target);
        }
    }

    public interface ImageCallback {
        void onLoadFailed();
        void onLoaded(Drawable resource);
    }
}
