/*
 * Adds a lazy children sequence to ViewGroup that yields each child by index as it is iterated.
 */
package com.zenbenor.ofsugarcane.ui

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Sequence<View> get() = sequence {
    for (i in 0 until childCount) {
        yield(getChildAt(i))
    }
}
