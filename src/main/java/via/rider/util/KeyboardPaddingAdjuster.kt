/*
 * Keeps a content view above the soft keyboard by giving it bottom padding equal to the window
 * height the visible display frame no longer covers. A global layout listener on the decor view
 * recomputes this on each layout pass, and the optional listener hears just before and after each
 * real change. On devices whose manufacturer is exactly "samsung", the three public methods do
 * nothing.
 */
package via.rider.util

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver

/**
 * Small util to handle keyboard paddings.
 */
class KeyboardPaddingAdjuster (
    private val decorView: View,
    private val contentView: View,
    private val windowHeight: Int,
    private val listener: KeyboardLayoutListener?
) : KeyboardLayoutListener {

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        // Example: window height 2000 and a visible frame from 0 to 1200 give 800, so the content
        // gets 800 bottom padding; a full frame gives 0.
        val heightDifference = windowHeight - (rect.bottom - rect.top)

        if (heightDifference > 0) {
            // Padding is set only when it differs, so repeated layout passes don't fire the
            // callbacks again; setPadding also zeroes left, top and right.
            if (contentView.paddingBottom != heightDifference) {
                onBeforePaddingChange()
                contentView.setPadding(0, 0, 0, heightDifference)
                onAfterPaddingChange()
            }
        } else {
            if (contentView.paddingBottom != 0) {
                onBeforePaddingChange()
                contentView.setPadding(0, 0, 0, 0)
                onAfterPaddingChange()
            }
        }
    }

    override fun onAfterPaddingChange() {
        listener?.onAfterPaddingChange()
    }

    override fun onBeforePaddingChange() {
        listener?.onBeforePaddingChange()
    }

    /**
     * Removes global listener from the viewtree.
     */
    fun removeGlobalLayoutListener() {
        if (Build.MANUFACTURER != "samsung") {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    /**
     * Adds listener to the viewtree.
     */
    fun addGlobalLayoutListener() {
        if (Build.MANUFACTURER != "samsung") {
            // Removing first stops a second add from registering the listener twice, and finally
            // adds it even if removal throws.
            try {
                // Ensure that we are not adding multiple listeners to the viewTree
                removeGlobalLayoutListener()
            } finally {
                decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            }
        }
    }

    /**
     * Resets the status of the padding.
     */
    fun resetPadding() {
        if (Build.MANUFACTURER != "samsung") {
            contentView.setPadding(0, 0, 0, 0)
        }
    }
}
