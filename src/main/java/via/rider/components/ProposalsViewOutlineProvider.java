package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import hall.georgia.R;

import via.rider.ViaRiderApplication;

/**
 * Outline provider for proposal views that rounds all corners, or only the top or only the bottom
 * corners, with a radius taken from a dimension resource. It rounds one edge only by stretching
 * the rounded rectangle past the opposite edge of the view.
 */
public class ProposalsViewOutlineProvider extends ViewOutlineProvider {

    public enum RoundedArea {
        TOP(),
        BOTTOM(),
        DEFAULT();
    }

    private int radius;

    private RoundedArea area;

    {
        radius = ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.view_default_radius);
    }

    public ProposalsViewOutlineProvider(RoundedArea roundedArea) {
        area = roundedArea;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int deltaTop = 0;
        int deltaBottom = 0;

        switch (area) {
            case TOP:
                deltaBottom = radius;
                break;

            case BOTTOM:
                deltaTop = radius;
                break;
            case DEFAULT:
            default:
                // *deltas already set*
                break;
        }

        // For TOP with radius 16 on a 100x50 view, the rectangle spans from y=0 to y=66. The
        // bottom corners then lie outside the view and only the top corners are rounded within its
        // bounds. BOTTOM works the same way, shifting the top edge up to -16.
        outline.setRoundRect(0, 0 - deltaTop, view.getWidth(), view.getHeight() + deltaBottom, radius);

    }
}
