package via.rider.components.skeleton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

public abstract class LottieSkeletonView extends RelativeLayout {

    private ArrayList<LottieAnimationView> lottieViews;

    public LottieSkeletonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public LottieSkeletonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract String getLottieFileName();

    /**
     * Inflates the main layout.
     * Creates an array of every Lottie view inside it for bulk assignment of properties.
     */
    protected void initLayout() {
        // Inflation must come before collecting, since the Lottie views only exist as children
        // once the layout is attached to this view.
        inflate(getContext(), getLayoutId(), this);
        lottieViews = new ArrayList<>();
        // Runs from the constructor, so a subclass's getLayoutId must not depend on its own
        // fields, which are not yet set.
        collectLottieViews(this);
    }

    /**
     * Recursively creates a list of every Lottie view inside the ViewGroup
     * @param parent the top ViewGroup passed in on the initial call
     */
    protected void collectLottieViews(ViewGroup parent) {
        // Depth-first walk; a Lottie view is added without looking at its children, and other
        // ViewGroups are searched in turn.
        for (int index = 0; index < parent.getChildCount(); index++) {
            View childView = parent.getChildAt(index);

            if (childView instanceof LottieAnimationView) {
                lottieViews.add((LottieAnimationView) childView);

            } else if (childView instanceof ViewGroup) {
                collectLottieViews((ViewGroup) childView);
            }
        }
    }

    /**
     * Assigns animation to every Lottie view in the array, then starts it.
     * Sets visibility of the main layout to VISIBLE
     */
    public void playAnimation() {
        AssetExistenceChecker assetExistenceChecker = new AssetExistenceChecker(getLottieFileName());
        // When the asset is missing, nothing is started and visibility stays as it was, so the
        // skeleton never shows.
        if (assetExistenceChecker.exists()) {
            for (LottieAnimationView lottieAnimationView : lottieViews) {
                lottieAnimationView.setAnimation(assetExistenceChecker.getFileName());
                lottieAnimationView.playAnimation();
            }
            setVisibility(VISIBLE);
        }
    }

    /**
     * Stops all the Lottie animations, then sets visibility of the main layout to GONE
     */
    public void hideAnimations() {
        for (LottieAnimationView lottieAnimationView : lottieViews) {
            lottieAnimationView.cancelAnimation();
        }
        setVisibility(GONE);
    }
}
