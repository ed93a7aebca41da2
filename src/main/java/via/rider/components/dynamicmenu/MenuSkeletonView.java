/*
 * A placeholder skeleton for the dynamic menu that supplies the layout and Lottie asset name,
 * which LottieSkeletonView inflates and animates; playback happens only if that asset exists in
 * the app's assets.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.components.skeleton.LottieSkeletonView;

public class MenuSkeletonView extends LottieSkeletonView {

    public MenuSkeletonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_skeleton_layout;
    }

    @Override
    protected String getLottieFileName() {
        return "dynamic_menu_skeleton.json";
    }

}
