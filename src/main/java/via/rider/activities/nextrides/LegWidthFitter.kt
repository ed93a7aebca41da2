/*
 * Chooses how much of each leg of a ride to show so that the legs fit a given width. fitLegs
 * starts with every leg fully shown, then runs the rule list in order, each rule reading the
 * previous rule's output. After each applied rule, every leg is measured by binding a throwaway
 * LegPreviewView, and the widths are summed. Rules that remove legs shrink the list, so later
 * rules and the final trimming see only the legs that are left.
 */
package via.rider.activities.nextrides

import android.content.Context
import android.view.View
import via.rider.activities.multileg.MultiLegType
import via.rider.frontend.entity.ride.recurring.LegPreview
import via.rider.infra.logging.ViaLogger

class LegWidthFitter {
    companion object {
        private val logger = ViaLogger.getLogger(LegWidthFitter::class.java)

        /**
         * Order matters: each rule runs only while the total is still too wide, except
         * ZeroDurationLegRule, which runs every time. The last rule, NoDetailsLegRule, hides every
         * badge, so it runs only when the earlier ones were not enough.
         */
        private val rules: List<LegRule> = listOf(
            LongNameLegRule(),
            ZeroDurationLegRule(),
            WalkingLegRule(),
            IconlessLegRule(),
            NoDetailsLegRule()
        )
        
        fun getRules(): List<LegRule> = rules

        /**
         * Hidden legs count as zero; a shown leg is bound into a new view with its flags, so the
         * measured width matches what will be drawn.
         */
        private fun measureLegWidth(configuration: LegPreviewConfiguration, context: Context): Int {
            val width = if (configuration.shouldShow) {
                val measurementView = LegPreviewView(context).apply {
                    bind(configuration.legPreview, configuration.shouldShowArrow, configuration.shouldShowBadge)
                }
                measureViewWidth(measurementView)
            } else {
                0
            }
            logger.debug("width: $width type: ${configuration.legPreview.type}")
            return width
        }

        private fun measureViewWidth(view: View): Int {
            // UNSPECIFIED in both directions gives the row's natural width, with no limit from a
            // parent.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            return view.measuredWidth
        }

        /**
         * Fits legs into the available width by applying the rules in turn while the measured width exceeds it.
         * If it is still too wide, drops legs from the end and replaces the last shown one with an ellipsis leg.
         */
        fun fitLegs(
            legsPreviews: List<LegPreview>, maxWidth: Int,
            context: Context
        ): List<LegPreviewConfiguration> {
            val startTime = System.currentTimeMillis()

            // Every leg but the first starts with an arrow.
            var currentConfigurations = legsPreviews.mapIndexed { index, leg ->
                LegPreviewConfiguration(
                    legPreview = leg,
                    shouldShow = true,
                    shouldShowBadge = true,
                    shouldShowArrow = index > 0
                )
            }

            // Starting at Int.MAX_VALUE makes the first rule run for any maxWidth below
            // Int.MAX_VALUE.
            var calculatedWidth = Int.MAX_VALUE
            logger.debug("maxWidth: $maxWidth")

            getRules().forEach { rule ->
                if (calculatedWidth > maxWidth || rule.isAlwaysApplied()) {
                    currentConfigurations = rule.apply(currentConfigurations)
                    calculatedWidth = currentConfigurations.map {
                        measureLegWidth(it, context)
                    }.sum()

                    logger.debug("calculatedWidth: $calculatedWidth rule: ${rule.javaClass.simpleName}")
                }
            }

            if (calculatedWidth > maxWidth) {
                val ellipsizedLeg = LegPreview(MultiLegType.ELLIPSIZE.type)

                // Only shown legs take part, and the result keeps only them.
                val shownConfigurations = currentConfigurations.filter { it.shouldShow }.toMutableList()
                // Stops at two legs, so the first leg always remains even if it is still too wide.
                while (calculatedWidth > maxWidth && shownConfigurations.size > 2) {
                    // Each pass drops the last leg and turns the new last one into an ellipsis
                    // with an arrow and no badge. Five legs A to E become A B C and an ellipsis,
                    // then A B and an ellipsis, then A and an ellipsis, with the width remeasured
                    // after each pass.
                    shownConfigurations.removeAt(shownConfigurations.lastIndex)
                    val lastConfiguration = shownConfigurations.last()
                    shownConfigurations[shownConfigurations.lastIndex] = lastConfiguration.copy(
                        legPreview = ellipsizedLeg,
                        shouldShow = true,
                        shouldShowBadge = false,
                        shouldShowArrow = true
                    )

                    calculatedWidth = shownConfigurations.map {
                        measureLegWidth(it, context)
                    }.sum()
                    logger.debug("adding 3 dots calculatedWidth: $calculatedWidth")
                }
                currentConfigurations = shownConfigurations

            }
            val endTime = System.currentTimeMillis()
            logger.debug("finished: calculatedWidth: $calculatedWidth, maxWidth: $maxWidth, took ${endTime - startTime} millis") 
            return currentConfigurations
        }
    }
}
