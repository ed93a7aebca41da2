/*
 * Changes how accessibility services such as TalkBack describe a view. Each change method installs
 * an AccessibilityDelegateCompat whose onInitializeAccessibilityNodeInfo first lets the default
 * node info be filled. It then overrides the class name, adds a labelled click action, or both. A
 * view holds a single delegate, so each call replaces the one set before. For example, calling
 * changeTalkBackViewClassName and then changeTalkBackActionClick keeps only the click label; the
 * combined method must be used to get both. isVoiceOverEnabled reads touch exploration from the
 * context returned by ViaInfra.getContext().
 */
package via.rider.infra.utils

import android.content.Context
import android.os.Build
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import kotlin.jvm.JvmStatic
import via.rider.infra.ViaInfra

object AccessibilityUtils {

    @JvmStatic
    fun getButtonAccessibilityClassName(context: Context): String {
        // On API 23 and up, the name is read from a throwaway Button built with the caller's
        // context. Older versions fall back to the Button class's fully qualified name,
        // "android.widget.Button".
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Button(context).accessibilityClassName as String
        } else {
            Button::class.java.getName()
        }
    }

    @JvmStatic
    fun isVoiceOverEnabled(): Boolean {
        val accessibilityService =
            ViaInfra.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)

        // The is-check rejects a null or unexpected service and smart-casts it. The result is true
        // only when touch exploration, the mode screen readers like TalkBack turn on, is enabled.
        return accessibilityService is AccessibilityManager &&
                accessibilityService.isTouchExplorationEnabled
    }

    @JvmStatic
    fun changeTalkBackViewClassNameToButton(view: View) {
        val context = view.getContext()
        val viewAccessibilityClassName = getButtonAccessibilityClassName(context)
        changeTalkBackViewClassName(viewAccessibilityClassName, view)
    }

    @JvmStatic
    fun changeTalkBackViewClassName(accessibilityClassName: String, view: View) {
        ViewCompat.setAccessibilityDelegate(
            view, object :
                AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    // Super runs first so the default node info is populated before the class name
                    // overwrites it.
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    changeAccessibilityClassName(info, accessibilityClassName)
                }
            })
    }

    @JvmStatic
    fun changeTalkBackActionClickAndClassNameToButton(actionClick: String?, view: View) {
        val context = view.getContext()
        val viewAccessibilityClassName = getButtonAccessibilityClassName(context)
        changeTalkBackActionClickAndClassName(actionClick, viewAccessibilityClassName, view)
    }

    @JvmStatic
    fun changeTalkBackActionClickAndClassName(
        actionClick: String?,
        accessibilityClassName: String?,
        view: View
    ) {
        ViewCompat.setAccessibilityDelegate(
            view, object :
                AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // A null argument skips that change, so a caller can alter only the click
                    // label or only the class name.
                    if (actionClick != null) {
                        changeActionClick(actionClick, info)
                    }

                    if (accessibilityClassName != null) {
                        changeAccessibilityClassName(info, accessibilityClassName)
                    }
                }
            })
    }

    @JvmStatic
    fun changeTalkBackActionClick(actionClick: String, view: View) {
        ViewCompat.setAccessibilityDelegate(
            view, object :
                AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    changeActionClick(actionClick, info)
                }
            })
    }

    /**
     * Gives the standard click action a custom label that accessibility services can announce.
     * Only node info changes, so the view's click handling is untouched.
     */
    private fun changeActionClick(actionClick: String, info: AccessibilityNodeInfoCompat) {
        info.addAction(
            AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                AccessibilityNodeInfoCompat.ACTION_CLICK,
                actionClick
            )
        )
    }

    private fun changeAccessibilityClassName(
        info: AccessibilityNodeInfoCompat,
        className: String
    ) {
        info.setClassName(className)
    }
}
