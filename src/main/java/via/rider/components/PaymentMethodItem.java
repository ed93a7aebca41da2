/*
 * Builds a payment-method card from a layout resource, with a title, a text line and an optional
 * left icon. The initial values come from XML attributes, and the setters change them later. Each
 * setter stores its value and then reapplies all three values to the child views. When the card is
 * attached, its height is forced to a fixed dimension resource.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;

import hall.georgia.R;

import via.rider.StyleableIds;

/**
 * Displays a card item for presenting information about payment method
 */
public class PaymentMethodItem extends RelativeLayout {

    private String text;
    private String title;
    /**
     * Holds -1 when the XML gives no icon; any value that is not positive hides the icon view.
     */
    private int drawableLeftRes;

    private CustomTextView titleView;
    private CustomTextView textView;
    private ImageView leftDrawableView;

    public PaymentMethodItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    /**
     * The attributes must be read before the layout is inflated and the child views are looked up,
     * because updateViews at the end writes the stored values into those views.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Index 1 is the text, index 2 the title and index 0 the icon resource within
            // StyleableIds.attrGroupM.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.attrGroupM);
            this.text = typedArray.getString(1);
            this.title = typedArray.getString(2);
            this.drawableLeftRes = typedArray.getResourceId(0, -1);
            typedArray.recycle();
        }
        inflate(getContext(), R.layout.payment_method_item_view, this);
        setBackgroundResource(R.drawable.billing_divider_background);

        setPadding(getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_left), getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_top_bottom),
                getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_right), getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_top_bottom));

        titleView = (CustomTextView)findViewById(R.id.title);
        textView = (CustomTextView)findViewById(R.id.text);
        leftDrawableView = (ImageView)findViewById(R.id.leftDrawable);
        updateViews();
    }

    private void updateViews() {
        // A null or empty value leaves whatever the view already shows, so passing an empty string
        // to the text or title setters does not clear the label.
        if(!TextUtils.isEmpty(this.text)) {
            textView.setText(text);
        }
        if(!TextUtils.isEmpty(this.title)) {
            titleView.setText(title);
        }
        if(this.drawableLeftRes > 0) {
            leftDrawableView.setImageResource(drawableLeftRes);
            leftDrawableView.setVisibility(VISIBLE);
        } else {
            leftDrawableView.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Overrides any height given in XML by changing the layout params in place once the card
        // is attached.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.billing_items_height);
    }

    public void setDrawableLeft(int drawableLeftRes) {
        this.drawableLeftRes = drawableLeftRes;
        updateViews();
    }

    public void setText(String text) {
        this.text = text;
        updateViews();
    }

    public void setTitle(String title) {
        this.title = title;
        updateViews();
    }

    public void setTitle(@StringRes int title) {
        // Resolves the string resource right away, so later locale changes do not update the
        // stored title.
        this.title = getResources().getString(title);
        updateViews();
    }

}
