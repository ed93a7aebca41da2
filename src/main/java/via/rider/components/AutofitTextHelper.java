/*
 * Shrinks a TextView's text size so the displayed text fits the view's padded width within its
 * line limit, and optionally within a maximum height. The factory builds a helper, applies any
 * styled attributes, then enables it, which attaches a text watcher and a layout-change listener.
 * Both listeners funnel into refreshTextSize, which runs computeTextSize and notifies registered
 * AutoSizeListeners only when the size really changed. computeTextSize starts from maxTextSize
 * and, if the text overflows, binary-searches down toward minTextSize with searchTextSize; it can
 * then shrink further against maxHeight. Disabling detaches both listeners and restores the
 * default size.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import via.rider.StyleableIds;
import via.rider.util.FontLoader;

/**
 * Shrinks the text size of a {@code TextView} so its text fits the view's width, line limit
 * and optional maximum height.
 */

public class AutofitTextHelper {

    /**
     * True only while computeTextSize runs inside refreshTextSize; setDefaultTextSize checks it so
     * a call made during the resize does not replace the stored default.
     */
    private boolean isUpdating;

    /**
     * Mirrors whether the watcher and layout listener are attached; setEnabled compares against it
     * so listeners are never added or removed twice.
     */
    private boolean autoSizeEnabled;

    private float minTextSize;
    /**
     * Both bounds are in pixels; maxTextSize starts at the view's text size at construction, so
     * text never grows above its declared size.
     */
    private float maxTextSize;
    private float defaultTextSize;

    /**
     * The search stops once its high-low range is narrower than this many pixels; smaller values
     * cost more layout passes.
     */
    private float precision;

    /**
     * A value of 0 or less, or Integer.MAX_VALUE, turns resizing off in computeTextSize.
     */
    private int maxLines;
    /**
     * Pixel height cap; 0 disables the height pass.
     */
    private int maxHeight = 0;

    private TextView textView;

    private TextWatcher textWatcher = new TextChangeWatcher();
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    /**
     * Scratch paint, recopied from the view on every computation, so measuring never alters the
     * view's own paint.
     */
    private TextPaint textPaint;

    private ArrayList<AutoSizeListener> listeners;

    /**
     * Typeface name used only on the scratch paint while measuring; the view's own typeface is not
     * changed here.
     */
    private String fontFamily;

    private AutofitTextHelper(TextView view) {
        float scaledDensity = view.getContext().getResources().getDisplayMetrics().scaledDensity;

        this.textView = view;
        this.textPaint = new TextPaint();

        setDefaultTextSizePx(view.getTextSize());

        this.maxLines = getMaxLinesLimit(view);

        // Eight scaled pixels, e.g. scaledDensity 2 gives a 16px minimum.
        this.minTextSize = 8 * scaledDensity;
        this.maxTextSize = defaultTextSize;

        // The helper stays disabled after construction until setEnabled is called.
        this.precision = 0.5f;
    }

    // Begin public API

    /**
     * Creates an instance for the given <Code>TextView</Code> without attributes.
     */
    public static AutofitTextHelper createFor(TextView textView) {
        return createFromAttributes(textView, null, 0);
    }

    /**
     * Creates an instance from the given attributes and prepares the <Code>TextView</Code>.
     */
    public static AutofitTextHelper createFromAttributes(TextView textView, AttributeSet attrs, int defStyle) {
        AutofitTextHelper helper = new AutofitTextHelper(textView);

        // Attributes are read with the constructor values as fallbacks, so an absent attribute
        // keeps its default: index 4 enabled (default true), 2 minimum size, 3 precision, 1
        // maximum height, 0 font family.
        if (attrs != null) {
            Context ctx = textView.getContext();

            // Truncated to int because getDimensionPixelSize takes an int default.
            final int minTextSize = (int) helper.getMinTextSize();
            final float precision = helper.getPrecision();

            int maxHeight;
            boolean enabled;

            TypedArray typedArray = ctx.obtainStyledAttributes(attrs,
                    StyleableIds.autofitText,
                    defStyle,
                    0);
            enabled = typedArray.getBoolean(4, true);
            int mTexSize = typedArray.getDimensionPixelSize(2, minTextSize);
            final float mPrecision = typedArray.getFloat(3, precision);
            maxHeight = typedArray.getDimensionPixelSize(1, 0);

            String fontFamily = typedArray.getString(0);

            typedArray.recycle();


            // set min textSize after recycle TypedArray.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, mTexSize);
            helper.setPrecision(mPrecision);
            helper.setMaxHeight(maxHeight);
            helper.setFontFamily(fontFamily);

            // Enabling comes last so the first refresh sees the attribute values, but the setters
            // above may already refresh, since refreshTextSize does not check the enabled flag.
            helper.setEnabled(enabled);
        } else {
            // true is default.
            helper.setEnabled(true);
        }

        return helper;
    }

