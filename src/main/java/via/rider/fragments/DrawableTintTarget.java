package via.rider.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.j.e;
import com.bumptech.glide.request.k.d;

/**
 * Glide target that shows the loaded drawable and may tint it with a colour filter.
 */
public class DrawableTintTarget extends e<Drawable> {
    private final int tintColor;
    private final boolean applyTint;

    public DrawableTintTarget(ImageView view, int tintColor, boolean applyTint) {
        super(view);
        this.tintColor = tintColor;
        this.applyTint = applyTint;
    }

    @Override
    protected void p(@Nullable Drawable placeholder) {

    }

    @Override
    public void g(@NonNull Drawable resource, @Nullable d<? super Drawable> glideAnimation) {
        b.setImageDrawable(resource);
        if (applyTint) {
            // SRC_ATOP replaces the drawable's colour with the tint and keeps its alpha shape.
            b.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
