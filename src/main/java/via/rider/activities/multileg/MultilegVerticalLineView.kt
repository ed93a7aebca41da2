/*
 * Draws one vertical line down the horizontal centre of the view, 2dp wide and coloured
 * main_separator_color at first, either solid or, by default, as dashes. onSizeChanged records the
 * size that onDraw uses, so nothing visible is drawn before the first layout. setLineColor,
 * setDefaultLineColor and setMode only change state and do not invalidate the view, so their
 * effect shows on the next draw.
 */
package via.rider.activities.multileg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import hall.georgia.R
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.CalculationUtils

class MultilegVerticalLineView(
    context: Context?,
    attrs: AttributeSet?
) :
    View(context, attrs) {
    private var viewWidth = 0
    private var viewHeight = 0
    private lateinit var linePaint: Paint
    private var dashLength = 0f

    enum class LineMode {
        Default, Dashed
    }

    private var lineMode: LineMode = LineMode.Dashed

    init {
        initPaint()
    }

    /**
     * Runs from init. Any exception is logged and swallowed, so construction does not fail at this
     * step.
     */
    fun initPaint() {
        try {
            linePaint = Paint()
            linePaint.color = ContextCompat.getColor(getContext(), R.color.main_separator_color)
            linePaint.strokeWidth = CalculationUtils.dpToPx(getContext(), 2f)
            dashLength = CalculationUtils.dpToPx(getContext(), 2f)
        } catch (e: Exception) {
            LOG.error("Failed to init MultilegVerticalLineView", e)
        }
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = viewWidth.toFloat() / 2
        val startY = 0f
        val endY = viewHeight.toFloat()
        if (lineMode == LineMode.Default) {
            // Draw a solid line
            canvas.drawLine(centerX, startY, centerX, endY, linePaint)
        } else if (lineMode == LineMode.Dashed) {
            // Draw a dash on every other segment of dashLength
            val segmentCount = (viewHeight / dashLength).toInt()
            // Example: a height of 100px and a dashLength of 5px give 20 segments. Only the even
            // segments are drawn (0-5, 10-15, ..., 90-95), which makes 10 dashes. A leftover
            // shorter than one dash is dropped by toInt and left blank.
            for (segment in 0 until segmentCount) {
                if (segment % 2 == 0) {
                    canvas.drawLine(
                        centerX,
                        segment * dashLength,
                        centerX,
                        (segment + 1) * dashLength,
                        linePaint
                    )
                }
            }
        }
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Resets the paint to the separator colour and tints the holder's verticalLineIcon with the
     * same colour in MULTIPLY mode, so the line and the icon match.
     */
    fun setDefaultLineColor(holder: MultilegLegViewHolder) {
        linePaint.color = ContextCompat.getColor(getContext(), R.color.main_separator_color)
        holder.verticalLineIcon.setColorFilter(
            ContextCompat.getColor(
                getContext(),
                R.color.main_separator_color
            ), PorterDuff.Mode.MULTIPLY
        )
    }

    fun setLineColor(color: Int) {
        linePaint.color = color
    }

    fun setMode(lineMode: LineMode) {
        this.lineMode = lineMode
    }

    companion object {
        private val LOG: ViaLogger = ViaLogger.getLogger(
            MultilegVerticalLineView::class.java
        )
    }
}
