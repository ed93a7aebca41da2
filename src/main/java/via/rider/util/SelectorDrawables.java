/*
 * Builds StateListDrawables that show one drawable when a view is enabled and another when it is
 * disabled. The two vector selectors load icons named by
 * PlatformConfigManager.SetPickupDropoffHelper with the context's theme. createSelector wraps two
 * drawables the caller supplies.
 */
package via.rider.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import via.rider.managers.PlatformConfigManager;

public class SelectorDrawables {

    /**
     * Create a selector drawable that switches between two vector drawables: enabled and disabled.
     * @param context a context that has access to resources and theme
     * @return The StateListDrawable, or null when the context is null
     */
    public static StateListDrawable createVectorSelector(Context context) {
        StateListDrawable stateListDrawable = null;
        // A null context returns null rather than throwing.
        if (context != null) {
            // Despite the variable names, the enabled state uses the set-dropoff icon and the
            // disabled state uses the Ooz icon.
            VectorDrawableCompat addPickupEnabled =
                    VectorDrawableCompat.create(context.getResources(),
                            PlatformConfigManager.SetPickupDropoffHelper.getSetDropoffIconResId(),
                            context.getTheme());
            VectorDrawableCompat addPickupDisabled =
                    VectorDrawableCompat.create(context.getResources(),
                            PlatformConfigManager.SetPickupDropoffHelper.getOozIconResId(),
                            context.getTheme());
            stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first entry whose states match, so the enabled entry is
            // checked before the disabled one.
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled},addPickupEnabled);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},addPickupDisabled);
        }
        return stateListDrawable;
    }

    public static StateListDrawable createSelector(Drawable enabled, Drawable disabled) {
        StateListDrawable stateListDrawable =
                new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enabled);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        // The empty state set matches any state, so it serves as a fallback to the enabled
        // drawable and must stay last.
        stateListDrawable.addState(new int[]{}, enabled);

        return stateListDrawable;
    }

    public static StateListDrawable createSecondaryVectorSelector(Context context) {
        StateListDrawable stateListDrawable = null;
        // Returns null for a null context.
        if (context != null) {
            // Same as createVectorSelector, but the enabled state shows the set-pickup icon.
            VectorDrawableCompat addSecondaryPickupEnabled =
                    VectorDrawableCompat.create(context.getResources(),
                                    PlatformConfigManager.SetPickupDropoffHelper.getSetPickupIconResId(),
                                    context.getTheme());
            VectorDrawableCompat addSecondaryPickupDisabled =
                    VectorDrawableCompat.create(context.getResources(),
                                    PlatformConfigManager.SetPickupDropoffHelper.getOozIconResId(),
                                    context.getTheme());
            stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled},addSecondaryPickupEnabled);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},addSecondaryPickupDisabled);
        }
        return stateListDrawable;
    }

}
