package via.rider.activities.nextrides

sealed class LegRule {
    /**
     * Rules may return a shorter list; callers must not assume the output lines up with the input
     * by index.
     */
    abstract fun apply(legs: List<LegPreviewConfiguration>): List<LegPreviewConfiguration>  // The visibility is not inverted; a shown element has shouldShow = true.
    /**
     * When true, the fitter applies the rule even if the legs already fit.
     */
    open fun isAlwaysApplied(): Boolean = false
}
