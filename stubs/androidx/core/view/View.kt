// Stand-in for the View extensions of androidx.core:core-ktx, which no reachable registry serves.
@file:JvmName("ViewKt")

package androidx.core.view

import android.view.View

/** True when the view's visibility is VISIBLE; setting false makes it GONE. */
inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
