/*
 * Proposal-screen view that reports a bottom dimension only while visible, using the value from
 * the last BOTTOM dimension applied to it.
 */
package via.rider.refactoring.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import java.util.Arrays;
import java.util.List;

import app.viewmodel.BaseCustomView;

import via.rider.infra.logging.ViaLogger;
import via.rider.databinding.BaseLayoutBinding;
import via.rider.viewmodel.ProposalViewModel;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.Dimension;

public class ImmediatePrebookingShadowView extends BaseCustomView<BaseLayoutBinding, ProposalViewModel> {

    private static final ViaLogger logger = ViaLogger.getLogger(ImmediatePrebookingShadowView.class);

    /**
     * Starts at 0, so a visible view reports a zero bottom value until applyDimensions supplies
     * one.
     */
    int bottomDimension = 0;

    public ImmediatePrebookingShadowView(Context context, AttributeSet attrs) {
        // Constructors chain down, with the style attribute and style resource defaulting to 0, to
        // the four-argument super constructor.
        this(context, attrs, 0);
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_immediate_prebooking_shadow_view;
    }

    @Override
    protected void observeViewModel(MutableLiveData<ProposalViewModel> viewModel) {
    }

    @Override
    protected void initViews() {
        super.initViews();
    }


    @Nullable
    @Override
    public List<Dimension> getDimensions() {
        // Returns null rather than an empty list when the view is not VISIBLE, so INVISIBLE and
        // GONE both report nothing.
        if (getVisibility() == View.VISIBLE) {
            return Arrays.asList(new Dimension(getClass(), DimensionType.BOTTOM, bottomDimension, 0));
        }
        return null;
    }

    public boolean applyDimensions(@Nullable Dimension... dimensions) {
        if (dimensions != null && dimensions.length > 0) {

            for (Dimension dimension : dimensions) {
                // Only BOTTOM entries are used, and with several the last one wins; null or empty
                // input leaves the stored value untouched.
                if (DimensionType.BOTTOM.equals(dimension.getType())) {
                    bottomDimension = dimension.getValue();
                }

            }
        }
        // Returns false in every case, whether or not a value was stored.
        return false;
    }

    public ImmediatePrebookingShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ImmediatePrebookingShadowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
