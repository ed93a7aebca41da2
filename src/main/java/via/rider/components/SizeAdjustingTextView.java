/*
 * Shrinks the drawn text size until the text fits inside the view's padded area and line limit,
 * choosing a size between minTextSize and an upper bound taken from the configured text size.
 * resizeText measures the free area. fitTextSize and searchSize then run a binary search over
 * whole pixel sizes. At each candidate size, fitTester lays the text out on a separate paint and
 * reports whether it fits. Nothing is resized until onSizeChanged sets needsResize; after that,
 * changes to text, line limits or size bounds start a new search.
 */
package via.rider.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

/**
 * A textView class that adjusts its textSize between a minimum size and the configured text size
 * in order to fit the available space and the maximum number of lines
 */

public class SizeAdjustingTextView extends CustomTextView
{

    /**
     * A negative result means the size fits and a larger one may be tried, positive means it is
     * too big, and zero ends the search at that size.
     */
    private interface SizeTester
    {

        int testSize (int size, RectF availableSpace);
    }

    private RectF textBounds = new RectF();
    /**
     * Text paint used for measuring the text
     */
    private TextPaint measurePaint;
    /**
     * Lower bound for the text size
     */
    private float minTextSize = 20.0f;
    /**
     * Upper bound for the text size
     */
    private float maxTextSize;
    /**
     * Maximum number of lines, -1 for no limit
     */
    private int maxLines;
    /**
     * The width the text box is set to
     */
    private int availableWidth;
    /**
     * The rectangle frame for the text
     */
    private RectF availableRect;
    /**
     * Text sizes stored by text length
     */
    private SparseIntArray textSizeCache;
    private float spacingMult = 1.0f;
    private float spacingAdd = 0.0f;
    private boolean cacheEnabled = true;
    private boolean needsResize;
    /**
     * Returns only -1 or 1, so searchSize never stops on an exact match and always runs until lo
     * passes hi.
     */
    private final SizeTester fitTester = new SizeTester ()
    {

        @Override
        @TargetApi (Build.VERSION_CODES.JELLY_BEAN)
        public int testSize (final int size, final RectF availableSpace)
        {
            measurePaint.setTextSize((float) size);

            final String text = getTransformedText();

            // For one line, the height is a single line's font spacing and the width is the
            // unwrapped text width.
            final boolean singleline = getMaxLines() == 1;
            if (singleline)
            {
                textBounds.bottom = measurePaint.getFontSpacing();
                textBounds.right = measurePaint.measureText(text);
            }
            else
            {
                // Wraps the text at the available width using the view's line spacing, so the fit
                // check uses the widest resulting line and the full layout height.
                final StaticLayout layout = new StaticLayout(text, measurePaint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                        spacingMult,
                        spacingAdd, true);

                // return early if line count is too many
                if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines())
                {
                    return 1;
                }

                textBounds.bottom = layout.getHeight();
                int maxWidth = -1;

                for (int i = 0; i < layout.getLineCount(); i++)
                {
                    if (maxWidth < layout.getLineWidth(i))
                    {
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                textBounds.right = maxWidth;
            }

            // RectF.contains also requires the available rectangle to be non-empty, so a
            // zero-width or zero-height area never counts as a fit.
            textBounds.offsetTo(0, 0);
            if (availableSpace.contains(textBounds))
            {
                // Text fits, search higher.
                return -1;
            }
            // Text does not fit, search lower.
            return 1;
        }

    };

    public SizeAdjustingTextView (final Context ctx, final AttributeSet attrs)
    {
        super(ctx, attrs);

        initialize();
    }

    /**
     * Applies the transformation method, so the text is measured with the characters actually
     * drawn; returns null when there is no text.
     */
    private String getTransformedText ()
    {
        CharSequence text = getText();
        if (text != null)
        {
            final TransformationMethod method = getTransformationMethod();
            if (method != null)
            {
                text = method.getTransformation(text, this);
            }
        }
        return (text == null) ? null : text.toString();
    }

    private void resizeText ()
    {
        if (!needsResize) { return; }

        final int startSize = (int) minTextSize;
        final int height = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        availableRect.right = availableWidth;
        availableRect.bottom = height;
        // Calls the superclass setter directly because this class's setTextSize overrides would
        // overwrite maxTextSize and clear the cache, making the fitted size the new upper bound.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize(startSize, (int) maxTextSize, fitTester, availableRect));
    }

    /**
     * Binary search over start to end - 1. With start 20 and end 40: 29 fits, so lo becomes 30; 34
     * fails, so hi becomes 33; 31 fits, lo 32; 32 fits, lo 33; 33 fits, lo 34; the loop ends and
     * 33 is returned.
     */
    private static int searchSize (final int start, final int end, final SizeTester sizeTester, final RectF availableSpace)
    {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid = 0;
        while (lo <= hi)
        {
            // Addition binds tighter than >>>, so this computes (lo + hi) >>> 1; the unsigned
            // shift keeps the midpoint right even if the sum overflows int.
            mid = lo + hi >>> 1;
            final int midValCmp = sizeTester.testSize(mid, availableSpace);
            if (midValCmp < 0)
            {
                lastBest = lo;
                lo = mid + 1;
            }
            else if (midValCmp > 0)
            {
                hi = mid - 1;
                lastBest = hi;
            }
            else
            {
                return mid;
            }
        }
        // If no exact fit was found, return the last candidate.
        return lastBest;
    }

    private int fitTextSize (final int minSize, final int maxSize, final SizeTester sizeTester, final RectF availableSpace)
    {
        if (!cacheEnabled) { return searchSize(minSize, maxSize, sizeTester, availableSpace); }

        // Entries are keyed by text length alone, so different strings of equal length share one
        // entry.
        final int text = getText().toString().length();
        // The stored size is looked up but not reused; the size is always searched again.
        textSizeCache.get(text);

        final int size = searchSize(minSize, maxSize, sizeTester, availableSpace);
        textSizeCache.put(text, size);

        return size;
    }

    /**
     * Copies the view's paint so changing the measuring size never alters the drawn text; the
     * current text size becomes the upper bound.
     */
    private void initialize ()
    {
        measurePaint = new TextPaint(this.getPaint());
        maxTextSize = this.getTextSize();
        availableRect = new RectF();
        textSizeCache = new SparseIntArray();

        if (maxLines == 0)
        {
            // No value was assigned during construction
            maxLines = -1;
        }
    }

    @Override
    public int getMaxLines ()
    {
        return maxLines;
    }

    /**
     * needsResize is set and the cache is cleared before anything else, since sizes found for the
     * old dimensions no longer apply.
     */
    @Override
    protected void onSizeChanged (final int w, final int h, final int oldw, final int oldh)
    {
        needsResize = true;
        textSizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);

        if (w != oldw || h != oldh)
        {
            resizeText();
        }
    }

