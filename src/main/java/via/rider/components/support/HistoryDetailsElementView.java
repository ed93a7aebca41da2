/*
 * A single row of the history details sheet, which inflates a title text and a divider and exposes
 * setters for the title and for whether the divider is shown. HistoryDetailsSupportBottomSheet
 * builds one of these in code for each option and hides the divider on the last row.
 */
package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

public class HistoryDetailsElementView extends LinearLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(HistoryDetailsElementView.class);

    private CustomTextView titleView;
    private View divider;

    /**
     * HistoryDetailsSupportBottomSheet uses this constructor when it builds rows in code, so attrs
     * is null on that path.
     */
    public HistoryDetailsElementView(Context context) {
        this(context, null);
    }

    public HistoryDetailsElementView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryDetailsElementView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HistoryDetailsElementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * attrs is accepted but never read; the layout is inflated into this view and its two children
     * are looked up once.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LinearLayout.inflate(context, R.layout.history_details_bottom_sheet_element, this);
        titleView = findViewById(R.id.tvBottomSheetElement);
        divider = findViewById(R.id.bottomSheetElementDivider);
    }

    public void setBottomDividerVisible(boolean visible) {
        // GONE also removes the divider's space, not just its drawing.
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(@NonNull String optionTitle) {
        titleView.setText(optionTitle);
    }
}
