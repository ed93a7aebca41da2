package via.rider.util;

import android.content.Context;

import via.rider.components.styles.DrawableProposalIcon;
import via.rider.components.styles.ProposalIcon;

/**
 * Finds app drawables named by the server.
 */
public final class DrawableResolver {

    private DrawableResolver() {
    }

    /**
     * The proposal icon drawn by the drawable of that name, or null when the app has none.
     */
    public static ProposalIcon getIconStyle(Context context, String iconName) {
        // getIdentifier returns 0 when no drawable has that name, which gives null here.
        int resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return resId != 0 ? new DrawableProposalIcon(resId) : null;
    }
}
