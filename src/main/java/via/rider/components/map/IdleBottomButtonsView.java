/*
 * A bottom button bar bound to an IdleViewModel2 through data binding that reports its size as a
 * single bottom Dimension. While VISIBLE it reports its measured size; when INVISIBLE or GONE it
 * still reports one entry for this class, but with zero size, so no bottom space is kept for it.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import java.util.Collections;
import java.util.List;

import app.viewmodel.BaseCustomView;

import via.rider.databinding.ProposalPanelBinding;
import via.rider.viewmodel.IdleViewModel2;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.Dimension;

public class IdleBottomButtonsView extends BaseCustomView<ProposalPanelBinding, IdleViewModel2> {

    public IdleBottomButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_idle_bottom_buttons_view;
    }

    @Override
    protected void observeViewModel(MutableLiveData<IdleViewModel2> viewModelLiveData) {
        getBinding().setViewModel(viewModelLiveData);
    }

    @Nullable
    @Override
    public List<Dimension> getDimensions() {
        // Uses the size from the last measure pass, passing height then width; for example, a bar
        // measured at 1080 by 168 pixels reports 168 and 1080, and it can report 0 before its
        // first layout even while visible.
        if (getVisibility() == VISIBLE) {
            return Collections.singletonList(new Dimension(IdleBottomButtonsView.class,
                    DimensionType.BOTTOM, getMeasuredHeight(), getMeasuredWidth()));
        } else {
            return Collections.singletonList(new Dimension(IdleBottomButtonsView.class,
                    DimensionType.BOTTOM, 0, 0));
        }
    }
}