    @Override
    protected void onTextChanged (final CharSequence text, final int start, final int before, final int after)
    {
        super.onTextChanged(text, start, before, after);

        resizeText();
    }

    /**
     * Only stores the spacing for fitTester and does not resize; the new spacing takes effect at
     * the next resize.
     */
    @Override
    public void setLineSpacing (final float add, final float mult)
    {
        super.setLineSpacing(add, mult);
        spacingMult = mult;
        spacingAdd = add;
    }

    @Override
    public void setLines (final int lines)
    {
        super.setLines(lines);
        maxLines = lines;
        resizeText();
    }

    @Override
    public void setMaxLines (final int lines)
    {
        super.setMaxLines(lines);
        maxLines = lines;
        resizeText();
    }

    public void setMinTextSize (final float minTextSize)
    {
        this.minTextSize = minTextSize;
        resizeText();
    }

    @Override
    public void setSingleLine ()
    {
        super.setSingleLine();
        maxLines = 1;
        resizeText();
    }

    /**
     * Stores the value unconverted as the pixel upper bound and never calls the superclass; the
     * drawn size changes only through resizeText.
     */
    @Override
    public void setTextSize (final float size)
    {
        maxTextSize = size;
        textSizeCache.clear();
        resizeText();
    }

    @Override
    public void setSingleLine (final boolean singleLine)
    {
        super.setSingleLine(singleLine);
        if (singleLine)
        {
            maxLines = 1;
        }
        else
        {
            maxLines = -1;
        }
        resizeText();
    }

    /**
     * Converts to pixels with the display metrics, for example 16 in SP units at a scaled density
     * of 2 gives 32, and uses the result as the upper bound.
     */
    @Override
    public void setTextSize (final int unit, final float size)
    {
        final Context c = getContext();
        Resources r;

        if (c == null)
        {
            r = Resources.getSystem();
        }
        else
        {
            r = c.getResources();
        }
        maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        textSizeCache.clear();
        resizeText();
    }

}
