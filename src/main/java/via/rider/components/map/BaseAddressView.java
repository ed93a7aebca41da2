package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;

import via.rider.locator.RepositoryProvider;
import via.rider.repository.RideRepository;

/**
 * Base of the map screen's panels: inflates the subclass's layout into itself and then lets the
 * subclass find its views in initViews (or bindViews).
 */
public abstract class BaseAddressView extends RelativeLayout {

    /** Screen size the subclasses measure their panels against; some narrow it themselves. */
    protected int screenWidth = getResources().getDisplayMetrics().widthPixels;
    protected int screenHeight = getResources().getDisplayMetrics().heightPixels;

    public BaseAddressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs inside the base constructor, before the subclass's field initialisers.
        // getLayoutResourceId and initViews must not rely on subclass fields.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        // Called after inflation, so findViewById finds the layout's views.
        initViews();
    }

    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * Finds the views of the inflated layout; subclasses extend it and call super first.
     */
    protected void initViews() {
        bindViews();
    }

    protected void bindViews() {
    }

    /** The ride repository of the app's repository provider. */
    protected RideRepository getRideRepository() {
        return RepositoryProvider.getInstance().getRideRepository();
    }
}