    /**
     * Listeners are called in insertion order; adding the same one twice makes it fire twice.
     */
    public AutofitTextHelper addAutoSizeListener(AutoSizeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * Turning on attaches both listeners and resizes at once; turning off detaches them and puts
     * the view back at defaultTextSize. Passing the current state does nothing.
     */
    public AutofitTextHelper setEnabled(boolean enabled) {
        if (autoSizeEnabled != enabled) {
            autoSizeEnabled = enabled;

            if (autoSizeEnabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);

                refreshTextSize();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
        }

        return this;
    }

    /**
     * Only stores the cap without refreshing, so it takes effect on the next text or layout
     * change.
     */
    public AutofitTextHelper setMaxHeight(int maxHeightPx) {
        this.maxHeight = maxHeightPx;

        return this;
    }

    /**
     * Refreshes only when the limit actually changes.
     */
    public AutofitTextHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            refreshTextSize();
        }

        return this;
    }

    /**
     * A size given without a unit is treated as sp.
     */
    public AutofitTextHelper setMaxTextSize(float size) {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converts to pixels with the view's resources, falling back to system resources when there is
     * no context; the pixel setter refreshes only if the value differs.
     */
    public AutofitTextHelper setMaxTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        setMaxTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    public AutofitTextHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        setMinTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    /**
     * Sets the default text size; ignored while a resize is in progress.
     *
     * @param unit Use a constant from TypedValue to describe the units you're specifying.
     * @param size The desired text size in the given units.
     */
    public void setDefaultTextSize(int unit, float size) {
        // Skipped during a resize so the default restored on disable keeps its earlier value.
        if (this.isUpdating)
            return;

        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        setDefaultTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    public AutofitTextHelper setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        return this;
    }

    /**
     * Refreshes only when the precision actually changes.
     */
    public AutofitTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            refreshTextSize();
        }

        return this;
    }

    // End public API

    // Begin private API

    private void refreshTextSize() {
        // Sizes before and after are compared so listeners hear only real changes, receiving the
        // new size first and then the old one.
        float oldTextSize = textView.getTextSize();
        isUpdating = true;
        computeTextSize(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        isUpdating = false;
        float newTextSize = textView.getTextSize();
        if (newTextSize == oldTextSize)
            return;

        notifyListeners(newTextSize, oldTextSize);
    }

    private void computeTextSize(TextView textView, TextPaint paint, float minTextSize, float maxTextSize,
                                 int maxLines, float precision) {

        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }

        // The width available to text is 0 or negative before the first layout, and the layout
        // listener retries once the view has been measured.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();

        // Measures the transformed text, e.g. with a single-line transformation applied, because
        // that is what the view draws.
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        DisplayMetrics displayMetrics;

        if (context != null) {
            r = context.getResources();
        }

        displayMetrics = r.getDisplayMetrics();

        // Starts from the view's paint so style and spacing match, then tries the largest allowed
        // size first.
        paint.set(textView.getPaint());
        paint.setTextSize(maxTextSize);

        if (!TextUtils.isEmpty(fontFamily)){
            paint.setTypeface(FontLoader.getTypeface(context, fontFamily));
        }

        // Line count at the maximum size; it also gates the height pass below.
        int lineCount = measureLineCount(text, paint, maxTextSize, targetWidth, displayMetrics);

        // A single-line limit is tested by raw text width, since a wrapping StaticLayout would
        // just spill onto more lines; multi-line limits compare line counts.
        if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
                || lineCount > maxLines) {
            maxTextSize = searchTextSize(text, paint, targetWidth, maxLines, minTextSize, maxTextSize,
                    precision, displayMetrics);
        }

        // Clamps the search result so the width pass never ends below the minimum.
        if (maxTextSize < minTextSize) {
            maxTextSize = minTextSize;
        }

        // After a search the paint holds the last size tried, not necessarily the chosen one, so
        // these metrics give an approximate row height.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // check if text row will be larger than preferred height
        float estimatedTotalTextHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom);

        // Runs only with a height cap, text that wraps at the maximum size, and maxLines times the
        // size reaching the cap. E.g. 2 lines at 40px against a 70px cap gives 80 >= 70, so the
        // loop lowers the size by one density unit per pass until two rows of top-plus-bottom
        // height fall under 70, then drops one unit more.
        if (maxHeight != 0 && lineCount > 1 && (maxLines * maxTextSize >= maxHeight)) {

            // Decrease the text size until its estimated height is inside of the
            // preferred size
            while (((estimatedTotalTextHeight * maxLines) >= maxHeight)) {
                maxTextSize -= context.getResources().getDisplayMetrics().density;
                paint.setTextSize(maxTextSize);
                fontMetrics = paint.getFontMetrics();
                estimatedTotalTextHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom);
            }
            // spike by 1 density
            maxTextSize -= context.getResources().getDisplayMetrics().density;
        }
        // Applied in pixels so no density scaling is added.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * Recursive bisection over [low, high]: each call lays out the text at the midpoint. Too many
     * lines moves high down, too few moves low up, and an exact line count compares the widest
     * line with targetWidth. When the range is narrower than precision it returns low. E.g. 16 to
     * 40px tries 28; if that needs too many lines, 16 to 28 tries 22; if 22 needs fewer, 22 to 28
     * tries 25, and so on.
     */
    private float searchTextSize(CharSequence text, TextPaint textPaint, float targetWidth, int maxLines,
                                 float low, float high, float precision, DisplayMetrics displayMetrics) {

        float mid = (low + high) / 2.0f;
        int guess;

        StaticLayout layout = null;
        if (maxLines == 1) {
            // Converting pixels to pixels leaves mid unchanged.
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
                    displayMetrics));
            // No layout is built for one line, so the count always equals the limit and the width
            // check below decides.
            guess = 1;
        } else {
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
                    displayMetrics));
            layout = new StaticLayout(text, textPaint, (int)targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            guess = layout.getLineCount();
        }

        if (guess > maxLines) {
            if ((high - low) < precision) {
                return low;
            }
            // too high
            return searchTextSize(text, textPaint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        } else if (guess < maxLines) {
            // too low
            return searchTextSize(text, textPaint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        } else {
            // may be too high, search for lower values
            float maxLineWidth = 0;
            // One line measures the whole text; several lines take the widest laid-out line.
            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < guess; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return searchTextSize(text, textPaint, targetWidth, maxLines, low, mid, precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return searchTextSize(text, textPaint, targetWidth, maxLines, mid, high, precision, displayMetrics);
            } else {
                // An exact width match returns the midpoint itself.
                return mid;
            }
        }
    }

    /**
     * Lays out the text with wrapping at the given pixel size and width and returns the resulting
     * line count.
     */
    private int measureLineCount(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
        StaticLayout layout = new StaticLayout(text, paint, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    /**
     * A single-line transformation forces a limit of 1, and API 16 and later read the view's
     * maxLines. Older versions get -1, which computeTextSize treats as unlimited.
     */
    private int getMaxLinesLimit(TextView textView) {
        boolean hasMaxLines = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        if (textView.getTransformationMethod() instanceof SingleLineTransformationMethod) {
            return 1;
        } else if (hasMaxLines) {
            return textView.getMaxLines();
        } else {
            return -1; // No limit
        }
    }

    private void notifyListeners(float newTextSize, float oldTextSize) {
        if (listeners != null) {
            for (AutoSizeListener autoSizeListener : listeners) {
                autoSizeListener.onTextSizeChanged(newTextSize, oldTextSize);
            }
        }
    }

    private void setDefaultTextSizePx(float pixels) {
        if (defaultTextSize != pixels) {
            defaultTextSize = pixels;
        }
    }

    /**
     * Refreshes only when the pixel value differs, so repeating the same size costs nothing.
     */
    private void setMaxTextSizePx(float pixels) {
        if (pixels != maxTextSize) {
            maxTextSize = pixels;
            refreshTextSize();
        }
    }

    private void setMinTextSizePx(float pixels) {
        if (pixels != minTextSize) {
            minTextSize = pixels;
            refreshTextSize();
        }
    }

    // End private API

    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text edit triggers a full resize.
            refreshTextSize();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int l, int t, int r, int b, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // Every layout change retries the resize, which is how a view that had zero width gets
            // sized once laid out.
            refreshTextSize();
        }
    }

    /**
     * Sizes are in pixels, new first.
     */
    public interface AutoSizeListener {
        void onTextSizeChanged(float textSize, float oldTextSize);
    }
}
