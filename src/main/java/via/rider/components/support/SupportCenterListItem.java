/*
 * One row of a support list, showing an icon, a text, a top divider, a line container and an
 * expand arrow above a nested RecyclerView of legal links. Text, icon and divider visibility can
 * come from XML attributes read during construction. expand fills the nested list with a new
 * SupportLegalLinksAdapter, greys the text, icon and arrow, and turns the arrow 180 degrees;
 * collapse hides the list and restores grey100 and the arrow's rotation. The click listener and
 * most accessibility settings go to the inner container rather than to this view.
 */
package via.rider.components.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import via.rider.StyleableIds;
import via.rider.adapters.support.SupportCenterAdapter;
import via.rider.adapters.support.SupportLegalLinksAdapter;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.support.account.ContactSupportLegalSection;
import via.rider.infra.utils.AccessibilityUtils;

public class SupportCenterListItem extends LinearLayout {

    private View container;
    private ImageView icon;
    private View lineContainer;
    private CustomTextView textView;
    private View topDivider;
    private ImageView expandIcon;
    private RecyclerView detailsList;

    public SupportCenterListItem(Context context) {
        this(context, null);
    }

    public SupportCenterListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SupportCenterListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SupportCenterListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LinearLayout.inflate(context, R.layout.support_center_list_item, this);
        container = findViewById(R.id.llSupportItemContainer);
        lineContainer = findViewById(R.id.supportItemLineContainer);
        topDivider = findViewById(R.id.supportItemTopDivider);
        textView = findViewById(R.id.tvSupportItemText);
        icon = findViewById(R.id.ivSupportItemIcon);
        expandIcon = findViewById(R.id.ivExpandButton);
        detailsList = findViewById(R.id.rvSupportItemDetails);

        // attrs is null when the item is built in code, and the layout's defaults then stay as
        // they are.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.supportCenterListItem);
            try {
                // attribute indices: 3 = item text, 0 = item icon, 1 = top divider visibility
                String text = a.getString(3);
                int iconId = a.getResourceId(0, 0);
                // A missing or empty text keeps the layout's text. An icon id of 0 is the
                // getResourceId default for an absent attribute and keeps the layout's icon.
                if (!TextUtils.isEmpty(text)) {
                    setSupportItemText(text);
                }

                if (iconId != 0) {
                    setSupportItemIcon(iconId);
                }

                // Unlike text and icon, this is always applied, so the divider is hidden whenever
                // the attribute is absent.
                setTopDividerVisible(a.getBoolean(1, false));

            } finally {
                // Runs in finally so the TypedArray is recycled even if a setter throws.
                a.recycle();
            }
        }
    }

    public void setActionDescription(@StringRes int actionDescRes) {
        // Resolves the string through the container's context and hands it to AccessibilityUtils
        // together with the container.
        String actionDesc = container.getContext().getString(actionDescRes);
        AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(actionDesc, container);
    }

    public void markAsButton() {
        AccessibilityUtils.changeTalkBackViewClassNameToButton(container);
    }

    /**
     * The nested list keeps its last adapter while hidden; only visibility and colors change.
     */
    public void collapse() {
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey100));
        icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_grey100)));
        detailsList.setVisibility(GONE);
        expandIcon.setRotation(0);
        expandIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_grey100)));
    }

    /**
     * The cast requires the divider's parent to be a LinearLayout, otherwise it throws
     * ClassCastException. Setting the params back is what makes the new margins take effect in
     * layout.
     */
    public void setTopDividerMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topDivider.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        topDivider.setLayoutParams(params);
    }

    /**
     * Each call builds a new layout manager and adapter, so expanding again replaces the links
     * instead of appending to them.
     */
    public void expand(ContactSupportLegalSection legalSection, SupportCenterAdapter.SupportCenterListener listener) {
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey70));
        icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_grey70)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        detailsList.setLayoutManager(layoutManager);
        SupportLegalLinksAdapter adapter = new SupportLegalLinksAdapter(getContext(), legalSection, listener);
        detailsList.setAdapter(adapter);
        detailsList.setVisibility(VISIBLE);
        expandIcon.setRotation(180);
        expandIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_grey70)));
    }

    public ImageView getSupportItemIcon() {
        return icon;
    }

    public void setExpandIconVisible(boolean visible) {
        expandIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Clicks are routed to the inner container; this view never gets the listener itself.
        container.setOnClickListener(l);
    }

    public void setSupportItemContentDescription(@NonNull String name) {
        container.setContentDescription(name);
    }

    /**
     * Formats the talkback_link string with the description and sets it on the text view, whereas
     * setSupportItemContentDescription labels the container.
     */
    public void setSupportItemContentDescriptionAsLink(@NonNull String description) {
        String contentDesc = getContext().getString(R.string.talkback_link, description);
        textView.setContentDescription(contentDesc);
    }

    public void setSupportItemIcon(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    public void setSupportItemLineVisible(boolean visible) {
        lineContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSupportItemText(@NonNull String text) {
        textView.setText(text);
    }

    public void setTagForAutomation(String tagForAutomation) {
        // Uses the view's single plain tag, so it overwrites any other value stored with
        // setTag(Object).
        setTag(tagForAutomation);
    }

    public void setTopDividerVisible(boolean visible) {
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }

}
