/*
 * Holds an ordered step list, the current step, completed steps and an optional selected completed
 * step, and derives navigation targets, progress and "n of m" labels from them. setSteps resets
 * all of it and must come first; before that, lookups yield null, 0 or 100. selectStep moves
 * within the list, while selectCompletedStep picks among completed steps.
 */
package via.rider.components.tracking

import hall.georgia.R
import via.rider.ViaRiderApplication
import kotlin.math.roundToInt

abstract class StepProgressTracker {
  private var currentStep: String? = null
  private var selectedStep: String? = null
  private var completedSteps: MutableSet<String>? = null
  private var steps: MutableList<String>? = null
  /**
   * When false, isStepAvailable admits only the step already current, so selectStep cannot move
   * elsewhere.
   */
  private var unrestricted = true
  private var finished = false

  private fun getCompletedCount() = completedSteps?.size ?: 0

  private fun containsCompleted(step: String) = completedSteps?.contains(step) == true

  private fun isStepAvailable(step: String) = unrestricted || step == currentStep

  fun markCompleted(step: String) {
    if (completedSteps == null) {
      completedSteps = mutableSetOf()
    }
    completedSteps?.let { ls ->
      if (!ls.contains(step)) {
        ls.add(step)
      }
    }
  }

  fun isStepEnabled(step: String) = isStepAvailable(step) && steps?.contains(step) == true

  fun getSelectedStep() = selectedStep

  fun getCurrentStep() = currentStep

  fun indexOfStep(step: String) = steps?.indexOf(step)

  fun isFinished() = finished

  /**
   * Completed steps keep insertion order because mutableSetOf is a LinkedHashSet; with no
   * selection, indexOf gives -1, so the first completed step is returned.
   */
  fun getNextSelectedStep() = completedSteps?.let { ls ->
    val i = ls.indexOf(selectedStep) + 1
    if (i < getCompletedCount()) ls.elementAt(i) else null
  }

  fun getNextListStep() = steps?.let { ls ->
    val i = ls.indexOf(currentStep) + 1
    if (i < getStepCount()) ls[i] else null
  }

  fun getStepCount() = steps?.size ?: 0

  // Without a selected completed step, go back in the step list; otherwise go back
  // among completed steps, falling back to the current step.
  fun getPreviousStep() = if (selectedStep.isNullOrEmpty()) {
    steps?.let { ls ->
      val i = ls.indexOf(currentStep) - 1
      if (i >= 0) ls[i] else null
    }
  } else {
    completedSteps?.let { ls ->
      val i = ls.indexOf(selectedStep) - 1
      if (i >= 0) ls.elementAt(i) else currentStep
    }
  }

  /**
   * Example: 4 steps with the current step at index 1 gives (1 + 1) / 4 * 100 = 50; a missing or
   * unknown current step, or fewer than two steps, gives 100.
   */
  fun getProgressPercent() = if (getStepCount() <= 1) 100 else {
    currentStep?.let { step ->
      steps?.indexOf(step)?.takeIf { i -> i >= 0 }?.let { i ->
        ((i + 1) / getStepCount().toDouble() * 100).roundToInt()
      }
    } ?: 100
  }

  /**
   * Example: index 0 of 3 steps gives "1 <of> 3" with the localized word; unknown steps and lists
   * of one or none give null.
   */
  fun getStepLabel(step: String) = if (getStepCount() <= 1) null else {
    steps
      ?.indexOf(step)
      ?.takeIf { i -> i >= 0 }
      ?.let { i -> "${i + 1} ${ViaRiderApplication.getInstance().localizedResources.getString(R.string.of)} ${getStepCount()}" }
  }

  fun setSteps(steps: List<String>) {
    this.currentStep = null
    this.finished = false
    this.steps = steps.toMutableList()
    this.completedSteps = mutableSetOf()
    unrestricted = true
    this.currentStep = null
    this.selectedStep = null
  }

  fun removeCompleted(step: String) {
    completedSteps?.let { ls ->
      if (ls.contains(step)) {
        ls.remove(step)
      }
    }
  }

  fun removeStep(step: String) {
    steps?.let { ls ->
      if (ls.contains(step)) {
        ls.removeAt(ls.indexOf(step))
      }
    }
  }

  fun setUnrestricted(unrestricted: Boolean) {
    this.unrestricted = unrestricted
  }

  fun selectCompletedStep(step: String): Boolean {
    if (containsCompleted(step)) {
      selectedStep = step
      return true
    }
    return false
  }

  /**
   * Clears the selection so that navigation goes back to following the step list.
   */
  fun selectStep(step: String): Boolean {
    if (isStepEnabled(step)) {
      currentStep = step
      selectedStep = null
      return true
    }
    return false
  }

  fun setFinished(finished: Boolean) {
    this.finished = finished
  }
}
