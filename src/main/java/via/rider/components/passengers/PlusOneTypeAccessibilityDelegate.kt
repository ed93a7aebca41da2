/*
 * Changes what accessibility services see for a view: the standard node info is built first, and
 * then the click action and the clickable flag are removed, so the view is not announced as
 * clickable.
 */
package via.rider.components.passengers

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Disables the clickable accessibility action.
 */
class PlusOneTypeAccessibilityDelegate : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Both the action and the flag are removed; removing only the action would still mark the
        // node as clickable.
        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
        info.isClickable = false
    }
}
