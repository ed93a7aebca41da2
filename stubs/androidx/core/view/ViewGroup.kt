// Stand-in for the ViewGroup extensions of androidx.core:core-ktx, which no reachable registry serves.
@file:JvmName("ViewGroupKt")

package androidx.core.view

import android.view.View
import android.view.ViewGroup

/** The group's child views, in order. */
val ViewGroup.children: Sequence<View>
    get() = object : Sequence<View> {
        override fun iterator(): Iterator<View> = object : MutableIterator<View> {
            private var index = 0

            override fun hasNext() = index < childCount

            override fun next() = getChildAt(index++) ?: throw IndexOutOfBoundsException()

            override fun remove() = removeViewAt(--index)
        }
    }
