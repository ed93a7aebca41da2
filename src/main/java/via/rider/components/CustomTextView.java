/*
 * A text view that loads a font from an asset name, adds emoji support, caps the size of compound
 * drawables and can rebalance wrapped text. The constructor runs initAttributes first and then
 * reads its own style, falling back to the thin typeface. Drawable limits are enforced at
 * construction and whenever drawables are set with intrinsic bounds. When balancing is on,
 * onMeasure rewrites the text with explicit line breaks so each line holds about the same number
 * of words.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.emoji.widget.EmojiTextViewHelper;

import hall.georgia.R;

import java.util.Objects;

import via.rider.StyleableIds;
import via.rider.callbacks.BoundsChangedListener;
import via.rider.util.FontLoader;

/**
 * Text view with the API to set specific font
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * The text last balanced, or produced by balancing; onMeasure skips the work while the current
     * text equals it.
     */
    private CharSequence lastMeasuredText;
    private boolean balancedText;
    /**
     * Drawable size limits in pixels; a value of 0 or below means there is no limit on that side.
     */
    private int maxWidth;
    private int maxHeight;
    private EmojiTextViewHelper emojiHelper;
    private boolean emojiInitialized;
    /**
     * Integer state stored for callers; nothing in this class reads it.
     */
    private int viewState = 0;
    private BoundsChangedListener sizeChangeListener;

    public CustomTextView(Context context) {
        this(context, null);
    }

    /**
     * Scales each compound drawable down to fit maxWidth and maxHeight while keeping its aspect
     * ratio. Example: 100x50 bounds with maxWidth 40 become 40x20, and if maxHeight is also 10
     * they become 20x10.
     */
    private void applyDrawableBounds() {
        final Drawable[] compoundDrawables = getCompoundDrawables();

        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                final Rect bounds = drawable.getBounds();
                final float ratio = bounds.height() / (float) bounds.width();
                float newW = bounds.width();
                float newH = bounds.height();

                if (maxWidth > 0 && newW > maxWidth) {
                    newW = maxWidth;
                    newH = newW * ratio;
                }

                if (maxHeight > 0 && newH > maxHeight) {
                    newH = maxHeight;
                    newW = newH / ratio;
                }

                bounds.right = bounds.left + Math.round(newW);
                bounds.bottom = bounds.top + Math.round(newH);
                drawable.setBounds(bounds);
            }
        }

        // Setting the drawables again makes the view lay out with their new bounds.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],
                             compoundDrawables[2], compoundDrawables[3]);
    }

    /**
     * The helper is created on first use, so overrides such as setFilters or setAllCaps that run
     * before the constructor body still get one.
     */
    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (emojiHelper == null) {
            emojiHelper = new EmojiTextViewHelper(this);
        }
        return emojiHelper;
    }

    /**
     * Apply font to view
     */
    public void applyFont(String fontName) {
        // Skipped in the layout preview, where isInEditMode is true, and when no name is given.
        if (fontName != null && !isInEditMode()) {
            FontLoader.applyFont(getContext(), fontName, this);
        }
    }

    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {

        // The emoji transformation method is set up only once per view.
        if (!emojiInitialized) {
            emojiInitialized = true;
            getEmojiTextViewHelper().updateTransformationMethod();
        }

        TypedArray a = context
                .obtainStyledAttributes(attrs, StyleableIds.drawableMaxSize, defStyleAttr, defStyleRes);

        try {
            // Index 1 is the maximum width and index 0 the maximum height; -1 when absent means no
            // limit.
            maxWidth = a.getDimensionPixelSize(1, -1);
            maxHeight = a.getDimensionPixelSize(0, -1);
        } finally {
            a.recycle();
        }

        // Drawables set during the superclass constructor were not capped, because the limits were
        // still 0 then, so they are resized here.
        if (maxWidth > 0 || maxHeight > 0) {
            applyDrawableBounds();
        }
    }

    public int getViewState() {
        return viewState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // spread the words evenly over the lines the text needs
        CharSequence textNow = getText();

        // Runs only with balancing on, only for text that has not already been balanced, and only
        // once the view has a width to measure against.
        if (balancedText && textNow != null && !Objects.equals(lastMeasuredText, textNow) &&
            getMeasuredWidth() > 0) {

            final String s = textNow.toString().replace("\n", "");

            lastMeasuredText = s;
            int pos = 0;
            double neededLines = 0;

            // Counts lines by letting breakText take as many characters as fit in the padded
            // width. It advances at least one character, so a character too wide to fit cannot
            // stall the loop.
            while (pos < s.length()) {
                int idx = getPaint().breakText(s.toString().substring(pos, s.length()), true,
                                               getMeasuredWidth() - getPaddingStart() -
                                               getPaddingEnd(), null);
                pos += Math.max(1, idx);
                neededLines++;
            }

            final String[] words = s.toString().trim().split("\\s+");

            if (neededLines > 0) {
                // Example: 7 words over 3 lines gives ceil(7 / 3) = 3 words per line, so the lines
                // hold 3, 3 and 1 words.
                int perLine = (int) Math.ceil(words.length / neededLines);
                if (perLine > 0) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (String word : words) {
                        if (count == perLine) {
                            sb.append("\n");
                            count = 0;
                        }

                        sb.append(" ").append(word);
                        count++;
                    }

                    // Sets the rebuilt text, which triggers a new measure. The stored text is
                    // remembered so that this measure does not balance it again.
                    setText(sb.toString().trim());
                    lastMeasuredText = getText();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onBoundsChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);

        // Set all caps on emoji.
        getEmojiTextViewHelper().setAllCaps(allCaps);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right,
                                                        Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        applyDrawableBounds();
    }

    public void setContentDescription(@StringRes int stringResId) {
        setContentDescription(getContext().getString(stringResId));
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Set filters on emoji.
        filters = getEmojiTextViewHelper().getFilters(filters);

        super.setFilters(filters);
    }

    public void setMinAutoTextSize(int minSize) {
        // Turns on uniform auto-sizing from minSize up to the current text size in steps of 1; the
        // final 0 is TypedValue.COMPLEX_UNIT_PX, so all sizes are in pixels.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSize,
                                                                   (int) getTextSize(), 1, 0);
    }

    public void setSizeChangeListener(BoundsChangedListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);

        String typefaceAsset = null;

        if (attrs != null) {
            final TypedArray a = getContext()
                    .obtainStyledAttributes(attrs, StyleableIds.customTextView);
            // Index 0 is the typeface asset name and index 2 turns on balancing.
            typefaceAsset = (String) a.getText(0);
            balancedText = a.getBoolean(2, false);
            a.recycle();
        }

        // Without a typeface attribute, the asset named by the thin typeface string resource is
        // used.
        if (TextUtils.isEmpty(typefaceAsset)) {
            typefaceAsset = context.getString(R.string.typeface_thin);
        }

        applyFont(typefaceAsset);
    }
}
