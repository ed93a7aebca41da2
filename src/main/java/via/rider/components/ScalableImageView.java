/*
 * Adds top-aligned and bottom-aligned crop modes to an image view. A custom attribute is mapped
 * either onto a standard ImageView scale type or, for FIT_TOP and FIT_BOTTOM, onto MATRIX with a
 * fractional offset. updateMatrix scales the drawable to cover the padded content area, and
 * offsetX and offsetY decide which part of the overflow stays visible. The matrix is recomputed on
 * every size change and on every setOffset call.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import via.rider.StyleableIds;

// Image view with additional scale types that align the image
// inside the view by an x/y offset (FIT_TOP, FIT_BOTTOM).
public class ScalableImageView extends AppCompatImageView {

    private enum ScaleType {

        CENTER("0"), CENTER_CROP("1"), CENTER_INSIDE("2"),
        FIT_CENTER("3"), FIT_END("4"), FIT_START("5"),
        FIT_XY("6"), FIT_TOP("7"), FIT_BOTTOM("8"), MATRIX("9");

        private String mId;

        ScaleType(String id) {
            mId = id;
        }

        // we set the default to FIT_BOTTOM
        static ScaleType getType(String id) {
            // Any id that matches nothing keeps FIT_BOTTOM; this includes null when the attribute
            // is absent.
            ScaleType type = FIT_BOTTOM;
            for ( ScaleType stype : values() ) {
                if ( stype.mId.equals(id) ) {
                    type = stype;
                }
            }
            return type;
        }
    }

    /**
     * The fraction of the overflow skipped before the visible window: 0 keeps the left or top
     * edge, 1 the right or bottom edge, and 0.5 centres.
     */
    private float offsetX = 0.5F;
    private float offsetY = 0.5F;

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaleType(attrs);
    }

    private void updateMatrix() {
        Matrix matrix = getImageMatrix();
        int paddinglX = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddinglY = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth()-paddinglX-paddingRight;
        int contentHeight = getHeight()-paddinglY-paddingBottom;
        Drawable drawable = getDrawable();

        int bitmapWidth = 0;
        int bitmapHeight = 0;

        if (drawable != null) {
            bitmapWidth = getDrawable().getIntrinsicWidth();
            bitmapHeight = getDrawable().getIntrinsicHeight();
        }

        float widthRatio = 1.0f;

        // Comparing cross products avoids a division. If the image is relatively wider than the
        // content, it is scaled to the content height; otherwise it is scaled to the width. For
        // content of 100x100 and an image of 100x300, 10000 > 30000 is false, so the ratio is
        // 100/100 = 1.
        if ( bitmapWidth*contentHeight > bitmapHeight*contentWidth) {
            if ( bitmapHeight == 0 ) {
                widthRatio = 1.0f;
            } else {
                widthRatio = contentHeight/((float) bitmapHeight);
            }
        } else {
            if ( bitmapHeight == 0 ) {
                widthRatio = 1.0f;
            } else {
                widthRatio = contentWidth/((float) bitmapWidth);
            }
        }
        // Before layout the content size is 0, so the ratio would be 0 and the divisions below
        // would fail; 1 is used instead.
        if ( widthRatio == 0.0f ) {
            widthRatio = 1.0f;
        }

        float srcWidth = contentWidth/widthRatio; // adjusted content width
        float srcHeight = contentHeight/widthRatio; // adjusted content height

        // With FIT_BOTTOM's (0, 1) and the 100x300 image above, srcHeight is 100 and srcYOffset is
        // 1 * (300 - 100) = 200, so rows 200 to 300, the bottom of the image, fill the view.
        float srcXOffset = offsetX*(bitmapWidth-srcWidth);
        float srcYOffset = offsetY*(bitmapHeight-srcHeight);

        RectF src = new RectF(srcXOffset, srcYOffset, srcWidth+srcXOffset, srcHeight+srcYOffset);
        RectF dst = new RectF(0, 0, contentWidth, contentHeight);

        // ImageView applies this matrix only while the scale type is MATRIX, so in the other modes
        // it has no visible effect.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
    }

    private void applyScaleType(AttributeSet attrs) {
        Context context = getContext();

        TypedArray a = context.getTheme().obtainStyledAttributes( attrs, StyleableIds.SCALABLE_IMAGE_VIEW, 0, 0);
        // Index 0 is the first attribute of StyleableIds.SCALABLE_IMAGE_VIEW, read as a string id.
        ScaleType scaleType = ScaleType.getType(a.getString(0));
        switch (scaleType) {
            case CENTER:
                setScaleType(ImageView.ScaleType.CENTER);
                break;
            case CENTER_CROP:
                setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CENTER_INSIDE:
                setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case FIT_CENTER:
                setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case FIT_END:
                setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case FIT_START:
                setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case FIT_XY:
                setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case MATRIX:
                setScaleType(ImageView.ScaleType.MATRIX);
                break;
            case FIT_TOP:
                setScaleType(ImageView.ScaleType.MATRIX);
                // This recomputes the matrix during construction, before a size is known;
                // onSizeChanged computes it again once the view is laid out.
                setOffset(0.0F, 0.0f);
                break;
            case FIT_BOTTOM:
                setScaleType(ImageView.ScaleType.MATRIX);
                setOffset(0.0F, 1.0f);
                break;
            default:
                break;
        }
    }

    public void setOffset(float x, float y) {
        if ( offsetX < 0 || offsetY < 0 || offsetX > 1 || offsetY > 1 ) throw new IllegalArgumentException("Offset values must be a float between 0.0 and 1.0");
        offsetX = x;
        offsetY = y;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }
}
